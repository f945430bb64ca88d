/*
 * Exercises Home's tabs from end to end under Robolectric. Each test makes broadcasts, follows,
 * gifts and notifications straight on the Backend through api. The viewer is signed in last, and
 * then HomeActivity is launched through AppHost. Server replies take real time, so checks wait
 * with until, which settles in 200 ms steps, and then assert again. Screens the app starts are
 * caught by viewerOf from the started-activity queue, and list rows are reached through row and
 * rowOf, which scroll a position into view first. GroupsTest reuses pull.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.home.ui.HomeFragment;
import app.home.ui.LiveFeedFragment;
import app.home.ui.PeopleFragment;
import app.home.ui.NotificationsFragment;
import app.profile.FollowRequestFragment;
import app.profile.GroupsFragment;
import app.profile.ProfileFragment;
import app.profile.SearchFragment;
import app.util.AppUtils;
import app.util.Constants;
import app.wallet.SettingsFragment;
import app.wallet.WithdrawRequestFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.Backend;
import standin.StandIns;

/** Issue 6: the home tabs (feed, live feed, people, notifications, search) and Back on Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeFeedPagesRefreshesShowsWatchedAndOpensBroadcasts() throws Exception {
        AppHost host = new AppHost();
        String bob = host.signIn("bob");
        // bob makes 12 broadcasts and ann makes 2, so there are 14 in the feed. The first page
        // shows 10, and scrolling to the tenth row brings the other 4.
        for (int i = 1; i <= 12; i++) api("broadcast/create", bob, "broadcast_name", "Show " + i, "presenter_type", "1");
        String ann = host.signIn("ann");
        api("broadcast/create", ann, "broadcast_name", "Ann first", "presenter_type", "1");
        api("broadcast/create", ann, "broadcast_name", "Ann second", "presenter_type", "1");
        // Looked up while only the seeded broadcasts exist. The watched feed must later lead with
        // this one.
        String watchedId = idOf("Ann first");
        host.signIn("bob");
        api("broadcast/action", bob, "type", "4", "broadcast_id", watchedId);
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        RecyclerView list = ((HomeFragment) top(home)).holder.recyclerView;
        until(host, () -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        // Ann second, the newest of the seeded broadcasts, is among the rows visible on the first
        // page.
        assertTrue(AppHost.visibleTexts(home).contains("Ann second"));
        list.scrollToPosition(9);
        until(host, () -> list.getAdapter().getItemCount() == 14);
        assertEquals(14, list.getAdapter().getItemCount());

        // A new broadcast and then a pull must reset the feed to a first page of 10, with the new
        // one at the top.
        api("broadcast/create", bob, "broadcast_name", "Show 13", "presenter_type", "1");
        pull(((HomeFragment) top(home)).holder.refreshLayout);
        until(host, () -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Show 13", ((TextView) row(host, list, 0).findViewById(R.id.feed_title)).getText().toString());
        row(host, list, 0).performClick();
        // The viewer started for a recent-feed row carries the broadcast's plain id.
        assertEquals(KurentoM2MViewerActivity.class.getName(), viewerOf(idOf("Show 13")).getComponent().getClassName());

        // The watched count switches the same list to the watched feed, whose 2 items start with
        // Ann first.
        home.findViewById(R.id.layoutWatchedCount).performClick();
        until(host, () -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ann first", ((TextView) row(host, list, 0).findViewById(R.id.feed_title)).getText().toString());
        row(host, list, 0).performClick();
        // A watched row's reference is the video url and the id joined by a comma, not the plain
        // id, and viewerOf asserts that it was started.
        viewerOf(Constants.videoUrl(watchedId) + "," + watchedId);
    }

    @Test
    public void liveFeedListsTheLiveBroadcastsAndSwitchesToTheMap() throws Exception {
        AppHost host = new AppHost();
        String bob = host.signIn("bob");
        // Both broadcasts carry the same coordinates, but only Bob live may appear in the list and
        // on the map.
        api("broadcast/create", bob, "broadcast_name", "Old talk", "latitude", "48.1", "longitude", "11.5");
        api("broadcast/create", bob, "broadcast_name", "Bob live", "latitude", "48.1", "longitude", "11.5");
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomLiveFeeds).performClick();
        host.settle(500);
        LiveFeedFragment feed = (LiveFeedFragment) top(home);
        RecyclerView list = feed.holder.pagerAdapter.listPage.getView().findViewById(R.id.recycler);
        until(host, () -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains("Bob live"));
        assertFalse(AppHost.visibleTexts(home).contains("Old talk"));
        home.findViewById(R.id.map_tab).performClick();
        host.settle(500);
        // The map tab moves the pager to page 1.
        assertEquals(1, feed.holder.viewPager.getCurrentItem());
        ViewGroup map = (ViewGroup) feed.holder.pagerAdapter.mapPage.getView();
        until(host, () -> map.getChildCount() > 0);
        assertEquals(1, map.getChildCount()); // a marker at the live broadcast's place
        // The marker's text joins the broadcast name with its latitude and longitude in brackets.
        assertEquals("Bob live (48.1, 11.5)", ((TextView) map.getChildAt(0)).getText().toString());
        map.getChildAt(0).performClick(); // its info window
        viewerOf(idOf("Bob live"));
    }

    @Test
    public void peopleFollowFromPagerAndListUnfollowBlockedRowAndOpenProfile() throws Exception {
        AppHost host = new AppHost();
        // The test reads follows straight from this backend to confirm each tap reached the
        // server.
        Backend backend = StandIns.backend();
        String bob = host.signIn("bob");
        String carl = host.signIn("carl");
        String dave = host.signIn("dave");
        // bob and carl both follow dave, so dave's page later shows 2 followers.
        api("user/follow_unfollow_block", bob, "type", "1", "member_id", dave);
        api("user/follow_unfollow_block", carl, "type", "1", "member_id", dave);
        String ann = host.signIn("ann");
        // ann's type 2 call on carl is what the toast on carl's row answers to later.
        api("user/follow_unfollow_block", ann, "type", "2", "member_id", carl);
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomPeople).performClick();
        host.settle(500);
        PeopleFragment people = (PeopleFragment) top(home);
        // Waits both for the pager and for three listed users, since they arrive by separate
        // replies.
        until(host, () -> people.viewHolder.pagerAdapter != null && people.users.size() == 3);
        // The count on dave's page reads 2, then a space, then the followers string.
        assertEquals("2 " + AppUtils.getString(R.string.str_people_followers), people.viewHolder.followerCountText.getText().toString());
        View page = people.viewHolder.viewPager.getChildAt(0);
        assertEquals("dave Tester", ((TextView) page.findViewById(R.id.txtName)).getText().toString());
        page.findViewById(R.id.follow_linear).performClick();
        // Waits for both the server's follow and the button's new text, because the text changes
        // only after the reply.
        until(host, () -> backend.follows.contains(ann + ">" + dave)
                && AppUtils.getString(R.string.str_val_following).equals(((TextView) page.findViewById(R.id.follow_txt)).getText().toString()));
        assertTrue(backend.follows.contains(ann + ">" + dave));
        assertEquals(AppUtils.getString(R.string.str_val_following), ((TextView) page.findViewById(R.id.follow_txt)).getText().toString());

        RecyclerView list = people.viewHolder.recyclerView;
        // rowOf scrolls each position into view, so bob's row is found wherever it sits in the
        // list.
        View bobRow = rowOf(host, list, "bob");
        bobRow.findViewById(R.id.follow_ic).performClick();
        until(host, () -> backend.follows.contains(ann + ">" + bob));
        assertTrue(backend.follows.contains(ann + ">" + bob));
        // The row is looked up again after the reply so it shows bob's new count of one follower.
        assertEquals("1 " + AppUtils.getString(R.string.str_val_follwers),
                ((TextView) rowOf(host, list, "bob").findViewById(R.id.follower_count_txt)).getText().toString());
        // A second tap on the same icon unfollows.
        rowOf(host, list, "bob").findViewById(R.id.follow_ic).performClick();
        until(host, () -> !backend.follows.contains(ann + ">" + bob));
        assertFalse(backend.follows.contains(ann + ">" + bob));
        // A tap on carl's row shows the blocked toast and must send no follow.
        rowOf(host, list, "carl").findViewById(R.id.follow_ic).performClick();
        host.settle(500);
        assertEquals(AppUtils.getString(R.string.str_toast_user_blocked_by_you), ShadowToast.getTextOfLatestToast());
        assertFalse(backend.follows.contains(ann + ">" + carl));

        rowOf(host, list, "bob").performClick();
        until(host, () -> top(home) instanceof ProfileFragment);
        ProfileFragment profile = (ProfileFragment) top(home);
        assertEquals(bob, profile.userId);
    }

    @Test
    public void notificationsListPageRefreshAndEachTapMarksReadAndOpensItsScreen() throws Exception {
        AppHost host = new AppHost();
        Backend backend = StandIns.backend();
        String ann = host.signIn("ann");
        // ann follows bob, so his broadcast later reaches her as a notification.
        api("user/follow_unfollow_block", ann, "type", "1", "member_id", host.signIn("bob"));
        String bob = backend.userByName("bob").id;
        // Nine fans follow ann. Each fan signs in while making the call, so ann must sign in again
        // before the launch.
        for (int i = 1; i <= 9; i++) api("user/follow_unfollow_block", host.signIn("fan" + i), "type", "1", "member_id", ann);
        // bob needs coins to send the gift, and ann needs them to exchange 150.
        backend.users.get(bob).coins = 100;
        api("user/sendgift", bob, "gift_id", backend.gifts.get(0)[0], "receiver_ids", ann);
        api("broadcast/create_group", bob, "group_name", "Band");
        // The first call makes the group. This one passes its id, the only key in groups, and adds
        // ann.
        api("broadcast/create_group", bob, "group_id", "" + backend.groups.keySet().iterator().next(), "members", ann);
        api("broadcast/create", bob, "broadcast_name", "Bob live");
        backend.users.get(ann).coins = 200;
        host.signIn("ann");
        // The exchange returns a withdraw id, and approving it adds the Withdrawal Approved note,
        // the newest of 13.
        backend.approveWithdraw((String) api("user/exchangecoins", ann, "coins", "150").get("withdraw_id"));
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomNotification).performClick();
        host.settle(500);
        NotificationsFragment notes = (NotificationsFragment) top(home);
        RecyclerView list = notes.listHolder.recyclerView;
        // Thirteen notes come as a first page of 10 and then 3 more. A pull resets the list to 10.
        until(host, () -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains("Withdrawal Approved"));
        list.scrollToPosition(9);
        until(host, () -> list.getAdapter().getItemCount() == 13);
        list.scrollToPosition(12);
        host.settle(500);
        assertEquals(13, list.getAdapter().getItemCount());
        pull(notes.listHolder.refreshLayout);
        until(host, () -> list.getAdapter().getItemCount() == 10);
        assertEquals(10, list.getAdapter().getItemCount());

        // Rows 0 to 4 run newest first. null marks the broadcast note, which starts the viewer
        // activity instead of a fragment.
        Class<?>[] opens = {WithdrawRequestFragment.class, null, GroupsFragment.class, SettingsFragment.class, ProfileFragment.class};
        for (int i = 0; i < opens.length; i++) {
            row(host, list, i).findViewById(R.id.notification_rela).performClick();
            if (opens[i] == null) viewerOf(idOf("Bob live"));
            // notificationsOf keeps the oldest first, so row i is note 12 - i. For example, row 0,
            // the withdrawal, is note 12.
            final int note = 12 - i;
            until(host, () -> backend.notificationsOf(ann).get(note).read);
            host.settle(500);
            assertTrue(backend.notificationsOf(ann).get(note).read);
            // The viewer intent was taken off the queue, so Home is still in front and no back is
            // needed.
            if (opens[i] == null) continue;
            assertEquals(opens[i], top(home).getClass());
            // Row 4 is the newest follow, from fan9, so it opens fan9's profile.
            if (i == 4) assertEquals(backend.userByName("fan9").id, ((ProfileFragment) top(home)).userId);
            // Back returns to the notifications list for the next row.
            home.onBackPressed();
            host.settle(500);
        }
    }

    @Test
    public void searchFindsBroadcastsByWordsAndChannelAndPeopleAndOpensResults() throws Exception {
        AppHost host = new AppHost();
        String bob = host.signIn("bob");
        api("broadcast/create", bob, "broadcast_name", "Guitar jam");
        String carl = host.signIn("carl");
        api("broadcast/create", carl, "broadcast_name", "Late set #Music");
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.livefeed_search).performClick();
        host.settle(1000);
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.subMenuContainer);
        // The search ignores case: guitar finds Guitar jam.
        search.holder.searchEdit.setText("guitar");
        RecyclerView broadcasts = search.holder.searchAdapter.pages[0].recycler;
        until(host, () -> broadcasts.getAdapter().getItemCount() == 1);
        assertEquals(1, broadcasts.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains("Guitar jam"));

        home.findViewById(R.id.tab_channel).performClick();
        RecyclerView channels = search.holder.searchAdapter.pages[1].recycler;
        // The channel tab lists five channels. Tapping Music fills the broadcasts page with the
        // #Music broadcast.
        until(host, () -> channels.getAdapter().getItemCount() == 5);
        rowOf(host, channels, "Music").performClick();
        until(host, () -> broadcasts.getAdapter().getItemCount() == 1 && AppHost.visibleTexts(home).contains("Late set #Music"));
        assertEquals(1, broadcasts.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains("Late set #Music"));
        row(host, broadcasts, 0).performClick();
        viewerOf(idOf("Late set #Music"));

        home.findViewById(R.id.tab_people).performClick();
        search.holder.searchEdit.setText("carl");
        RecyclerView people = search.holder.searchAdapter.pages[2].recycler;
        until(host, () -> people.getAdapter().getItemCount() == 1);
        assertEquals(1, people.getAdapter().getItemCount());
        rowOf(host, people, "carl").performClick();
        until(host, () -> top(home) instanceof ProfileFragment);
        // Opening a profile from search empties the search container and shows the profile in the
        // main one.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.subMenuContainer));
        assertEquals(carl, ((ProfileFragment) top(home)).userId);
    }

    @Test
    public void searchWordsWithASpaceAndAnAmpersandReachTheServerWhole() throws Exception {
        AppHost host = new AppHost();
        api("broadcast/create", host.signIn("bob"), "broadcast_name", "Rock & roll night");
        api("broadcast/create", host.signIn("carl"), "broadcast_name", "Rock classics");
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.livefeed_search).performClick();
        host.settle(1000);
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.subMenuContainer);
        // The query holds a space and an ampersand. Only Rock & roll night may match, so the words
        // must reach the server whole.
        search.holder.searchEdit.setText("rock & roll");
        RecyclerView broadcasts = search.holder.searchAdapter.pages[0].recycler;
        until(host, () -> broadcasts.getAdapter().getItemCount() == 1 && AppHost.visibleTexts(home).contains("Rock & roll night"));
        assertEquals(1, broadcasts.getAdapter().getItemCount());
        assertTrue(AppHost.visibleTexts(home).contains("Rock & roll night"));
    }

    @Test
    public void backReselectsTheTabBelowAndTwoBacksWithinTwoSecondsLeave() throws Exception {
        AppHost host = new AppHost();
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomNotification).performClick();
        host.settle(500);
        // Back from Notifications reselects Home and tints its icon with the selected colour.
        home.onBackPressed();
        host.settle(500);
        assertEquals(HomeFragment.class, top(home).getClass());
        assertEquals(home.menuHolder.bottomBar.homeIcon.getColorFilter(),
                new android.graphics.PorterDuffColorFilter(AppUtils.getColor(R.color.bottomBarIcSelected), android.graphics.PorterDuff.Mode.SRC_ATOP));
        // The first back on Home only warns. After 2.1 s the window has passed, so the next back
        // warns again, and a back within 1 s of that one finishes.
        home.onBackPressed();
        assertEquals(AppUtils.getString(R.string.str_exit_confirmation), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        host.settle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        host.settle(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aPeopleReloadWithNoLatestUsersLeavesNoStalePageOrCount() throws Exception {
        AppHost host = new AppHost();
        String bob = host.signIn("bob");
        String ann = host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomPeople).performClick();
        host.settle(500);
        PeopleFragment people = (PeopleFragment) top(home);
        // Before the block, bob is the only user listed for ann.
        until(host, () -> people.viewHolder.pagerAdapter != null && people.users.size() == 1);
        api("user/follow_unfollow_block", bob, "type", "2", "member_id", ann); // bob blocks ann: nobody is left to list
        pull(people.viewHolder.refreshLayout);
        // After the pull both lists must be empty. Then the count text must be blank and bob's
        // page gone, not left over from before.
        until(host, () -> people.followers.isEmpty() && people.users.isEmpty());
        host.settle(500);
        assertEquals("", people.viewHolder.followerCountText.getText().toString());
        assertFalse(AppHost.visibleTexts(home).contains("bob Tester"));
    }

    @Test
    public void aLateReplyOfTheTabLeftBehindStaysOutOfTheShownFeed() throws Exception {
        AppHost host = new AppHost();
        api("broadcast/create", host.signIn("bob"), "broadcast_name", "Bob show", "presenter_type", "1");
        api("broadcast/create", host.signIn("ann"), "broadcast_name", "Ann show", "presenter_type", "1");
        HomeActivity home = (HomeActivity) host.launch();
        RecyclerView list = ((HomeFragment) top(home)).holder.recyclerView;
        until(host, () -> list.getAdapter().getItemCount() == 2);
        home.findViewById(R.id.layoutWatchedCount).performClick();
        Thread.sleep(2000); // the watched feed's reply is back, not yet handed to the screen
        synchronized (StandIns.backend()) { // the recent feed's reply is held back meanwhile
            home.findViewById(R.id.layoutRecentCount).performClick();
            host.settle(500);
            // While the recent reply is held, the watched reply already waiting must not fill the
            // list now showing recent, so it stays empty.
            assertEquals(0, list.getAdapter().getItemCount());
        }
        // Once the lock is released, the recent reply lands with both shows.
        until(host, () -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedNotificationsLoadEndsTheSpinnerAndTheWheel() throws Exception {
        AppHost host = new AppHost();
        String ann = host.signIn("ann");
        for (int i = 1; i <= 11; i++) api("user/follow_unfollow_block", host.signIn("fan" + i), "type", "1", "member_id", ann);
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomNotification).performClick();
        host.settle(500);
        NotificationsFragment notes = (NotificationsFragment) top(home);
        // 11 fans give 11 notes, so there is a first page of 10 and one more page to ask for.
        until(host, () -> notes.listHolder.recyclerView.getAdapter().getItemCount() == 10);
        StandIns.backend().users.get(ann).token = null; // from here the server fails the session's calls (HTTP 500)
        notes.listHolder.recyclerView.scrollToPosition(9);
        host.settle(2000);
        // The failed second page leaves the page counter at 2 and hides the wheel.
        assertEquals(2, notes.page);
        assertEquals(View.GONE, notes.listHolder.progressWheel.getVisibility());
        pull(notes.listHolder.refreshLayout);
        host.settle(2000);
        // A failing pull must clear both the spinner and the fragment's own refreshing flag.
        assertFalse(notes.listHolder.refreshLayout.isRefreshing());
        assertFalse(notes.refreshing);
    }

    @Test
    public void theBroadcastTabStartsNothingWhenOnlyStorageIsGranted() throws Exception {
        AppHost host = new AppHost();
        host.signIn("ann");
        HomeActivity home = (HomeActivity) host.launch();
        home.findViewById(R.id.bottomBroadcast).performClick();
        host.settle(300);
        // Allow asks for permissions. Only the first one asked is granted.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtAllowPermission).performClick();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked[0]); // storage read allowed, the rest denied
        int[] results = new int[asked.length];
        // int arrays start at 0, which is PERMISSION_GRANTED, so index 0 reads granted and every
        // later index is set to denied.
        for (int i = 1; i < asked.length; i++) results[i] = android.content.pm.PackageManager.PERMISSION_DENIED;
        home.onRequestPermissionsResult(1, asked, results);
        host.settle(500);
        // With the other permissions denied, nothing is started and Home stays in front.
        assertSame(home, host.current());
    }

    // ---- helpers ----

    /** Calls the stand-in backend as the given user (the other party of a job). */
    static Map<String, Object> api(String endpoint, String userId, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", StandIns.backend().token(userId));
        // Pairs are read only while both key and value exist, so a trailing key with no value is
        // dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        Map<String, Object> reply = StandIns.backend().call(endpoint, params);
        assertEquals(reply.toString(), true, reply.get("status"));
        return reply;
    }

    static String idOf(String broadcastName) {
        // Returns the first broadcast with exactly that name, or null when there is none.
        for (Backend.Broadcast b : StandIns.backend().broadcasts.values()) if (b.name.equals(broadcastName)) return b.id;
        return null;
    }

    /** Lets time pass until the condition holds: the stand-ins' replies take real time. */
    static void until(AppHost host, java.util.function.BooleanSupplier condition) {
        // At most 150 rounds of 200 ms, about 30 s of settling. It returns quietly when time runs
        // out, so callers assert again afterwards.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) host.settle(200);
    }

    /** The viewer screen the app started for the broadcast (taken off the host's queue, so it is not launched). */
    static Intent viewerOf(String broadcastRef) {
        Intent found = null, next;
        // Each round drains every started intent and keeps the one whose broad_cast_id equals the
        // reference. Non-matching intents are dropped.
        for (int wait = 0; wait < 100 && found == null; wait++) {
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (broadcastRef.equals(next.getStringExtra("broad_cast_id"))) found = next;
            }
            if (found == null) {
                // Idles the main looper 100 ms and sleeps 50 ms of real time, so a reply from
                // another thread can arrive before the next round.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
        }
        // The class name must contain ViewerActivity, so any viewer class passes.
        assertTrue(found != null && found.getComponent().getClassName().contains("ViewerActivity"));
        return found;
    }

    static Fragment top(Activity activity) {
        // The fragment in Home's main container. Search opens in subMenuContainer instead, and
        // tests read that one directly.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
    }

    /** A pull on the list, as the user's swipe ends. */
    static void pull(SwipeRefreshLayout layout) {
        // setRefreshing puts the spinner up as a real swipe would. Then the private mListener is
        // read by reflection and onRefresh is called directly.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    static View row(AppHost host, RecyclerView list, int position) {
        // Scrolling binds the row, and settling lets the layout run before its view holder is
        // looked up.
        list.scrollToPosition(position);
        host.settle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row showing the text. */
    static View rowOf(AppHost host, RecyclerView list, String text) {
        // Walks every adapter position and scrolls each into view, unlike GroupsTest's row, which
        // looks only at the rows already laid out.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(host, list, i);
            if (contains(row, text)) return row;
        }
        throw new AssertionError("no row shows " + text);
    }

    static boolean contains(View view, String text) {
        // Matches the whole text exactly, without trimming and whether shown or not, unlike
        // GroupsTest's texts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (contains(group.getChildAt(i), text)) return true;
        }
        return false;
    }
}
