/*
 * Shows gifts in GiftViewHolder cells inside a RecyclerView and supports a name search. items
 * holds the full list and filteredItems holds what is displayed. setItems fills both, the filter
 * rebuilds filteredItems from items, and binding and item counts read only filteredItems. Each
 * bound cell gets a GiftClickListener carrying the adapter, its position and its gift.
 */
package app.gift.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import app.types.ItemListener;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;
import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter implements Filterable {
    public ItemListener<Gift> source=null;
    public int selectedPosition=-1;
    public Gift selectedItem=null;
    /**
     * A value of -1 or any other non-positive value keeps the cell width from the layout.
     * onBindViewHolder overrides the width only when this is positive.
     */
    public int itemWidth=-1;

    public GiftAdapter(int width){
        itemWidth=width;
    }

    public final Filter filter = new Filter() {
        // case-insensitive match on the gift name
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // An empty query is contained in every name, so it matches all items. For example,
            // "Ro" becomes "ro", which matches "Rose" but not "Heart".
            String query=charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();
            ArrayList<Gift> tempList=new ArrayList<>();
            // The scan always starts from the full items list. Each new query therefore replaces
            // the last result instead of narrowing it.
            for(int i=0;i<items.size();i++){
                if(items.get(i).getName().toLowerCase().toLowerCase().contains(query)){
                    tempList.add(items.get(i));
                }
            }
            filterResults.values = tempList;
            filterResults.count = tempList.size();
            return filterResults;
        }
        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swaps in the matched list and redraws. A later setItems discards this result.
            filteredItems = (ArrayList<Gift>) filterResults.values;
            notifyDataSetChanged();
        }
    };
    public List<Gift> items = new ArrayList<>();
    public List<Gift> filteredItems = new ArrayList<>();
    public void setItems(List<Gift> items) {
        // A null list becomes an empty one, so getItemCount and the filter never see null.
        this.items = items!=null ? items : new ArrayList<>();
        // The displayed list is rebuilt as a fresh copy of all items, which clears any active
        // filter.
        filteredItems =new ArrayList<>();
        filteredItems.addAll(this.items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftViewHolder viewHolder = (GiftViewHolder) holder;
        // The position indexes the filtered list, not items, so it counts only the visible gifts.
        Gift model=filteredItems.get(position);
        GiftClickListener clickListener = new GiftClickListener(this, position, model);
        if(itemWidth>0){
            viewHolder.rootView.getLayoutParams().width=itemWidth;
        }
        // A null entry still takes up a cell with its content hidden, and it gets no click
        // listener.
        if(model==null){
            viewHolder.contentView.setVisibility(View.GONE);
        }else {
            viewHolder.contentView.setVisibility(View.VISIBLE);
            // The highlight follows the gift's own selected flag, not selectedPosition.
            viewHolder.rootView.setBackgroundResource(model.isSelected() ? R.drawable.bg_selected_gift : android.R.color.transparent);
            RequestCreator imageRequest = App.getImageLoader().load(model.getImageUrl());
            // fit and centerInside scale the image to the view's bounds without cropping. The same
            // colour fills the view while loading and on failure.
            imageRequest.fit();
            imageRequest.centerInside();
            imageRequest.placeholder(R.color.black10);
            imageRequest.error(R.color.black10);
            imageRequest.into(viewHolder.giftImage, null);
            // An empty name or credit hides its text view, so the layout collapses that line.
            viewHolder.nameText.setVisibility(model.getName().isEmpty() ? View.GONE : View.VISIBLE);
            viewHolder.nameText.setText(model.getName());
            viewHolder.creditsText.setVisibility(model.getCredit().isEmpty()  ? View.GONE : View.VISIBLE);
            viewHolder.creditsText.setText(model.getCredit());
            viewHolder.itemView.setOnClickListener(clickListener);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_repeatitem, parent,false));
    }

    @Override
    public int getItemCount() {
        return filteredItems!=null ? filteredItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
