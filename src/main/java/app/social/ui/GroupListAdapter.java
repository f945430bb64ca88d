/*
 * Shows each group as a circular picture and a name for a RecyclerView, over a GroupItem list held
 * by reference. onCreateViewHolder inflates a row and GroupsHolder looks up its three views once;
 * onBindViewHolder then fills them for each position and attaches a fresh GroupClick. getItemCount
 * reads the list size on every call, so edits to the shared list appear once the adapter is
 * notified. context is used only to inflate rows.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.GroupItem;
import app.util.Marker;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Adapter for the group list. Tapping a row opens that group's detail screen.
 */
public class GroupListAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<GroupItem> groups;
    public FragmentManager fragment;
    public Marker listener;

    /**
     * userId is accepted but not stored.
     */
    public GroupListAdapter(Context context, ArrayList<GroupItem> groups, String userId, FragmentManager fragment, Marker listener) {
        this.context = context;
        this.groups = groups;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        // The cast holds because onCreateViewHolder only ever returns GroupsHolder.
        final GroupsHolder holder = (GroupsHolder) holder1;
        // Only the "%20" sequence is decoded to a space, so "My%20Group" shows as "My Group".
        // Other escapes stay as they are.
        holder.nameText.setText(groups.get(position).name.replace("%20", " "));
        // group image request without placeholder
        RequestCreator imageRequest = App.getImageLoader().load(groups.get(position).photoUrl);
        // With fit, Picasso waits until the avatar has been laid out and sizes the image to it;
        // centerCrop then fills the view and trims the overflow.
        imageRequest.fit();
        imageRequest.centerCrop();
        // A null callback means nothing reacts to the load finishing or failing.
        imageRequest.into(holder.avatar, null);
        // GroupClick keeps only the position and reads the group when tapped.
        holder.mainLayout.setOnClickListener(new GroupClick(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.groups_repeatitem, parent, false);
        return new GroupsHolder(v);
    }

    /**
     * Non-static, so every holder also keeps a reference to its adapter.
     */
    public class GroupsHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public CircularImageView avatar;
        public CompatTextView nameText;

        public GroupsHolder(View v) {
            super(v);
            // Each cast assumes the row layout uses these view types; a different type throws
            // ClassCastException as soon as a row is created.
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_rela);
            avatar = (CircularImageView) v.findViewById(R.id.grp_img);
            nameText = (CompatTextView) v.findViewById(R.id.name_txt);
        }
    }
}
