/*
 * Exercises the gift sheet in live broadcasts under Robolectric. Each test creates users and a
 * broadcast on the backend, lets a LivePeer publish into the room and signs in a viewer with a
 * coin balance. It then opens the sheet from the viewer or seat-host screen and drives the sheet's
 * views directly. Coin movements are checked both on the backend's user records and in
 * App.getPreferences(), and gift frames are read back from the peers. host() must run first in
 * every test because it fills the backend field that every helper uses.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.gift.ui.Gift;
import app.gift.ui.GiftBottomSheet;
import app.gift.ui.GiftUserFragment;
import app.types.CastType;
import app.wallet.WalletFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts in live broadcasts: the gift sheet on the viewer and seat-host screens, sending, receiving. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * Shared by all helpers and assigned only in host(), so user(), broadcast() and
     * signInWithCoins() hit a null field if called before it.
     */
    standin.Backend backend;

    /**
     * Builds the AppHost first and only then fetches StandIns.backend() into the field; every test
     * starts with this call.
     */
    AppHost host() throws Exception {
        AppHost host = new AppHost();
        backend = standin.StandIns.backend();
        return host;
    }

    /**
     * The same catalogue checks run twice: from a single-video viewer with 500 coins and from a
     * four-seat group host with 70, so the shown balance must follow each session.
     */
    @Test
    public void giftSheetOpensFromViewerAndSeatHostWithPagedCatalogueBalanceAndUnits() throws Exception {
        AppHost host = host();
        String pia = user("pia");
        String room = broadcast(pia, CastType.singleVideo);
        // The presenter peer is closed by try-with-resources before the seat-host half begins.
        try (LivePeer presenter = new LivePeer(pia, "pia")) {
            presenter.publish(host, room, "admin");
            signInWithCoins(host, "vic", 500);
            GiftBottomSheet sheet = openSheet(host, watch(host, room, pia, CastType.singleVideo));
            assertCatalogue(sheet, "500");
        }
        String sam = host.signIn("sam");
        // Only the session preference is set for sam, so the "70" asserted below is read from the
        // preference.
        App.getPreferences().setCoins(70);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        Activity seats = host.start(App.createLiveIntent(RuntimeEnvironment.getApplication(), broadcast(sam, CastType.groupVideo4Seats), sam, "sam", CastType.groupVideo4Seats, true));
        // Gives the seat screen 1.5 s of app time to come up before its gift icon is clicked.
        host.settle(1500);
        assertCatalogue(openSheet(host, seats), "70");
    }

    /**
     * Typing "st" must leave exactly one gift: of Rose, Heart, Star, Crown and Rocket only Star
     * contains those letters. Clearing the text brings all five back.
     */
    @Test
    public void searchFiltersTheGiftsAndClearingRestoresThem_OneGiftIsPickedAtATime() throws Exception {
        AppHost host = host();
        String pia = user("pia");
        String room = broadcast(pia, CastType.singleVideo);
        try (LivePeer presenter = new LivePeer(pia, "pia")) {
            presenter.publish(host, room, "admin");
            signInWithCoins(host, "vic", 500);
            GiftBottomSheet sheet = openSheet(host, watch(host, room, pia, CastType.singleVideo));
            sheet.views.searchButton.performClick();
            assertEquals(View.VISIBLE, sheet.views.searchEditText.getVisibility());
            sheet.views.searchEditText.setText("st");
            // Polls because the count is read from filteredItems, which may change only after the
            // text change is processed.
            until(host, () -> gifts(sheet) == 1);
            assertEquals(List.of("Star"), shownGifts(sheet));
            sheet.views.searchEditText.setText("");
            until(host, () -> gifts(sheet) == 5);
            assertEquals(List.of("Rose", "Heart", "Star", "Crown", "Rocket"), shownGifts(sheet));

            // Heart is clicked and then Crown; only Crown may remain selected, and the adapter's
            // selectedItem must follow the last click.
            cell(sheet, "Heart").performClick();
            host.settle(200);
            cell(sheet, "Crown").performClick();
            host.settle(200);
            assertEquals(List.of("Crown"), selectedGifts(sheet));
            assertEquals("Crown", sheet.views.gridAdapter.selectedItem.getName());
        }
    }

    /**
     * 10 × Star takes the balance from 600 to 100 and credits the presenter with 500, i.e. 50
     * coins a unit. The presenter then reopens its own screen and receives the same frame.
     */
    @Test
    public void sendToPresenterMovesCoinsAndThePresenterSeesTheGiftAndItsBalanceGrow() throws Exception {
        AppHost host = host();
        String pia = user("pia");
        String room = broadcast(pia, CastType.singleVideo);
        JSONObject giftFrame;
        try (LivePeer presenter = new LivePeer(pia, "pia")) {
            presenter.publish(host, room, "admin");
            String vic = signInWithCoins(host, "vic", 600);
            Activity viewer = watch(host, room, pia, CastType.singleVideo);
            GiftBottomSheet sheet = openSheet(host, viewer);
            cell(sheet, "Star").performClick();
            // Index 1 in the units list "1", "10", "99", "198", "999".
            sheet.views.unitSpinner.setSelection(1); // 10 units
            host.settle(300);
            sheet.views.sendButton.performClick();
            // Waits for both values to move, since the backend record and the local preference are
            // updated separately.
            until(host, () -> backend.users.get(vic).coins != 600 && App.getPreferences().getCoins() != 600);
            assertEquals(100, backend.users.get(vic).coins);
            assertEquals(500, backend.users.get(pia).receivedCoins);
            assertEquals(100, App.getPreferences().getCoins());
            giftFrame = presenter.take(host, "gift");
            assertEquals(pia, giftFrame.getString("receiverId"));
            assertEquals(10, giftFrame.getInt("count"));
            assertEquals("Star", giftFrame.getJSONObject("gift").getString("gift_name"));
            // A freshly opened sheet must show the new balance of 100, not the 600 it started
            // with.
            assertCatalogueBalance(openSheet(host, viewer), "100");
            // Finishing the viewer frees the host to run the presenter's screen next.
            viewer.finish();
        }
        // the presenter's own screen receives that frame
        host.signIn("pia");
        // Starts the presenter's local balance at 7: receiving the 10 × Star gift must raise it to
        // 7 + 500 = 507.
        App.getPreferences().setCoins(7);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        KurentoM2MPresenterActivity live = (KurentoM2MPresenterActivity) host.start(
                App.createLiveIntent(RuntimeEnvironment.getApplication(), room, pia, "pia", CastType.singleVideo, true));
        host.settle(1500);
        List<View> risen = new ArrayList<>();
        // Registered before the sender joins so any view the gift animation adds to giftLayout is
        // recorded.
        live.views.giftLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) { risen.add(child); }
            @Override public void onChildViewRemoved(View parent, View child) {}
        });
        try (LivePeer sender = new LivePeer(backend.userByName("vic").id, "vic")) {
            sender.join(room);
            host.settle(500);
            // Resends the gift object captured in the first half, so the frame carries exactly
            // what the app itself sent.
            sender.send("gift", "broadcastId", room, "receiverId", pia, "senderName", "vic", "gift", giftFrame.getJSONObject("gift"), "count", 10);
            // Polls at most 40 × 100 ms and stops as soon as a child view has been added.
            for (int t = 0; t < 40 && risen.isEmpty(); t++) host.settle(100);
        }
        assertEquals(507, App.getPreferences().getCoins());
        assertEquals("vic sent you 10 x Star", ShadowToast.getTextOfLatestToast());
        assertEquals("the gift rose in the animation layer", 1, risen.size());
    }

    /**
     * Heart at one unit with two receivers checked: each is credited 20 and the sender goes from
     * 100 to 100 − 2 × 20 = 60.
     */
    @Test
    public void sendToSeveralSeatsCreditsEachCheckedReceiver() throws Exception {
        AppHost host = host();
        String pia = user("pia"), gus = user("gus");
        String room = broadcast(pia, CastType.groupVideo4Seats);
        // Both peers publish, one as admin and one as guest, so the seat screen has two receivers
        // to list.
        try (LivePeer admin = new LivePeer(LivePeer.SEATS, pia, "pia"); LivePeer guest = new LivePeer(LivePeer.SEATS, gus, "gus")) {
            admin.publish(host, room, "admin");
            guest.publish(host, room, "guest");
            String vic = signInWithCoins(host, "vic", 100);
            GiftBottomSheet sheet = openSheet(host, watch(host, room, pia, CastType.groupVideo4Seats));
            // In a seat broadcast the button reads Next, and its click opens GiftUserFragment in
            // layoutUserListContainer instead of sending.
            assertEquals("Next", sheet.views.sendButton.getText().toString());
            cell(sheet, "Heart").performClick();
            sheet.views.sendButton.performClick();
            host.settle(500);
            GiftUserFragment users = (GiftUserFragment) sheet.getChildFragmentManager().findFragmentById(R.id.layoutUserListContainer);
            // With no receiver checked, the click only shows a toast and moves no coins.
            users.views.sendButton.performClick(); // none checked yet
            assertEquals("Select a broadcaster", ShadowToast.getTextOfLatestToast());
            assertEquals(2, users.views.recycler.getChildCount());
            // Clicks both rows so both broadcasters are checked.
            for (int i = 0; i < 2; i++) users.views.recycler.getChildAt(i).performClick();
            host.settle(200);
            users.views.sendButton.performClick();
            until(host, () -> backend.users.get(vic).coins != 100);
            assertEquals(60, backend.users.get(vic).coins);
            assertEquals(20, backend.users.get(pia).receivedCoins);
            assertEquals(20, backend.users.get(gus).receivedCoins);
            // Each peer receives its own gift frame, with its own id as receiverId.
            assertEquals(gus, guest.take(host, "gift").getString("receiverId"));
            assertEquals(pia, admin.take(host, "gift").getString("receiverId"));
        }
    }

    /**
     * 15 coins cannot pay for a Heart (20). The dialog's positive button must finish the viewer
     * without deducting anything, and Home must then show WalletFragment.
     */
    @Test
    public void notEnoughCoinsOffersThePurchaseWhichOpensTheWallet() throws Exception {
        AppHost host = host();
        String pia = user("pia");
        String room = broadcast(pia, CastType.singleVideo);
        try (LivePeer presenter = new LivePeer(pia, "pia")) {
            presenter.publish(host, room, "admin");
            String vic = signInWithCoins(host, "vic", 15);
            // Home is launched before the viewer so it is already running when the purchase button
            // sends the user back to it.
            HomeActivity home = (HomeActivity) host.launch();
            Activity viewer = watch(host, room, pia, CastType.singleVideo);
            GiftBottomSheet sheet = openSheet(host, viewer);
            cell(sheet, "Heart").performClick();
            sheet.views.sendButton.performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("You don't have enough coins", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.settle(500);
            assertTrue(viewer.isFinishing());
            assertEquals(15, backend.users.get(vic).coins);
            // Pausing and resuming Home's controller stands for the user returning to it; the
            // wallet is expected to be shown once Home resumes.
            for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.started) {
                if (c.get() == home) c.pause().resume();
            }
            host.settle(500);
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer) instanceof WalletFragment);
        }
    }

    // ---- helpers ----

    String user(String name) {
        // Creates a backend user whose name serves as login, first name and mail prefix, and
        // returns the new id.
        return backend.createUser(name, "secret1", name, "Tester", name + "@mail.example");
    }

    /** A broadcast started on the backend by that user (as PreBroadcastActivity's request does). */
    String broadcast(String userId, CastType type) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", userId);
        p.put("access_token", backend.token(userId));
        p.put("presenter_type", type.value);
        return (String) backend.call("broadcast/create", p).get("broadcast_id");
    }

    /** Signs in with a coin balance on the server and in the session (as the sign-in stores it). */
    String signInWithCoins(AppHost host, String name, int coins) {
        String id = host.signIn(name);
        backend.users.get(id).coins = coins;
        App.getPreferences().setCoins(coins);
        return id;
    }

    Activity watch(AppHost host, String room, String presenterId, CastType type) {
        // The presenter's display name is always "pia", whatever presenterId is passed; 1.5 s lets
        // the playback screen connect.
        Activity viewer = host.start(App.createPlaybackIntent(RuntimeEnvironment.getApplication(), room, presenterId, "pia", "0", type));
        host.settle(1500);
        return viewer;
    }

    /**
     * Clicks giftIcon, then polls the activity's fragments for a visible GiftBottomSheet that
     * already holds at least one gift. The one-slot array lets the lambda store what it finds.
     */
    GiftBottomSheet openSheet(AppHost host, Activity screen) {
        screen.findViewById(R.id.giftIcon).performClick();
        GiftBottomSheet[] sheet = new GiftBottomSheet[1];
        until(host, () -> {
            for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                if (f instanceof GiftBottomSheet && f.isVisible()) sheet[0] = (GiftBottomSheet) f;
            }
            return sheet[0] != null && gifts(sheet[0]) > 0;
        });
        assertNotNull("gift sheet shown", sheet[0]);
        // Extra settle time so the grid lays out its cells before cell() looks for them.
        host.settle(300);
        return sheet[0];
    }

    /** Lets the app run until done (a reply arrived), at most 10 s of app time. */
    static void until(AppHost host, java.util.function.BooleanSupplier done) {
        // Never fails by itself: after 100 rounds it simply returns, and the caller's asserts
        // report the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) host.settle(100);
    }

    static int gifts(GiftBottomSheet sheet) {
        int n = 0;
        // The adapter pads its list with nulls (eight items for five gifts), so only non-null
        // entries are counted.
        for (Gift g : sheet.views.gridAdapter.filteredItems) if (g != null) n++;
        return n;
    }

    void assertCatalogue(GiftBottomSheet sheet, String balance) {
        assertEquals(List.of("Rose", "Heart", "Star", "Crown", "Rocket"), shownGifts(sheet));
        assertEquals(8, sheet.views.gridAdapter.getItemCount()); // one page of 2 × 4, padded
        // Two spans per row, matching the 2 × 4 page.
        assertEquals(2, ((androidx.recyclerview.widget.GridLayoutManager) sheet.views.recycler.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, sheet.views.pageIndicator.getVisibility());
        assertCatalogueBalance(sheet, balance);
        List<String> units = new ArrayList<>();
        for (int i = 0; i < sheet.views.unitSpinner.getCount(); i++) units.add((String) sheet.views.unitSpinner.getItemAtPosition(i));
        assertEquals(List.of("1", "10", "99", "198", "999"), units);
    }

    void assertCatalogueBalance(GiftBottomSheet sheet, String balance) {
        assertEquals(balance, sheet.views.availCoinsText.getText().toString());
    }

    /** Names on the gift cells shown, in the server's order. */
    static List<String> shownGifts(GiftBottomSheet sheet) {
        List<String> names = new ArrayList<>();
        for (Gift g : sheet.views.gridAdapter.filteredItems) if (g != null) names.add(g.getName());
        // Sorting by the fixed order makes the result independent of the adapter's order; a name
        // missing from that list gets −1 and sorts first.
        names.sort((a, b) -> Integer.compare(order(a), order(b)));
        for (int i = 0; i < sheet.views.recycler.getChildCount(); i++) {
            View cellContent = sheet.views.recycler.getChildAt(i).findViewById(R.id.layoutContent);
            TextView name = sheet.views.recycler.getChildAt(i).findViewById(R.id.txtGiftName);
            // Every cell whose content is visible must show one of the filtered names; cells with
            // hidden content are padding.
            if (cellContent.getVisibility() == View.VISIBLE) assertTrue(name.getText() + " bound", names.contains(name.getText().toString()));
        }
        return names;
    }

    static int order(String name) {
        return List.of("Rose", "Heart", "Star", "Crown", "Rocket").indexOf(name);
    }

    static List<String> selectedGifts(GiftBottomSheet sheet) {
        List<String> names = new ArrayList<>();
        // Reads items rather than filteredItems, so a selection hidden by a search is still
        // reported.
        for (Gift g : sheet.views.gridAdapter.items) if (g != null && g.isSelected()) names.add(g.getName());
        return names;
    }

    /**
     * Searches only the recycler's attached children, so the gift must be on the laid-out page;
     * otherwise it throws and reports how many cells there were.
     */
    static View cell(GiftBottomSheet sheet, String name) {
        RecyclerView grid = sheet.views.recycler;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = grid.getChildAt(i).findViewById(R.id.txtGiftName);
            if (name.equals(text.getText().toString())) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + name + " among " + grid.getChildCount());
    }
}
