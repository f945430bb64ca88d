/*
 * Binds a list of ListItem titles to single-text rows. Each bind attaches a new ItemClickListener
 * carrying the holder, the callback, the item and its position, which forwards the tap. The list
 * is shared by reference with its owner, which fills it before the adapter is shown.
 */
package app.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.types.ItemCheckCallback;

import com.fenleto.liveplus.R;

import java.util.List;

/**
 * Rows of the wallet settings list; a tap goes to the callback through ItemClickListener.
 */
public class ListItemAdapter extends RecyclerView.Adapter {
    public final List<ListItem> items;
    public final ItemCheckCallback<ListItem> listener;

    public ListItemAdapter(List<ListItem> items, ItemCheckCallback<ListItem> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_settings_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        ListItem item = items.get(position);
        viewHolder.titleText.setText(item.title);
        // A new listener is made on each bind, so a recycled row reports the item it now shows.
        viewHolder.itemView.setOnClickListener(new ItemClickListener(viewHolder, listener, item, position));
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;

        public ItemViewHolder(View view) {
            super(view);
            this.titleText = (TextView) view.findViewById(R.id.txtTitle);
        }
    }
}
