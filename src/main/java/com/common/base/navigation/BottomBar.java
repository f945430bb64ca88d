/*
 * Drives the home screen's bottom navigation. init binds the five icon views and their click
 * targets from the activity layout, then opens the home tab. A click maps its view id to a Tab and
 * goes through openTab. openTab reports the tab to the activity, builds the tab's fragment, tints
 * the icons and hands the fragment to HomeActivity.showFragment for the given container.
 * showProfile reaches the people tab with a prepared ProfileFragment by parking it in
 * pendingFragment just before openTab(people) uses it. init must run before any click or openTab,
 * because selectTab uses the icon fields it sets.
 */
package com.common.base.navigation;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.home.ui.HomeFragment;
import app.home.ui.LiveFeedFragment;
import app.home.ui.PeopleFragment;
import app.home.ui.NotificationsFragment;
import app.profile.ProfileFragment;
import app.types.CastType;
import app.util.AppUtils;

import com.fenleto.liveplus.App;
import com.fenleto.liveplus.R;
import com.fenleto.liveplus.activity.HomeActivity;

import common.util.DebugLog;

/**
 * The home screen's bottom bar: five tabs. Opening a tab shows its fragment in the container and
 * tints the icons; the go-live tab only tells the listener, which starts the broadcast flow.
 */
public class BottomBar implements View.OnClickListener {

    public enum Tab {
        home, liveFeeds, broadcast, notification, people
    }

    /** Told of every tab the user opens, before its fragment is shown. */
    public interface Listener {
        void onTabSelected(Tab tab);
    }

    /**
     * Gives the bar its views, its fragment manager and the onTabSelected call that every opened
     * tab goes through.
     */
    public HomeActivity activity;
    /**
     * Only the container's id is used: it is where showFragment places each tab's fragment.
     */
    public final FrameLayout container;
    /** Shown by the next openTab(people) instead of a fresh PeopleFragment, then cleared. */
    public Fragment pendingFragment;
    /**
     * Null until init binds them; selectTab tints all five on every shown tab.
     */
    public ImageView homeIcon, liveFeedsIcon, broadcastIcon, notificationIcon, peopleIcon;

    public BottomBar(HomeActivity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * Binds the tab views of the activity's layout and opens the home tab, which is kept off the
     * back stack so Back on it reaches the exit prompt.
     */
    public void init() {
        homeIcon = activity.findViewById(R.id.bottomHomeIcon);
        liveFeedsIcon = activity.findViewById(R.id.bottomLiveFeedsIcon);
        broadcastIcon = activity.findViewById(R.id.bottomBroadcastIcon);
        notificationIcon = activity.findViewById(R.id.bottomNotificationIcon);
        peopleIcon = activity.findViewById(R.id.bottomPeopleIcon);
        activity.findViewById(R.id.bottomHome).setOnClickListener(this);
        activity.findViewById(R.id.bottomLiveFeeds).setOnClickListener(this);
        activity.findViewById(R.id.bottomBroadcast).setOnClickListener(this);
        activity.findViewById(R.id.bottomNotification).setOnClickListener(this);
        activity.findViewById(R.id.bottomPeople).setOnClickListener(this);
        // The single false flag is forwarded unchanged as addToBackStack to showFragment.
        openTab(Tab.home, false);
    }

    @Override
    public void onClick(View v) {
        // A click from any view other than the five bound ones does nothing.
        int id = v.getId();
        if (id == R.id.bottomHome) {
            openTab(Tab.home);
        } else if (id == R.id.bottomLiveFeeds) {
            openTab(Tab.liveFeeds);
        } else if (id == R.id.bottomBroadcast) {
            openTab(Tab.broadcast);
        } else if (id == R.id.bottomNotification) {
            openTab(Tab.notification);
        } else if (id == R.id.bottomPeople) {
            openTab(Tab.people);
        }
    }

    /**
     * Tells the listener, then shows the tab's fragment in place of the container's (the flags go
     * to HomeActivity.showFragment: none or true puts it on the back stack). The go-live tab has
     * no fragment and keeps the current selection.
     */
    public void openTab(Tab tab, boolean... addToBackStack) {
        // The activity hears of the tab before the switch, and this includes the go-live tab,
        // which shows nothing here.
        activity.onTabSelected(tab);
        Fragment fragment;
        switch (tab) {
            case home:
                fragment = new HomeFragment();
                break;
            case liveFeeds:
                fragment = new LiveFeedFragment();
                break;
            case notification:
                fragment = new NotificationsFragment();
                break;
            case people:
                // A parked profile wins over the default people list, whose four arguments are all
                // empty. pendingFragment is cleared at once, so a later tap on the people tab
                // shows the list again.
                fragment = pendingFragment != null ? pendingFragment : PeopleFragment.newInstance("", "", "", "");
                pendingFragment = null;
                break;
            default:
                // Only broadcast reaches this branch. It returns before selectTab, so the icons
                // keep showing the tab that was open before.
                return;
        }
        selectTab(tab);
        // The varargs array is passed as is: empty from onClick, {false} from init.
        HomeActivity.showFragment(activity.getSupportFragmentManager(), fragment, container.getId(), true, addToBackStack);
    }

    /** Tints the tab's icon as selected and the others as not. */
    public void selectTab(Tab tab) {
        // Exactly one icon gets the selected color. For Tab.people, for example, only peopleIcon
        // does and the other four get the unselected color.
        homeIcon.setColorFilter(AppUtils.getColor(tab == Tab.home ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        liveFeedsIcon.setColorFilter(AppUtils.getColor(tab == Tab.liveFeeds ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        broadcastIcon.setColorFilter(AppUtils.getColor(tab == Tab.broadcast ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        notificationIcon.setColorFilter(AppUtils.getColor(tab == Tab.notification ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
        peopleIcon.setColorFilter(AppUtils.getColor(tab == Tab.people ? R.color.bottomBarIcSelected : R.color.bottomBarIcUnSelected));
    }

    /**
     * Opens a user's profile on the people tab, coming from a live screen. The broadcast is kept
     * on the profile, whose back button returns to it (as host when isAdmin, else as viewer).
     */
    public void showProfile(String userId, String userName, String broadcastId, String presenterId,
                            String presenterName, boolean isAdmin, String viewsCount, CastType castType) {
        // The signed-in user's own id opens the "own" profile under the stored user name. Any
        // other id opens an "other" profile with the given id and name.
        ProfileFragment profile = DebugLog.isCurrentUser(userId)
                ? ProfileFragment.newInstance("own", "", App.getPreferences().getUserName(), "", "")
                : ProfileFragment.newInstance("other", userId, userName, "", "");
        // These pending fields ride on the profile so its back button can rebuild the live screen:
        // the broadcast and presenter ids, the presenter name, the views count and the cast type.
        profile.pendingBroadcastId = broadcastId;
        profile.useCurrentAccount = isAdmin;
        profile.pendingPresenterId = presenterId;
        profile.pendingPresenterName = presenterName;
        profile.pendingViewsCount = viewsCount;
        profile.pendingCastType = castType;
        // Parked here and picked up by the openTab call below, which also clears it.
        pendingFragment = profile;
        openTab(Tab.people);
    }
}
