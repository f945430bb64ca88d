/*
 * Opens a profile when a group member row is tapped. The member at the stored position is looked
 * up in the adapter's list at tap time. If its id matches the stored signed-in user id, ignoring
 * case, the own profile opens with the stored user name. Otherwise the other-user profile opens
 * with the member's id and name.
 */
package app.social.ui;

import android.view.View;

import app.profile.ProfileFragment;
import app.util.AppPreferences;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

public class MemberClick implements View.OnClickListener {

    public final int position;
    public final GroupMembersAdapter adapter;

    public MemberClick(GroupMembersAdapter adapter, int position) {
        this.position = position;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The list is read at tap time, so a change to members after binding shifts which member
        // this position selects.
        if (adapter.members.get(position).id.equalsIgnoreCase(AppPreferences.getInstance(adapter.context)
                .getUserId())) {
            ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getPreferences().getUserName()
                    , "", "");
            HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
        } else {
            ProfileFragment profilefrag = ProfileFragment.newInstance("other", adapter.members.get
                    (position).id, adapter.members.get(position).name, "", "");
            HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
        }
    }
}
