/*
 * Turns a shared UserItem list into rows showing name and avatar. onCreateViewHolder inflates a
 * row and GuestHolder finds its two views once; onBindViewHolder asks the holder to draw the
 * member and attaches a click handler. WaitingListAdapter's holder extends GuestHolder and calls
 * the same show, so a change there alters both lists. A tap passes the member and its index to the
 * listener only when one is set.
 */
package app.social.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;

import java.util.ArrayList;

import app.types.ItemListener;
import app.util.Constants;
import core.UserItem;

/**
 * Room members (guests on air or users waiting) as avatar and name. A tap hands the UserItem to
 * the listener.
 */
public class GuestListAdapter extends RecyclerView.Adapter<GuestListAdapter.GuestHolder> {

    public final ArrayList<UserItem> users;
    public final ItemListener listener;

    public GuestListAdapter(ArrayList<UserItem> users, ItemListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public GuestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is used so the row takes the RecyclerView's theme; attachToRoot is
        // false because RecyclerView adds the row itself.
        return new GuestHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_guest_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GuestHolder holder, final int position) {
        final UserItem user = users.get(position);
        holder.show(user);
        // A new handler is set on every bind, and it captures the user object, so a tap always
        // reports the member drawn in that row together with the index from that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(user, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Static, so it holds no adapter reference and can be subclassed by WaitingHolder.
     */
    public static class GuestHolder extends RecyclerView.ViewHolder {
        public final ImageView avatar;
        public final TextView nameText;

        public GuestHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imgUser);
            nameText = itemView.findViewById(R.id.txtName);
        }

        /** The member's name and avatar. */
        public void show(UserItem user) {
            nameText.setText(user.getUserName());
            // The URL is built from the user id; the same icon appears while the image loads and
            // when it fails, and fit with centerCrop fills the view.
            App.getImageLoader().load(Constants.imageUrl(user.getUserId())).placeholder(R.drawable.ic_avatar)
                    .error(R.drawable.ic_avatar).fit().centerCrop().into(avatar);
        }
    }
}
