/*
 * Binds a list of Contact rows to a RecyclerView, showing an avatar, a name and a follow-state
 * icon for each row. Each bind wires two listeners. FollowListClick on the icon sends a follow or
 * unfollow through the adapter's single followService, and its FollowListCallback writes the new
 * state back to the Contact and refreshes the list. FollowProfileClick on the row opens a profile
 * through the stored FragmentManager. The users list is held by reference, so changes made to it
 * by the caller or the callbacks show on the next notify.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Contact;
import app.net.FollowUnfollowBlockRequest;
import app.util.AppPreferences;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatImageView;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;

import java.util.ArrayList;

import common.util.DebugLog;

import com.squareup.picasso.RequestCreator;

public class FollowListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<Contact> users = new ArrayList<>();
    public CompatTextView emptyText;
    /**
     * One request object serves the whole adapter, and FollowListClick sets its type and member id
     * just before each execute.
     */
    public FollowUnfollowBlockRequest followService = new FollowUnfollowBlockRequest();
    public FragmentManager fragment;

    public FollowListAdapter(Context context, ArrayList<Contact> users, String tag, CompatTextView empty, FragmentManager fragment) {
        this.context = context;
        this.users = users;
        this.emptyText = empty;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final FollowListHolder holder = (FollowListHolder) holder1;
        final Contact user = users.get(position);
        // avatar image request with placeholder
        RequestCreator avatarRequest = App.getImageLoader().load(user.phone);
        avatarRequest.fit();
        avatarRequest.centerCrop();
        avatarRequest.placeholder(R.drawable.ic_avatar);
        avatarRequest.into(holder.avatar, null);
        holder.nameText.setText(user.name);

        // Visibility is set again below from the AppPreferences user id check, and that later
        // result is what the row finally shows.
        if (DebugLog.isCurrentUser(user.id)) {
            holder.followIcon.setVisibility(View.GONE);
        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
        }
        // user.photoUrl holds the follow state as a string: "2" shows the request icon, "1"
        // unfollow and "0" follow. Any other value leaves whatever icon the recycled holder last
        // showed.
        if (user.photoUrl.equalsIgnoreCase("2")) {
            holder.followIcon.setImageResource((R.drawable.ic_request));
        } else if (user.photoUrl.equalsIgnoreCase("1")) {
            holder.followIcon.setImageResource((R.drawable.ic_unfollow));
        } else if (user.photoUrl.equalsIgnoreCase("0")) {
            holder.followIcon.setImageResource((R.drawable.ic_follow));
        }
        // The listener captures this row's Contact and holder, so a later server reply updates the
        // same object that is bound here.
        holder.followIcon.setOnClickListener(new FollowListClick(FollowListAdapter.this, user, position, holder));
        // The signed-in user's own row keeps the icon's space but hides it with INVISIBLE rather
        // than GONE, so the row layout does not shift.
        if (user.id.equalsIgnoreCase(AppPreferences.getInstance(context)
                .getUserId())) {
            holder.followIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.followIcon.setVisibility(View.VISIBLE);
        }
        // A row tap goes to FollowProfileClick, which picks the own or the other profile by
        // comparing ids.
        holder.mainLayout.setOnClickListener(new FollowProfileClick(FollowListAdapter.this, user));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false so that RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.followfollowing_repeatitem, parent, false);
        return new FollowListHolder(v);
    }

    public class FollowListHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public CircularImageView avatar;
        public CompatTextView nameText;
        public CompatImageView followIcon;

        /**
         * Looks up the row's views once so that every later bind reuses them. The casts expect
         * these ids in followfollowing_repeatitem to have these view types.
         */
        public FollowListHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_rela);
            avatar = (CircularImageView) v.findViewById(R.id.imguser);
            nameText = (CompatTextView) v.findViewById(R.id.name_txt);
            followIcon = (CompatImageView) v.findViewById(R.id.follow_unfollow);
        }
    }
}
