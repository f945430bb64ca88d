/*
 * Shows the members picked so far as a circular picture and a name for each, over a SelectedMember
 * list. onCreateViewHolder inflates a row and SelectedMemberHolder looks up its two views once;
 * onBindViewHolder loads the picture with Picasso and sets the name. There are no click handlers,
 * so the rows are for display only. getItemCount reads the list size each time, so additions show
 * after notify.
 */
package app.social.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SelectedMember;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.ui.CompatTextView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * Adapter for the members picked in the create-group dialog: picture and name of each.
 */
public class SelectedMembersAdapter extends RecyclerView.Adapter {
    public Context context;
    public ArrayList<SelectedMember> members;

    public SelectedMembersAdapter(Context context, ArrayList<SelectedMember> members) {
        this.context = context;
        // The caller's list is kept by reference and redrawn after the picker changes it.
        this.members = members;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        // The cast holds because onCreateViewHolder only ever returns SelectedMemberHolder.
        SelectedMemberHolder holder = (SelectedMemberHolder) holder1;
        // The picture URL is in the member's phone field.
        RequestCreator avatarRequest = App.getImageLoader().load(members.get(position).phone);
        // fit waits for the avatar's laid-out size, and centerCrop fills the circle, trimming the
        // overflow.
        avatarRequest.fit();
        avatarRequest.centerCrop();
        // The avatar icon shows while loading; no separate error image is set.
        avatarRequest.placeholder(R.drawable.ic_avatar);
        avatarRequest.into(holder.avatar, null);
        // The name comes from the same member as the picture.
        holder.nameText.setText(members.get(position).name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(context).inflate(R.layout.selectedmemb_repeatitem, parent, false);
        return new SelectedMemberHolder(v);
    }

    public class SelectedMemberHolder extends RecyclerView.ViewHolder {
        public CircularImageView avatar;
        public CompatTextView nameText;

        public SelectedMemberHolder(View v) {
            super(v);
            // These casts assume the row layout uses these view types; any other type throws when
            // a row is created.
            avatar = (CircularImageView) v.findViewById(R.id.imguser);
            nameText = (CompatTextView) v.findViewById(R.id.name_txt);
        }
    }
}
