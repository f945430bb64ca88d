/*
 * Shows a group's members as RecyclerView rows with an avatar and a name. Each bind loads the
 * member's photoUrl through the app image loader and sets a MemberClick holding the row position.
 * At tap time MemberClick reads the member from the same list and opens either the signed-in
 * user's own profile or that member's profile through the stored FragmentManager.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.GroupMember;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class GroupMembersAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Held by reference, and read both at bind time and at tap time by position, so the caller
     * must notify the adapter after changing it.
     */
    public ArrayList<GroupMember> members;
    public FragmentManager fragment;

    public GroupMembersAdapter(Context context, ArrayList<GroupMember> users, FragmentManager fragment) {
        this.context = context;
        this.members = users;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        final GroupMembersHolder holder = (GroupMembersHolder) holder1;
        // avatar image request with placeholder
        RequestCreator avatarRequest = App.getImageLoader().load(members.get(position).photoUrl);
        avatarRequest.fit();
        avatarRequest.centerCrop();
        avatarRequest.placeholder(R.drawable.ic_avatar);
        avatarRequest.into(holder.avatar, null);
        holder.nameText.setText(members.get(position).getName());
        // A new listener is made on every bind, so a recycled holder always carries the position
        // it was last bound to.
        holder.mainLayout.setOnClickListener(new MemberClick(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false so that RecyclerView adds the row itself, while the parent still
        // supplies layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.groupsmemb_repeatitem, parent, false);
        return new GroupMembersHolder(v);
    }

    public class GroupMembersHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mainLayout;
        public CircularImageView avatar;
        public CompatTextView nameText;

        /**
         * Finds the row's views once so that binds reuse them. The casts expect these view types
         * for the ids in groupsmemb_repeatitem.
         */
        public GroupMembersHolder(View v) {
            super(v);
            mainLayout = (RelativeLayout) v.findViewById(R.id.main_rela);
            avatar = (CircularImageView) v.findViewById(R.id.imguser);
            nameText = (CompatTextView) v.findViewById(R.id.name_txt);
        }
    }
}
