/*
 * Drives the groups screens under Robolectric against the Backend from StandIns. Each test seeds
 * users, follows, groups and broadcasts straight on the server through follow, group and api. It
 * then launches the app to Home with start and moves through the app only by tapping real views.
 * Afterwards it checks both what is shown and the server's maps. openGroups, openRow and menu all
 * tap through click, which lets the host settle after each tap, so replies have reached the screen
 * before the next line looks. top reads the fragment in the main container, and texts and row see
 * only shown views, so the assertions see what a user would see. start must run first in every
 * test because it creates host and home, which every other helper reads.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.BroadcastListFragment;
import app.profile.GroupDetailFragment;
import app.profile.GroupsFragment;
import app.profile.ProfileFragment;
import app.types.AudienceType;

import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIns;

/** Groups (issue 8): the lists, creating a group, its detail page, the menus, its history and going live to it. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Created anew by start for each test. It signs users in, launches activities, reports the
     * current one and lets time pass through settle.
     */
    private AppHost host;
    /**
     * The activity that start launched. top and the bottom-bar taps read it, so it is null until
     * start runs, and later sign-ins keep this same activity.
     */
    private Activity home;

    /**
     * bob owns Climbers with ann in it, and ann owns Hikers with bob in it. ann is signed in last,
     * so each list must hold only her side: Hikers under created and Climbers under joined.
     */
    @Test
    public void listsShowCreatedAndJoinedGroupsAndARowOpensTheGroup() throws Exception {
        start("bob", "ann");
        String climbers = group("bob", "Climbers", "ann");
        group("ann", "Hikers", "bob");
        View mine = openGroups(true);
        assertTrue(texts(mine).contains("Hikers"));
        assertFalse(texts(mine).contains("Climbers"));
        View joined = openGroups(false);
        assertTrue(texts(joined).contains("Climbers"));
        assertFalse(texts(joined).contains("Hikers"));
        // Tapping the joined row must carry the server's group id into the detail fragment,
        // compared with the id that group returned.
        click(row(joined.findViewById(R.id.groups_Recycler), "Climbers"));
        GroupDetailFragment detail = (GroupDetailFragment) top();
        assertEquals(climbers, detail.groupId);
        assertTrue(texts(detail.getView()).contains("Climbers"));
    }

    @Test
    public void createdGroupIsOnTheServerInTheListAndWithEachMember() throws Exception {
        // ann is signed in last and is the creator. bob and cy follow her, so both are offered in
        // the member picker.
        start("bob", "cy", "ann");
        follow("bob", "ann");
        follow("cy", "ann");
        View list = openGroups(true);
        click(list.findViewById(R.id.create_grp));
        Dialog create = ShadowDialog.getLatestDialog();
        click(create.findViewById(R.id.done_txt));
        // Done with no name must be refused with the name toast and leave the dialog open. The
        // same dialog is then filled in below.
        assertEquals(string(R.string.str_toast_enter_group_name), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.grp_name_ed)).setText("Hikers");
        click(create.findViewById(R.id.add_memb));
        Dialog picker = ShadowDialog.getLatestDialog();
        View bobRow = row(picker.findViewById(R.id.followers_Recycler), "bob Tester");
        assertTrue(texts(picker.getWindow().getDecorView()).contains("cy Tester"));
        // Only bob is checked. cy stays unchecked, and the later checks rely on that.
        click(bobRow.findViewById(R.id.check));
        click(picker.findViewById(R.id.done_txt));
        assertEquals(2, ((RecyclerView) create.findViewById(R.id.selected_Recycler)).getAdapter().getItemCount());
        click(create.findViewById(R.id.done_txt));
        assertFalse(create.isShowing());
        // This is the only group on the server at this point, so the first value of the groups map
        // is the one just made.
        Backend.Group made = backend().groups.values().iterator().next();
        assertEquals("Hikers", made.name);
        assertEquals(id("ann"), made.ownerId);
        // The members hold only bob. The owner ann is kept apart in ownerId, and cy, shown but
        // never checked, is left out.
        assertEquals(List.of(id("bob")), new ArrayList<>(made.members));
        assertTrue(texts(list).contains("Hikers"));
        // cy was not added, so he gets no notification. bob's side is checked through the app
        // below.
        assertTrue(backend().notificationsOf(id("cy")).isEmpty());
        // bob sees the notification; tapping it opens his groups, where the new one is.
        signIn("bob");
        // signIn changes the session but not the home field, so the bottom bar of the same
        // launched activity is tapped.
        home.findViewById(R.id.bottomNotification).performClick();
        // The notifications list loads from the server after the tap, so more time passes before
        // the top fragment is read.
        host.settle(1500);
        View notes = top().getView();
        View note = row(notes.findViewById(R.id.recycler), "ann Tester added you to the group Hikers");
        click(note);
        assertTrue(top() instanceof GroupsFragment);
        assertTrue(texts(top().getView()).contains("Hikers"));
    }

    @Test
    public void detailShowsCreatorNameAndMembersAndAMemberRowOpensTheProfile() throws Exception {
        // bob and cy are added at creation, so the detail must show the creator ann and both
        // members without any picker step.
        start("bob", "cy", "ann");
        group("ann", "Hikers", "bob", "cy");
        View detail = openGroup(true, "Hikers");
        List<String> shown = texts(detail);
        // The shown texts go into the failure message, so a missing name reveals what was on
        // screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("Hikers", "ann", "bob", "cy")));
        // ann is the creator, so the add-members button shows. For a member it is hidden, as
        // aMemberSeesOnlyLeaveAndLeaves checks.
        assertTrue(detail.findViewById(R.id.add_memb).isShown());
        // A member row opens that member's profile, carrying cy's id into ProfileFragment.userId.
        click(row(detail.findViewById(R.id.grp_memb_Recycler), "cy"));
        assertTrue(top() instanceof ProfileFragment);
        assertEquals(id("cy"), ((ProfileFragment) top()).userId);
    }

    @Test
    public void creatorRenamesAddsMembersAndDeletes() throws Exception {
        start("bob", "cy", "ann");
        follow("bob", "ann");
        follow("cy", "ann");
        String gid = group("ann", "Hikers", "bob");
        View detail = openGroup(true, "Hikers");
        menu(detail, R.id.rename_linear);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_grp)).setText("");
        click(rename.findViewById(R.id.rename_ok));
        assertEquals(string(R.string.str_rename_group), ShadowToast.getTextOfLatestToast());
        assertEquals("Hikers", backend().groups.get(gid).name);
        ((EditText) rename.findViewById(R.id.rename_grp)).setText("Walkers");
        click(rename.findViewById(R.id.rename_ok));
        assertEquals("Walkers", backend().groups.get(gid).name);
        // A successful rename leaves the detail and returns to the groups list, so the detail is
        // reopened by row for the next steps.
        assertTrue(top() instanceof GroupsFragment);
        assertTrue(texts(top().getView()).contains("Walkers"));

        detail = openRow("Walkers");
        click(detail.findViewById(R.id.add_memb));
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView followers = picker.findViewById(R.id.followers_Recycler);
        // The picker opens with the current members already checked, so only cy is tapped. Done
        // then saves bob and cy in that order.
        assertTrue(((CheckBox) row(followers, "bob Tester").findViewById(R.id.check)).isChecked());
        click(row(followers, "cy Tester").findViewById(R.id.check));
        click(picker.findViewById(R.id.done_txt));
        assertEquals(List.of(id("bob"), id("cy")), new ArrayList<>(backend().groups.get(gid).members));
        // The open detail view updates in place with the new member, without being reopened.
        assertTrue(texts(detail).contains("cy"));

        // Delete asks first, and only btn_yes removes the group on the server and returns to the
        // list without it.
        menu(detail, R.id.delete_linear);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertFalse(backend().groups.containsKey(gid));
        assertTrue(top() instanceof GroupsFragment);
        assertFalse(texts(top().getView()).contains("Walkers"));
    }

    @Test
    public void aMemberSeesOnlyLeaveAndLeaves() throws Exception {
        // bob is signed in last and is only a member of ann's group, so he opens it from the
        // joined list.
        start("ann", "bob");
        String gid = group("ann", "Hikers", "bob");
        View detail = openGroup(false, "Hikers");
        assertFalse(detail.findViewById(R.id.add_memb).isShown());
        // A member gets neither add-members nor go-live, and the more menu below hides rename and
        // delete, leaving leave.
        assertFalse(detail.findViewById(R.id.goLiveToGroup).isShown());
        click(detail.findViewById(R.id.grp_more));
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertFalse(menu.findViewById(R.id.rename_linear).isShown());
        assertFalse(menu.findViewById(R.id.delete_linear).isShown());
        click(menu.findViewById(R.id.leave_linear));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        // Leaving empties the member set because bob was its only member. The group itself stays
        // on the server.
        assertTrue(backend().groups.get(gid).members.isEmpty());
        assertTrue(top() instanceof GroupsFragment);
        assertFalse(texts(top().getView()).contains("Hikers"));
    }

    @Test
    public void historyListsTheGroupsBroadcasts() throws Exception {
        start("bob", "ann");
        String gid = group("ann", "Hikers", "bob");
        // Only Summit carries the group's id. Kitchen does not, so the history must list Summit
        // and leave out Kitchen.
        api("ann", "broadcast/create", "broadcast_name", "Summit", "group_id", gid);
        api("ann", "broadcast/create", "broadcast_name", "Kitchen", "group_id", "");
        View detail = openGroup(true, "Hikers");
        menu(detail, R.id.history_linear);
        // The history list loads after the menu tap, so time passes beyond what click already
        // allows.
        host.settle(1000);
        assertTrue(top() instanceof BroadcastListFragment);
        List<String> shown = texts(top().getView());
        assertTrue(shown.toString(), shown.contains("Summit"));
        assertFalse(shown.contains("Kitchen"));
    }

    @Test
    public void goLiveOpensTheBroadcastScreenForTheGroup() throws Exception {
        start("bob", "ann");
        String gid = group("ann", "Hikers", "bob");
        View detail = openGroup(true, "Hikers");
        // With no permissions granted, the first tap shows the permission dialog instead of
        // leaving the detail.
        click(detail.findViewById(R.id.goLiveToGroup));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing() && ask.findViewById(R.id.txtAllowPermission) != null);
        ask.dismiss();
        // All six permissions are granted, so the second tap goes straight to the broadcast
        // screen.
        shadowOf(app()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO");
        click(detail.findViewById(R.id.goLiveToGroup));
        // host.current is the activity now in front. It must be set for a group audience, with
        // this group's id, and it must show the group's name.
        assertTrue(host.current() instanceof PreBroadcastActivity);
        PreBroadcastActivity live = (PreBroadcastActivity) host.current();
        assertEquals(AudienceType.toGroup, live.audience);
        assertEquals(gid, live.groupId);
        assertTrue(AppHost.visibleTexts(live).contains("Hikers"));
    }

    @Test
    public void theGroupListAndTheMemberPickerPageEachOnTheirOwn() throws Exception {
        // The twelve fans get the names fana through fanl, and ann comes last so she is signed in.
        // There are 11 groups and 12 followers, each more than a first page of 10.
        String[] users = new String[13];
        for (int i = 0; i < 12; i++) users[i] = "fan" + (char) ('a' + i);
        users[12] = "ann";
        start(users);
        for (int i = 0; i < 12; i++) follow(users[i], "ann");
        // These groups are made with no members, so String.join in group gets an empty list.
        for (int i = 0; i < 11; i++) group("ann", "Group" + i);
        View list = openGroups(true);
        RecyclerView groups = list.findViewById(R.id.groups_Recycler);
        // The first page holds 10 of the 11 groups.
        assertEquals(10, groups.getAdapter().getItemCount());
        // A failed next page must hide the bottom wheel again and add no rows.
        failing(true);
        scrollToEnd(groups);
        assertEquals(View.GONE, list.findViewById(R.id.progress_wheel_bottom).getVisibility());
        failing(false);
        // Scrolling back up and down again retries the same page, which now brings the eleventh
        // group.
        groups.scrollBy(0, -200);
        scrollToEnd(groups);
        assertEquals(11, groups.getAdapter().getItemCount());
        click(list.findViewById(R.id.create_grp));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.add_memb));
        RecyclerView followers = ShadowDialog.getLatestDialog().findViewById(R.id.followers_Recycler);
        // The picker pages on its own, apart from the groups list: 10 followers first, then all 12
        // after scrolling.
        assertEquals(10, followers.getAdapter().getItemCount());
        scrollToEnd(followers);
        assertEquals(12, followers.getAdapter().getItemCount());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.addmemb_popup_back));
        // A failed pull, with a scroll before its reply; then one that loads.
        SwipeRefreshLayout refresh = list.findViewById(R.id.list_refresh);
        failing(true);
        HomeTest.pull(refresh);
        // The scroll happens while the failing pull is still waiting. Once the reply arrives, the
        // spinner must still be stopped.
        groups.scrollBy(0, -100000);
        host.settle(1000);
        failing(false);
        assertFalse(refresh.isRefreshing());
        // A second pull with the server answering again must load without trouble.
        HomeTest.pull(refresh);
        host.settle(1000);
        // The detail's member picker pages again each time it opens, and after a failed page.
        View detail = openRow("Group0");
        for (int i = 0; i < 2; i++) {
            click(detail.findViewById(R.id.add_memb));
            RecyclerView picked = ShadowDialog.getLatestDialog().findViewById(R.id.followers_Recycler);
            // The second opening fails its first page request, so the scroll after it must retry.
            // Both rounds end with all 12 followers loaded.
            failing(i == 1);
            scrollToEnd(picked);
            failing(false);
            picked.scrollBy(0, -200);
            scrollToEnd(picked);
            assertEquals(12, picked.getAdapter().getItemCount());
            click(ShadowDialog.getLatestDialog().findViewById(R.id.addmemb_popup_back));
        }
    }

    // ---- helpers ----

    private void scrollToEnd(RecyclerView list) {
        // Scrolls far past the end so the end is reached whatever the row heights are, then lets
        // the next page's reply arrive.
        list.scrollBy(0, 100000);
        host.settle(1000);
    }

    private static android.app.Application app() {
        // The application Robolectric runs the test in. It is used for app strings and for
        // granting permissions.
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static String string(int res) {
        // Resolves an app string, so toasts are compared with the exact text the app shows.
        return app().getString(res);
    }

    /** Makes the users (the last one signed in) and launches the app to Home. */
    private void start(String... users) throws Exception {
        // A fresh host for each test. Every user goes through signIn, so the session picture is
        // set too, and the app launches only after the last sign-in.
        host = new AppHost();
        for (String user : users) signIn(user);
        home = host.launch();
    }

    /** As a sign-in does, the session also holds the user's picture. */
    private void signIn(String user) {
        // host.signIn returns the user's id, and the picture path is the MEDIA base plus
        // image/user/ plus that id.
        App.getPreferences().setProfileImage(Backend.MEDIA + "image/user/" + host.signIn(user));
    }

    /** While on, the server answers the lists that walk its users or groups with an HTTP 500. */
    private static void failing(boolean on) {
        // Holds the backend's monitor while the maps change, so the app's calls never see half a
        // change. Each on must be followed by an off, which removes the same key from both maps.
        synchronized (backend()) {
            if (on) {
                backend().users.put("", null);
                backend().groups.put("", null);
            } else {
                backend().users.remove("");
                backend().groups.remove("");
            }
        }
    }

    private static Backend backend() {
        // Every check on groups, users and follows reads this backend, the same one the app's
        // calls change.
        return StandIns.backend();
    }

    private static String id(String user) {
        // Turns a name into an id, so the user must already have been made by start before any
        // helper takes that name.
        return backend().userByName(user).id;
    }

    private static void follow(String follower, String followed) {
        synchronized (backend()) {
            // A follow is stored as the follower's id, then >, then the followed id. HomeTest
            // checks follows.contains with the same form.
            backend().follows.add(id(follower) + ">" + id(followed));
        }
    }

    private static Map<String, Object> api(String user, String endpoint, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", id(user));
        params.put("access_token", backend().token(id(user)));
        // keyValues is read as key, value pairs, so its length must be even; an odd length throws
        // on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        Map<String, Object> reply = backend().call(endpoint, params);
        // A reply without status true fails the test with the whole reply as the message.
        assertEquals(reply.toString(), true, reply.get("status"));
        return reply;
    }

    /** The owner makes a group with the members on the server; returns its id. */
    private static String group(String owner, String name, String... members) {
        List<String> ids = new ArrayList<>();
        for (String member : members) ids.add(id(member));
        // Member ids are joined with commas, for example bob and cy become bob's id, a comma, then
        // cy's id. The new id is read from the reply's group_id.
        return (String) api(owner, "broadcast/create_group", "group_name", name, "type", "users", "members", String.join(",", ids),
                "group_id", "").get("group_id");
    }

    /** Created groups: People → own profile → Groups. Joined groups: own profile → settings → Joined groups. */
    private View openGroups(boolean mine) {
        // Goes through People only when no profile is on top. A second call from an open profile
        // skips straight to the menu taps.
        if (!(top() instanceof ProfileFragment)) {
            home.findViewById(R.id.bottomPeople).performClick();
            host.settle(1000);
            click(top().getView().findViewById(R.id.people_icon));
        }
        if (mine) {
            click(top().getView().findViewById(R.id.groups_linear));
        } else {
            click(top().getView().findViewById(R.id.prof_menu));
            click(top().getView().findViewById(R.id.joined_grp));
        }
        // Both routes must end on GroupsFragment, so a wrong turn fails here rather than in a
        // later lookup.
        assertTrue(top() instanceof GroupsFragment);
        return top().getView();
    }

    private View openGroup(boolean mine, String name) {
        // The row must be on screen in the chosen list, since openRow finds it only among the rows
        // laid out.
        openGroups(mine);
        return openRow(name);
    }

    private View openRow(String name) {
        // Works on whatever groups list is on top, which is how tests reopen a group after
        // returning to the list.
        click(row(top().getView().findViewById(R.id.groups_Recycler), name));
        assertTrue(top() instanceof GroupDetailFragment);
        return top().getView();
    }

    private void menu(View detail, int item) {
        // The more button shows a dialog menu, and the item is looked up in that latest dialog.
        // Both taps settle.
        click(detail.findViewById(R.id.grp_more));
        click(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /** Taps the view, or in a row the first view that handles taps. */
    private void click(View view) {
        // Fails with the view's text form when no listener handled the tap, so a tap on a view
        // that does nothing cannot pass.
        assertTrue(String.valueOf(view), clickable(view).performClick());
        // A second passes after every tap, so screens and server replies have landed before the
        // next line looks.
        host.settle(1000);
    }

    private static View clickable(View view) {
        // Searches depth first. It returns the view when it has a listener or is not a group,
        // otherwise the first descendant with one, and otherwise the view itself. A row whose only
        // listener is on an inner checkbox yields that checkbox.
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) return view;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = clickable(((ViewGroup) view).getChildAt(i));
            if (inner.hasOnClickListeners()) return inner;
        }
        return view;
    }

    private Fragment top() {
        // The detail, lists and profiles all replace each other in this container, so this is the
        // screen now in front.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
    }

    /** The row of the list that shows the text. */
    private static View row(View list, String text) {
        // Looks only at rows laid out now, not at every adapter item. The text must be on screen,
        // and the error lists what was visible.
        RecyclerView recycler = (RecyclerView) list;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) return recycler.getChildAt(i);
        }
        throw new AssertionError(text + " not in " + texts(recycler));
    }

    private static List<String> texts(View view) {
        // Gathers the shown, non-blank TextView texts, trimmed, in depth-first order.
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view ends the walk for its whole subtree, which is why hidden menu items and
        // buttons add no text.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
