/*
 * Opens a profile from a people search row. A row with enabled true only shows the blocked toast.
 * Otherwise, when the adapter's fragmentTag is "srchfrag", the back stack is popped first. Then
 * either the own profile or the other user's profile, keyed by bannerUrl, replaces
 * mainMenuContainer.
 */
package app.social.ui;

import android.view.View;

import app.model.Advertisement;
import app.profile.ProfileFragment;
import app.util.AppPreferences;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

public class SearchProfileClick implements View.OnClickListener {
    public final Advertisement user;
    public final SearchPeopleAdapter adapter;

    public SearchProfileClick(SearchPeopleAdapter adapter, Advertisement user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // Any exception during the tap is swallowed with no message.
        try {
            if (user.enabled) {
                AppUtils.showToast(R.string.str_toast_user_blocked_by_you);
            } else {
                if (adapter.fragmentTag.equalsIgnoreCase("srchfrag")) {
                    adapter.fragment.popBackStack();
                }
                // bannerUrl is compared, ignoring case, with the stored signed-in user id.
                if (user.bannerUrl.equalsIgnoreCase(AppPreferences.getInstance(adapter.context).getUserId())) {
                    ProfileFragment profilefrag = ProfileFragment.newInstance("own", "", App.getPreferences().getUserName(), "", "");
                    HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
                } else {
                    // The other profile gets bannerUrl as its id and imageUrl in the name
                    // argument.
                    ProfileFragment profilefrag = ProfileFragment.newInstance("other", user.bannerUrl, user.imageUrl, "", "");
                    HomeActivity.replaceFragment(adapter.fragment, profilefrag, R.id.mainMenuContainer);
                }
            }
        } catch (Exception e) {
        }
    }
}
