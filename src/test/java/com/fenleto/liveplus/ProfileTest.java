/*
 * Exercises the profile area reached through the People tab: own and other profiles, follower,
 * following, block, request and group lists, account editing, settings, language and logout. Each
 * test calls start to sign in on a fresh AppHost and seed session flags, writes users, follows,
 * blocks and broadcasts straight into the shared Backend, then calls open to launch the app.
 * Follows, blocks and requests are stored as "a>b" strings meaning a acts on b, so assertions can
 * check the backend and the screen side by side. Navigation works on the fragment in
 * mainMenuContainer through top, tap, back and row, while settle and until give asynchronous
 * replies time to arrive.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.profile.*;
import app.types.Language;
import app.util.AppPreferences;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIns;

/** Issue 7: own and other profiles, their lists, blocked users, follow requests and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Created fresh by start in each test.
     */
    private AppHost host;
    /**
     * The one backend instance from StandIns, read and changed directly by the tests.
     */
    private Backend backend;
    /**
     * The signed-in user's id, returned by signIn.
     */
    private String me;

    @Test
    public void ownProfileShowsServerDataRefreshesAndPagesRecentBroadcasts() throws Exception {
        start("olivia");
        String fan = user("fan", false);
        backend.follows.add(fan + ">" + me);
        broadcast(me, "First cast");
        broadcast(me, "Second cast");
        // The group has the follower as its member, which the profile counts in grp_cnt.
        backend.call("broadcast/create_group", params(me, "group_name", "Walkers", "type", "users", "members", fan, "group_id", ""));
        open();
        ProfileFragment profile = ownProfile();
        // Waits until the avatar is no longer the placeholder drawable, which means the server's
        // profile data has been applied.
        until(() -> icon(R.id.imguser) != R.drawable.ic_avatar);
        assertEquals("olivia Tester", text(R.id.prof_name));
        assertEquals("olivia@mail.example", text(R.id.prof_nameid));
        assertEquals("2", text(R.id.broad_cnt));
        assertEquals("1", text(R.id.follower_cnt));
        assertEquals("0", text(R.id.following_cnt));
        assertEquals("1", text(R.id.grp_cnt));
        // The two broadcasts become two pages in the image pager, which the arrows step through.
        assertEquals(2, profile.views.imagePager.getAdapter().getCount());
        tap(R.id.next_arrow);
        assertEquals(1, profile.views.imagePager.getCurrentItem());
        tap(R.id.prev_arrow);
        assertEquals(0, profile.views.imagePager.getCurrentItem());

        // The second follower is added after the profile has loaded, so it shows up only after the
        // pull refresh.
        backend.follows.add(user("fan2", false) + ">" + me);
        pull(profile.views.swipeRefresh);
        assertEquals("2", text(R.id.follower_cnt));
        assertFalse(profile.views.swipeRefresh.isRefreshing());
    }

    @Test
    public void anotherProfileFollowsUnfollowsRequestsBlocksAndUnblocks() throws Exception {
        start("paul");
        // The second user is private, so following them makes a request instead of a follow.
        String rita = user("rita", false), sam = user("sam", true);
        open();
        otherProfile("rita");
        assertEquals(R.drawable.ic_follow, icon(R.id.follow_unfollow));
        tap(R.id.follow_unfollow);
        // Each tap toggles the follow on the backend, and the icon and the other user's follower
        // count follow it.
        assertTrue(backend.follows.contains(me + ">" + rita));
        assertEquals(R.drawable.ic_unfollow, icon(R.id.follow_unfollow));
        assertEquals("1", text(R.id.follower_cnt));
        tap(R.id.follow_unfollow);
        assertFalse(backend.follows.contains(me + ">" + rita));
        assertEquals(R.drawable.ic_follow, icon(R.id.follow_unfollow));
        assertEquals("0", text(R.id.follower_cnt));

        // Following again before blocking shows that the block also removes the follow.
        tap(R.id.follow_unfollow);
        tap(R.id.prof_menu);
        assertEquals("Block", text(R.id.block_txt));
        tap(R.id.block_linear);
        assertTrue(backend.blocks.contains(me + ">" + rita));
        assertFalse(backend.follows.contains(me + ">" + rita));
        assertEquals("Unblock", text(R.id.block_txt));
        // After a refresh while blocked, the follower count is 0 and the follow button is hidden.
        pull(((ProfileFragment) top()).views.swipeRefresh);
        assertEquals("0", text(R.id.follower_cnt));
        assertEquals(View.GONE, view(R.id.follow_unfollow).getVisibility());
        tap(R.id.prof_menu);
        tap(R.id.block_linear);
        assertFalse(backend.blocks.contains(me + ">" + rita));
        assertEquals("Block", text(R.id.block_txt));

        tap(R.id.prof_back);
        otherProfile("sam");
        tap(R.id.follow_unfollow);
        // For the private user only a request is stored, and the button shows the request icon.
        assertTrue(backend.requests.containsKey(me + ">" + sam));
        assertFalse(backend.follows.contains(me + ">" + sam));
        assertEquals(R.drawable.ic_request, icon(R.id.follow_unfollow));
        assertEquals("0", text(R.id.follower_cnt));
        // When the other user blocks back, refreshing their profile shows the unavailable toast.
        backend.blocks.add(sam + ">" + me);
        pull(((ProfileFragment) top()).views.swipeRefresh);
        assertEquals("This profile is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileTabsListBroadcastsFollowersFollowingAndGroups() throws Exception {
        start("quinn");
        String rita = user("rita", false), sam = user("sam", false);
        backend.follows.add(rita + ">" + me);
        backend.follows.add(me + ">" + sam);
        backend.follows.add(rita + ">" + sam);
        String cast = broadcast(me, "Quinn live");
        backend.call("broadcast/create_group", params(me, "group_name", "Climbers", "type", "users", "members", sam, "group_id", ""));
        open();
        ownProfile();

        tap(R.id.followers_linear);
        assertTrue(top() instanceof FollowersFragment);
        View row = row("rita Tester");
        row.findViewById(R.id.follow_unfollow).performClick();
        host.settle(1500);
        assertTrue(backend.follows.contains(me + ">" + rita));
        // The row is looked up again after the reply, in case the list has rebound its views.
        assertEquals(R.drawable.ic_unfollow, shadowOf(((ImageView) row("rita Tester").findViewById(R.id.follow_unfollow)).getDrawable()).getCreatedFromResId());
        row("rita Tester").performClick();
        host.settle(1500);
        assertEquals(rita, ((ProfileFragment) top()).userId);
        tap(R.id.following_linear);
        assertNotNull(row("sam Tester"));
        // Three pops step back from the other user's following list and profile to my followers
        // list, then to my profile.
        back();
        back();
        back();

        tap(R.id.following_linear);
        assertTrue(top() instanceof FollowingListFragment);
        row("sam Tester").findViewById(R.id.follow_unfollow).performClick();
        host.settle(1500);
        assertFalse(backend.follows.contains(me + ">" + sam));
        back();

        tap(R.id.broadcast_linear);
        assertTrue(top() instanceof BroadcastListFragment);
        row("Quinn live").performClick();
        // The broadcast row starts an activity whose extras carry the broadcast id.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains(cast));
        back();

        tap(R.id.groups_linear);
        assertNotNull(row("Climbers"));
    }

    @Test
    public void blockedUsersAreListedAndUnblockRemovesRowAndBlock() throws Exception {
        start("rose");
        String rita = user("rita", false), sam = user("sam", false);
        backend.blocks.add(me + ">" + rita);
        backend.blocks.add(me + ">" + sam);
        open();
        menu();
        tap(R.id.blocked);
        assertTrue(top() instanceof BlockListFragment);
        assertNotNull(row("sam Tester"));
        row("rita Tester").findViewById(R.id.unblock_txt).performClick();
        host.settle(1500);
        assertFalse(backend.blocks.contains(me + ">" + rita));
        assertTrue(backend.blocks.contains(me + ">" + sam));
        // Exactly one row remains after unblocking the other user.
        assertEquals(1, ((RecyclerView) view(R.id.block_Recycler)).getAdapter().getItemCount());
    }

    @Test
    public void twoQuickUnblocksEachRemoveTheirOwnRow() throws Exception {
        start("rose");
        String rita = user("rita", false), sam = user("sam", false), tom = user("tom", false);
        for (String blocked : new String[] {rita, sam, tom}) backend.blocks.add(me + ">" + blocked);
        open();
        menu();
        tap(R.id.blocked);
        row("rita Tester").findViewById(R.id.unblock_txt).performClick();
        Thread.sleep(2000); // rita's reply is back, not yet handed to the screen, when sam's row is tapped
        row("sam Tester").findViewById(R.id.unblock_txt).performClick();
        host.settle(2000);
        // The string form of the whole block set must hold only the third user: each quick tap
        // removed its own user and no other.
        assertEquals("[" + me + ">" + tom + "]", backend.blocks.toString());
        assertEquals(1, ((RecyclerView) view(R.id.block_Recycler)).getAdapter().getItemCount());
        assertNotNull(row("tom Tester"));
    }

    @Test
    public void blockedAndFollowingListsPageOnAfterAFailedPageAndSurviveAFailedRefresh() throws Exception {
        start("rhea");
        // Eleven blocks and eleven follows, one more than the first page of 10 the helper expects.
        for (int i = 0; i < 11; i++) {
            backend.blocks.add(me + ">" + user("b" + i, false));
            backend.follows.add(me + ">" + user("f" + i, false));
        }
        open();
        menu();
        tap(R.id.blocked);
        pagesOnAfterAFailureAndSurvivesARefresh();
        // Two pops lead from the block list through the settings menu back to my profile, where
        // the following tab is opened.
        back();
        back();
        tap(R.id.following_linear);
        pagesOnAfterAFailureAndSurvivesARefresh();
    }

    /** On the shown list (10 of 11 rows): a failed next page, then a failed pull with a scroll before its reply. */
    private void pagesOnAfterAFailureAndSurvivesARefresh() throws Exception {
        // Both the block list and the following list use these same view ids, so one helper serves
        // both.
        RecyclerView list = (RecyclerView) view(R.id.block_Recycler);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view(R.id.list_refresh);
        assertEquals(10, list.getAdapter().getItemCount());
        failing(true);
        // Scrolling to the end asks for the next page; while it fails, the bottom spinner must end
        // hidden.
        list.scrollBy(0, 100000);
        host.settle(1500);
        assertEquals(View.GONE, view(R.id.progress_wheel_bottom).getVisibility());
        failing(false);
        // Scrolling up and down again asks for the page once more, which now succeeds and brings
        // the 11th row.
        list.scrollBy(0, -200);
        list.scrollBy(0, 100000);
        host.settle(1500);
        assertEquals(11, list.getAdapter().getItemCount());
        failing(true);
        HomeTest.pull(refresh); // no settling: the scroll comes before the reply
        list.scrollBy(0, -100000);
        host.settle(1500);
        failing(false);
        // The failed refresh must still end its spinner.
        assertFalse(refresh.isRefreshing());
    }

    /** While on, the server answers the lists that walk its users with an HTTP 500. */
    private void failing(boolean on) {
        // Holds the backend's monitor while changing its user map, so the change cannot interleave
        // with other code that locks the backend.
        synchronized (backend) {
            if (on) backend.users.put("", null);
            else backend.users.remove("");
        }
    }

    @Test
    public void followRequestsAcceptMakesFollowerAndDeclineDrops() throws Exception {
        start("sara");
        backend.users.get(me).isPrivate = true;
        String rita = user("rita", false), tom = user("tom", false);
        backend.call("user/follow_unfollow_block", params(rita, "type", "1", "member_id", me));
        backend.call("user/follow_unfollow_block", params(tom, "type", "1", "member_id", me));
        open();
        menu();
        tap(R.id.follow_req);
        assertTrue(top() instanceof FollowRequestFragment);
        // A request row shows only the requester's first name.
        row("rita").findViewById(R.id.accept_txt).performClick();
        host.settle(1500);
        row("tom").findViewById(R.id.decline_txt).performClick();
        host.settle(1500);
        assertTrue(backend.follows.contains(rita + ">" + me));
        assertFalse(backend.follows.contains(tom + ">" + me));
        // Accepting and declining both clear the request; only the accepted one becomes a follow.
        assertTrue(backend.requests.isEmpty());
        assertEquals(0, ((RecyclerView) view(R.id.block_Recycler)).getAdapter().getItemCount());
    }

    @Test
    public void editProfileSavesFieldsAndAvatarsFromCameraAndGallery() throws Exception {
        start("tina");
        AppPreferences session = App.getPreferences();
        // Session fields prefill the edit form, and the stored country code is shown as the
        // country's name.
        session.setFirstName("tina");
        session.setLastName("Tester");
        session.setCountry("DE");
        session.setState("Berlin");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        open();
        ownProfile();
        tap(R.id.icon_edit);
        assertTrue(top() instanceof EditProfileFragment);
        assertEquals("tina", text(R.id.firstname));
        assertEquals("Berlin", text(R.id.state));
        assertEquals("Germany", text(R.id.country));
        ((EditText) view(R.id.firstname)).setText("");
        tap(R.id.update_txt);
        assertEquals(string(R.string.str_toast_enter_first_name), ShadowToast.getTextOfLatestToast());
        assertEquals("tina", backend.users.get(me).firstName);
        ((EditText) view(R.id.firstname)).setText("Tine");

        Fragment edit = top();
        ImageUploadListener failed = new ImageUploadListener((EditProfileFragment) edit); // an upload that fails ends its wait
        failed.onStart();
        failed.onFailure(0, null, "", new java.io.IOException("offline"));
        // A failed upload must clear the uploading flag and hide the progress layout.
        assertFalse(((EditProfileFragment) edit).uploading);
        assertEquals(View.GONE, ((EditProfileFragment) edit).holder.progressLayout.getVisibility());
        tap(R.id.camera_rela);
        // Entry 0 of the source dialog is the camera: its capture intent is recorded in
        // host.external.
        choose(0);
        Intent capture = host.external.get(host.external.size() - 1);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Writes the file the capture reads from before the result comes back, as a camera app
        // would.
        picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tmp_avatar.jpg"), Color.BLUE);
        // The camera result carries no data Intent; the picture is read from the file.
        shadowOf(host.current()).receiveResult(capture, Activity.RESULT_OK, null);
        crop();
        // After the crop, the upload and save finish on other threads, and then the edit screen is
        // removed.
        until(() -> !edit.isAdded());
        Backend.User saved = backend.users.get(me);
        assertEquals("Tine", saved.firstName);
        // Name and avatar are saved to the backend and to the session, and the profile header
        // shows the new name.
        assertTrue(saved.profilePic, saved.profilePic.startsWith("https://stream.example/lumen/public/image/upload/"));
        assertEquals("Tine", session.getFirstName());
        assertEquals(saved.profilePic, session.getProfileImage());
        assertEquals("Tine Tester", text(R.id.prof_name));

        tap(R.id.icon_edit);
        Fragment again = top();
        tap(R.id.camera_rela);
        // Entry 1 is the gallery, opened through a chooser.
        choose(1);
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        picture(chosen, Color.RED);
        android.media.ExifInterface exif = new android.media.ExifInterface(chosen.getPath()); // taken upside down
        exif.setAttribute(android.media.ExifInterface.TAG_ORIENTATION, String.valueOf(android.media.ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        String first = saved.profilePic;
        shadowOf(host.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        crop();
        until(() -> !again.isAdded());
        // The second upload must replace the first avatar address.
        assertFalse(first.equals(saved.profilePic));
        assertEquals(saved.profilePic, session.getProfileImage());
    }

    @Test
    public void changePasswordChecksFieldsAndStoresTheNewToken() throws Exception {
        start("uma");
        open();
        menu();
        tap(R.id.chg_pass);
        assertTrue(top() instanceof ChangePasswordFragment);
        // Checks run in order of the toasts: too short, then mismatch, then a wrong old password.
        submitPassword("secret1", "abc", "abc");
        assertEquals(string(R.string.str_toast_minimum_pass), ShadowToast.getTextOfLatestToast());
        submitPassword("secret1", "newpass", "newpasx");
        assertEquals(string(R.string.str_toast_did_not_match), ShadowToast.getTextOfLatestToast());
        submitPassword("wrong1", "newpass", "newpass");
        assertEquals("Old password is wrong", ShadowToast.getTextOfLatestToast());
        submitPassword("secret1", "newpass", "newpass");
        // A successful change stores the backend's new token in the session.
        assertEquals(backend.token(me), App.getPreferences().getAccessToken());
        // Only the new password signs in afterwards.
        assertEquals(false, backend.call("user/login", params(null, "username", "uma", "password", "secret1")).get("status"));
        assertEquals(true, backend.call("user/login", params(null, "username", "uma", "password", "newpass")).get("status"));

        back();
        back();
        // With the Facebook login flag set, the change password row is hidden when the menu opens.
        App.getPreferences().setFbLogin("yes");
        tap(R.id.prof_menu);
        assertEquals(View.GONE, view(R.id.chg_pass).getVisibility());
    }

    @Test
    public void settingsTogglesAreSavedAndAFailedSaveReverts() throws Exception {
        start("vera");
        open();
        menu();
        tap(R.id.update_set);
        // Each toggle is saved to the backend at once, and the private flag to the session as
        // well.
        tap(R.id.private_toggle);
        assertTrue(backend.users.get(me).isPrivate);
        assertTrue(App.getPreferences().getIsPrivate());
        tap(R.id.grpinvite_toggle);
        assertFalse(backend.users.get(me).autoInvite);

        // A token the backend rejects makes the next save fail: the toggle flips back to checked,
        // the backend stays unchanged and a toast explains.
        backend.users.get(me).token = "expired";
        android.widget.ToggleButton notify = (android.widget.ToggleButton) view(R.id.notify_toggle);
        assertTrue(notify.isChecked());
        tap(R.id.notify_toggle);
        assertTrue(notify.isChecked());
        assertTrue(backend.users.get(me).isNotify);
        assertEquals("Invalid access token, please sign in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageIsStoredTheAppRestartsInItAndRequestsCarryItsCode() throws Exception {
        // Switching language changes the JVM default locale, so the old one is restored in
        // finally.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            start("wes");
            open();
            menu();
            tap(R.id.layoutLanguage);
            Activity before = host.current();
            view(R.id.rdoFrench).performClick();
            host.settle(300);
            ShadowDialog.getLatestDialog().onBackPressed(); // closed without an answer: nothing changes
            host.settle(300);
            // English stays selected after the dialog is dismissed.
            assertTrue(((android.widget.RadioButton) view(R.id.rdoEnglish)).isChecked());
            view(R.id.rdoGerman).performClick();
            host.settle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
            // settle returns the then-current activity, the restarted home screen.
            Activity after = host.settle(3000);
            assertEquals(Language.german, App.getPreferences().getLanguage());
            assertTrue(before.isFinishing());
            assertTrue(after instanceof HomeActivity && after != before);
            assertEquals("de", after.getResources().getConfiguration().locale.getLanguage());
            after.findViewById(R.id.bottomPeople).performClick();
            host.settle(1500);
            // lastParams keeps each endpoint's latest parameters; the people list request carries
            // the language code.
            assertEquals("de", backend.lastParams.get("user/user_list").get("language"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void profileSheetShowsTheSummarysNameBeforeTheProfileArrives() throws Exception {
        start("yara");
        String rita = user("rita", false);
        open();
        app.model.UserSummary summary = new app.model.UserSummary();
        summary.userId = rita;
        summary.name = "rita";
        summary.avatarUrl = app.util.Constants.imageUrl(rita);
        ProfileSheetFragment sheet = ProfileSheetFragment.newInstance(summary, app.role.UserRole.viewer, false);
        sheet.show(((FragmentActivity) host.current()).getSupportFragmentManager(), null);
        ((FragmentActivity) host.current()).getSupportFragmentManager().executePendingTransactions();
        assertEquals("rita", sheet.views.nameText.getText().toString());
    }

    @Test
    public void settingsMenuRowsOpenTheirScreensAndLogOutReturnsToLogin() throws Exception {
        start("xena");
        open();
        menu();
        // rows[i] must open screens[i]; each screen is popped before the next row is tapped.
        int[] rows = {R.id.edit_profile, R.id.chg_pass, R.id.update_set, R.id.follow_req, R.id.joined_grp, R.id.blocked,
                R.id.txtWallet, R.id.layoutLanguage};
        Class<?>[] screens = {EditProfileFragment.class, ChangePasswordFragment.class, SettingsFragment.class,
                FollowRequestFragment.class, GroupsFragment.class, BlockListFragment.class, app.wallet.WalletFragment.class,
                LanguageFragment.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            assertEquals(screens[i], top().getClass());
            back();
        }
        tap(R.id.terms);
        tap(R.id.helpCenter);
        java.util.List<String> pages = new java.util.ArrayList<>();
        // Terms and help open external pages, which are collected from ACTION_VIEW intents.
        for (Intent page : host.external) if (Intent.ACTION_VIEW.equals(page.getAction())) pages.add(page.getDataString());
        assertEquals(java.util.Arrays.asList("https://www.company.example/en/privacy-policy", "https://live.company.example/help/"), pages);

        tap(R.id.log_out);
        host.settle(1000);
        assertTrue(host.current() instanceof LoginActivity);
        // Logging out returns to login and clears the stored user id.
        assertEquals("", App.getPreferences().getUserId());
    }

    // ---- helpers ----

    private void start(String name) throws Exception {
        host = new AppHost();
        backend = StandIns.backend();
        me = host.signIn(name);
        AppPreferences session = App.getPreferences();
        // Seeds the flags the settings test relies on: notifications and auto-invite on, private
        // off.
        session.setProfileImage(Backend.MEDIA + "image/user/" + me);
        session.setIsNotify("1");
        session.setAutoInvite("1");
        session.setIsPrivate("0");
    }

    /** Launches the app (after the test has put its data on the server) and opens the People tab. */
    private void open() {
        // The app is launched after the data is seeded, so its first load already sees that data.
        host.launch();
        host.current().findViewById(R.id.bottomPeople).performClick();
        host.settle(1500);
    }

    private String user(String name, boolean isPrivate) {
        // Every user gets the password secret1 and the last name Tester, so their rows read
        // "<name> Tester".
        String id = backend.createUser(name, "secret1", name, "Tester", name + "@mail.example");
        backend.users.get(id).isPrivate = isPrivate;
        return id;
    }

    private Map<String, String> params(String userId, String... pairs) {
        Map<String, String> p = new HashMap<>();
        // A null userId sends no credentials, as for login.
        if (userId != null) {
            p.put("user_id", userId);
            p.put("access_token", backend.token(userId));
        }
        // Reads pairs as key, value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) p.put(pairs[i], pairs[i + 1]);
        return p;
    }

    private String broadcast(String author, String name) {
        String id = (String) backend.call("broadcast/create", params(author, "broadcast_name", name)).get("broadcast_id");
        // Marked ended right after creation, so it counts as a past broadcast of the author.
        backend.broadcasts.get(id).status = "ended";
        return id;
    }

    private ProfileFragment ownProfile() {
        host.current().findViewById(R.id.people_icon).performClick();
        host.settle(2000);
        return (ProfileFragment) top();
    }

    private void otherProfile(String name) {
        row(name + " Tester").performClick();
        host.settle(2000);
        assertTrue(top() instanceof ProfileFragment);
    }

    private void menu() {
        ownProfile();
        tap(R.id.prof_menu);
        assertTrue(top() instanceof UserSettingsFragment);
    }

    private void submitPassword(String old, String fresh, String confirm) {
        ((EditText) view(R.id.old_password)).setText(old);
        ((EditText) view(R.id.new_password)).setText(fresh);
        ((EditText) view(R.id.cnfrm_password)).setText(confirm);
        tap(R.id.submit_txt);
    }

    /**
     * Null when no fragment is in the container; the view helpers then throw.
     */
    private Fragment top() {
        return ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private void tap(int id) {
        view(id).performClick();
        host.settle(1500);
    }

    private void back() {
        ((FragmentActivity) host.current()).getSupportFragmentManager().popBackStack();
        host.settle(300);
    }

    /** The shown list row (of the top screen, else of the activity) that has a text view showing this text. */
    private View row(String shown) {
        // Falls back to the activity's decor view when the top fragment has no view.
        View root = top() != null && top().getView() != null ? top().getView() : host.current().getWindow().getDecorView();
        View found = find(root, shown);
        assertNotNull(shown + " in " + AppHost.visibleTexts(host.current()), found);
        return found;
    }

    private static View find(View view, String shown) {
        // Only shown direct children of a RecyclerView can match; the search is depth-first and
        // the first match wins.
        if (view.getParent() instanceof RecyclerView && view.isShown() && has(view, shown)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean has(View view, String shown) {
        // Matches the exact text of any TextView in the subtree.
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (has(((ViewGroup) view).getChildAt(i), shown)) return true;
        }
        return false;
    }

    /** A pull on the list, as the gesture ends: the layout shows its spinner and calls its listener. */
    private void pull(SwipeRefreshLayout layout) throws Exception {
        // setRefreshing(true) does not call the listener, so the private mListener field is read
        // by reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        host.settle(2000);
    }

    /** A plain picture file, as the camera app or the gallery leaves it. */
    private static void picture(File file, int color) throws Exception {
        // A 40 × 30 image filled with one colour, always JPEG-encoded at quality 90, whatever the
        // file name says.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks an entry of the shown list dialog (the avatar source). */
    private void choose(int position) {
        ListView options = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item through its child view and position, so the dialog's item listener runs.
        options.performItemClick(options.getChildAt(position), position, position);
        host.settle(300);
    }

    /** Taps Crop on the crop dialog the picked picture opened. */
    private void crop() {
        // The settle lets the crop dialog open before its button is looked up.
        host.settle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.crop_button).performClick();
    }

    /** Lets time pass until the condition holds (uploads and replies arrive from other threads). */
    private void until(java.util.function.BooleanSupplier condition) {
        // Polls up to 40 × 500 ms (20 s), then asserts once more so a timeout fails the test.
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) host.settle(500);
        assertTrue(condition.getAsBoolean());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
