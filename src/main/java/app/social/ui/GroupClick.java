/*
 * Opens a group's detail screen when a GroupListAdapter row is tapped. It reads the owner id, name
 * and group id of the group at the stored position and sets them on a new GroupDetailFragment
 * together with the adapter's listener. It then swaps that fragment into mainMenuContainer.
 */
package app.social.ui;

import android.view.View;

import app.profile.GroupDetailFragment;
import app.util.Marker;

import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

public class GroupClick implements View.OnClickListener {
    public final int position;
    public final GroupListAdapter adapter;

    public GroupClick(GroupListAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // position is the index captured at bind time. If groups changes before the tap, this
        // reads whichever group now sits at that index, or throws if the list has shrunk below it.
        String creatorId = adapter.groups.get(position).ownerId;
        String groupname = adapter.groups.get(position).name;
        String groupId = adapter.groups.get(position).groupId;
        Marker listener = adapter.listener;
        GroupDetailFragment groupfrag = new GroupDetailFragment();
        groupfrag.creatorId = creatorId;
        groupfrag.groupName = groupname;
        groupfrag.groupId = groupId;
        // The fragment gets the adapter's listener object itself, not a copy.
        groupfrag.listener = listener;
        HomeActivity.replaceFragment(adapter.fragment, groupfrag, R.id.mainMenuContainer);
    }
}
