/*
 * Opens a profile when a follow-list row is tapped. The Contact id is compared, ignoring case,
 * with the stored signed-in user id. A match opens ProfileFragment in "own" mode with the stored
 * user name. Any other id opens "other" mode with the contact's id and name. Both are placed in
 * mainMenuContainer through the adapter's FragmentManager.
 */
package app.social.ui;

import android.view.View;

import app.model.Contact;
import app.profile.ProfileFragment;
import app.util.AppPreferences;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

public class FollowProfileClick implements View.OnClickListener {
    public final Contact user;
    public final FollowListAdapter adapter;

    public FollowProfileClick(FollowListAdapter adapter, Contact user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (user.id.equalsIgnoreCase(AppPreferences.getInstance(adapter.context).getUserId())) {
            ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getPreferences().getUserName(),"", "");
            HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
        } else {
            ProfileFragment profilefrag = ProfileFragment.newInstance("other", user.id, user.name, "", "");
            HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
        }
    }
}
