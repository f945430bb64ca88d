/*
 * Lists contacts with an avatar, a name and a checkbox that mirrors each Contact's favorite flag.
 * The flag can change in two ways. Checking the box runs CheckedChangeListener, which writes the
 * new state into the Contact. Tapping the row runs ToggleBlockListener, which flips the flag and
 * asks the adapter to rebind that position, so the box catches up from the model. The Contact
 * objects are the shared state and the list is kept by reference, so the caller reads selections
 * straight from the list it passed in.
 */
package app.social.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.model.Contact;
import common.util.DebugLog;

public class BroadcastBlockedAdapter extends RecyclerView.Adapter {

    public ArrayList<Contact> items;

    public BroadcastBlockedAdapter(ArrayList<Contact> items) {
        // A null list becomes an empty one, so binding can index items without a check. A non-null
        // list is kept by reference, not copied.
        this.items = items!=null?items:new ArrayList<Contact>();
    }
    @Override
    public int getItemCount() {
        // Checks for null again because items is a public field that can be reassigned after
        // construction.
        return items!=null?items.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BroadcastBlockedHolder blockedHolder = ((BroadcastBlockedHolder)holder);
        Contact item = items.get(position);
        // The image is requested from the contact's phone field, fitted and center-cropped, with
        // ic_avatar shown until it loads.
        RequestCreator imageRequest = App.getImageLoader().load(item.phone);
        imageRequest.fit();
        imageRequest.centerCrop();
        imageRequest.placeholder(R.drawable.ic_avatar);
        imageRequest.into(blockedHolder.avatar,null);
        blockedHolder.nameText.setText(item.name);
        // Detach the recycled listener so setChecked does not update the previously bound item.
        blockedHolder.checkBox.setOnCheckedChangeListener(null);
        blockedHolder.checkBox.setChecked(item.favorite);
        blockedHolder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, item));
        // The listener captures both the Contact and the position. The Contact is what gets
        // toggled; the position only chooses which row notifyItemChanged rebinds.
        blockedHolder.itemView.setOnClickListener(new ToggleBlockListener(this, item, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = DebugLog.inflate(parent,R.layout.broadcast_blocked_repeatitem,parent,false);
        return new BroadcastBlockedHolder(view);
    }


    /**
     * A static nested holder, so it keeps no reference to the adapter. Only the avatar, the name
     * and the checkbox are stored for binding.
     */
    public static class BroadcastBlockedHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CheckBox checkBox;

        public BroadcastBlockedHolder(View v) {
            super(v);
            RelativeLayout main_rela=(RelativeLayout)v.findViewById(R.id.main_rela);
            avatar=(CircularImageView)v.findViewById(R.id.imguser);
            nameText=(CompatTextView)v.findViewById(R.id.name_txt);
            CompatImageView follow_unfollow=(CompatImageView)v.findViewById(R.id.follow_unfollow);
            checkBox=(CheckBox)v.findViewById(R.id.checkboxFollowerSelect);
        }
    }
}
