/*
 * Runs the app as a presenter or a viewer in Robolectric and drives it from the other side with
 * LivePeer clients, checking each effect in the app's views, in the Backend broadcast records and
 * in the frames the peers receive. Each test builds its own AppHost and signs its users in; goLive
 * from GoLiveTest yields the presenter activity on air. The app's replies are produced on its main
 * looper, so assertions follow take, waitUntil or settle calls that run it. The static helpers at
 * the end walk fragment lists and view trees to find shown dialogs, list rows and texts.
 */
package com.fenleto.liveplus;

import static com.fenleto.liveplus.GoLiveTest.goLive;
import static com.fenleto.liveplus.GoLiveTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.TimeoutError;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenleto.kurentowrapper.rtc.CallConfig;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tyrantgit.widget.HeartLayout;
import app.profile.BroadcastMoreSheet;
import app.profile.GuestRequesterDialog;
import app.profile.GuestToLiveDialog;
import app.profile.ProfileSheetFragment;
import app.types.CastType;
import standin.Backend;
import standin.StandIns;

/** A single-video broadcast on air: comments, likes, viewers, guests and the host's tools. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @Test
    public void commentsAreStoredRelayedAndShown() throws Exception {
        AppHost host = new AppHost();
        String vicId = host.signIn("vic");
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        try (LivePeer vic = new LivePeer(vicId, "vic")) {
            // Taking the joined reply first makes sure this peer is in the room before the app's
            // comment goes out, so the relay can reach it.
            vic.join(live.roomName).take(host, "joined");
            live.views.sendButton.performClick();
            // An empty input only shows a toast; the single stored comment checked below shows
            // that nothing was stored for it.
            assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
            live.views.commentInput.setText("hello all");
            live.views.sendButton.performClick();
            JSONObject relayed = vic.take(host, "comment");
            assertEquals("hello all", relayed.getString("text"));
            Backend.Broadcast stored = StandIns.backend().broadcasts.get(live.roomName);
            assertEquals(1, stored.comments.size());
            // Element 0 of a stored comment holds its id, which must equal the commentId relayed
            // to the room.
            assertEquals(stored.comments.get(0)[0], relayed.getString("commentId"));
            waitUntil(host, () -> texts(live.views.commentLine).contains("hello all"));
            // A comment from the peer, with its own id, must reach the app's comment line as well.
            vic.comment(live.roomName, "c9", "hi hana");
            waitUntil(host, () -> texts(live.views.commentLine).contains("hi hana"));
            assertEquals("", live.views.commentInput.getText().toString());
        }
    }

    @Test
    public void likesAreCountedAndShowHearts() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        try (LivePeer vic = new LivePeer("v1", "vic")) {
            vic.join(live.roomName).take(host, "joined");
            live.views.heartIcon.performClick();
            // The host's own heart tap is counted by the backend before the heart layout is
            // swapped.
            waitUntil(host, () -> StandIns.backend().broadcasts.get(live.roomName).likes == 1);
            int[] hearts = {0};
            // The replacement counts addHeart calls instead of drawing; it is put in after the
            // host's tap, so the count of 1 below comes only from the peer's like.
            live.views.heartLayout = new HeartLayout(live) {
                @Override public void addHeart(int color) {
                    hearts[0]++;
                }
            };
            vic.like(live.roomName);
            waitUntil(host, () -> hearts[0] == 1);
        }
    }

    @Test
    public void viewersStripFollowsViewersAndOpensTheirProfile() throws Exception {
        AppHost host = new AppHost();
        String vicId = host.signIn("vic");
        String uliId = host.signIn("uli");
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        try (LivePeer vic = new LivePeer(vicId, "vic"); LivePeer uli = new LivePeer(uliId, "uli")) {
            vic.join(live.roomName);
            uli.join(live.roomName);
            // Each join adds one row and each leave removes one; the count text follows the list
            // size.
            waitUntil(host, () -> live.viewersList.getAdapter().getItemCount() == 2);
            assertEquals("2", live.views.viewerCountText.getText().toString());
            uli.leave(live.roomName);
            waitUntil(host, () -> live.viewersList.getAdapter().getItemCount() == 1);
            assertEquals("1", live.views.viewerCountText.getText().toString());

            // The settle lets the list lay out its row so getChildAt(0) finds it; the only row
            // left belongs to the viewer who stayed.
            host.settle(500);
            live.viewersList.getChildAt(0).performClick();
            host.settle(500);
            ProfileSheetFragment sheet = (ProfileSheetFragment) dialogOf(live, ProfileSheetFragment.class);
            // The sheet fills in its user later, so that is waited for before its texts are read.
            waitUntil(host, () -> sheet.user != null);
            host.settle(200);
            String shown = String.join("|", texts(sheet.getDialog().getWindow().getDecorView()));
            assertTrue(shown, shown.contains("vic"));
            assertTrue(shown, sheet.views.followButton.isShown());
            // the host invites the viewer from the sheet
            sheet.views.guestLiveButton.performClick();
            // Taking the invite frame proves the sheet's button reached the invited viewer over
            // signaling.
            vic.take(host, "invite");
            // the viewers dialog lists them too
            app.live.ViewersDialog list = new app.live.ViewersDialog(live) {};
            list.viewers = new model.IndexedMap<>();
            core.UserItem item = new core.UserItem();
            item.userName = "vic";
            list.viewers.put(vicId, item);
            list.show();
            host.settle(300);
            assertTrue(texts(list.getWindow().getDecorView()).contains("vic"));
        }
    }

    @Test
    public void guestsRequestAreAcceptedDeclinedRemovedAndLimited() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        String room = live.roomName;
        try (LivePeer vic = new LivePeer("v1", "vic"); LivePeer uli = new LivePeer("u1", "uli")) {
            vic.join(room).joinRequest(room);
            uli.join(room).joinRequest(room);
            // The settle lets both joinRequest frames reach the app before the request list is
            // opened.
            host.settle(300);
            live.views.guestButton.performClick();
            host.settle(300);
            GuestRequesterDialog requests = (GuestRequesterDialog) dialogOf(live, GuestRequesterDialog.class);
            View root = requests.getDialog().getWindow().getDecorView();
            assertTrue(texts(root).contains("vic"));
            // button finds the row that shows the name and returns its accept or decline control;
            // the answer reaches the requester as a joinResponse.
            button(root, "vic", R.id.btnAccept).performClick();
            assertTrue(vic.take(host, "joinResponse").getBoolean("accepted"));
            host.settle(300);
            // texts skips views that are not shown, so this checks that the accepted requester's
            // row has gone from the list.
            assertFalse(texts(root).contains("vic"));
            button(root, "uli", R.id.btnDecline).performClick();
            assertFalse(uli.take(host, "joinResponse").getBoolean("accepted"));
            // the accepted viewer publishes as guest: its tile shows on the host
            String guestStream = vic.publish(host, room, "guest");
            waitUntil(host, () -> live.views.guestsLayout.getChildCount() == 1);
            // the host hangs up its tile: the guest's stream ends
            all(live.views.guestsLayout, R.id.imgHanUp)[0].performClick();
            JSONObject ended = vic.take(host, "streamState");
            assertEquals(guestStream, ended.getString("streamId"));
            waitUntil(host, () -> live.views.guestsLayout.getChildCount() == 0);
        }
        // three guests fill the single video's seats: a fourth is not accepted
        LivePeer[] guests = {new LivePeer("g1", "g1"), new LivePeer("g2", "g2"), new LivePeer("g3", "g3")};
        try (LivePeer late = new LivePeer("g4", "g4")) {
            for (LivePeer g : guests) g.publish(host, room, "guest");
            // Waits until four stream peers are present once the three guest streams are added.
            waitUntil(host, () -> live.streamPeers.size() == 4);
            late.join(room).joinRequest(room);
            host.settle(300);
            live.views.guestButton.performClick();
            host.settle(300);
            GuestRequesterDialog requests = (GuestRequesterDialog) dialogOf(live, GuestRequesterDialog.class);
            button(requests.getDialog().getWindow().getDecorView(), "g4", R.id.btnAccept).performClick();
            // Accepting while every seat is taken only shows this toast.
            assertEquals("All guest seats are taken", ShadowToast.getTextOfLatestToast());
            host.settle(500);
            // all also sees taken frames, so an empty list after the 500 ms settle shows that no
            // joinResponse reached the late requester.
            assertTrue(late.all("joinResponse").isEmpty());
            requests.views.waitingRecycler.getChildAt(0).performClick(); // the requester's row opens their profile
            host.settle(300);
            assertEquals("g4", ((ProfileSheetFragment) dialogOf(live, ProfileSheetFragment.class)).profileData.name);
        } finally {
            for (LivePeer g : guests) g.close();
        }
    }

    @Test
    public void hostToolsReachTheCameraSoundViewersShareAndInfo() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        String room = live.roomName;
        // The camera starts on the front; the toggle switches both the current peer's config and
        // the activity's frontCamera flag.
        assertEquals(CallConfig.CameraFacing.FRONT, live.currentPeer().config.cameraFacing);
        live.views.cameraToggle.performClick();
        assertEquals(CallConfig.CameraFacing.BACK, live.currentPeer().config.cameraFacing);
        assertFalse(live.frontCamera);
        assertTrue(live.currentPeer().localStream.audioTracks.get(0).enabled());
        // The sound toggle disables the first local audio track.
        live.views.soundToggle.performClick();
        assertFalse(live.currentPeer().localStream.audioTracks.get(0).enabled());
        try (LivePeer guest = new LivePeer("g1", "gus"); LivePeer vic = new LivePeer("v1", "vic")) {
            guest.publish(host, room, "guest");
            vic.join(room);
            waitUntil(host, () -> live.views.guestsLayout.getChildCount() == 1);
            View videoToggle = all(live.views.guestsLayout, R.id.tglVideo)[0];
            videoToggle.performClick();
            JSONObject off = vic.take(host, "videoToggle");
            // The toggle on a guest tile sends a videoToggle carrying the host's own connection
            // id, not the guest's stream id; hidden is true after the first click and false after
            // the second.
            assertEquals(live.localConnectionId, off.getString("streamId"));
            assertTrue(off.getBoolean("hidden"));
            videoToggle.performClick();
            assertFalse(vic.take(host, "videoToggle").getBoolean("hidden"));
        }
        live.views.shareButton.performClick();
        // The share button starts a chooser for result, and the intent that carries the share text
        // is wrapped in the chooser's EXTRA_INTENT.
        Intent chooser = org.robolectric.Shadows.shadowOf(live).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.util.Constants.shareUrl(room), share.getStringExtra(Intent.EXTRA_TEXT));
        live.views.infoButton.performClick();
        // A second of looper time lets the info sheet be added to the fragment manager before
        // dialogOf looks for it.
        host.settle(1000);
        BroadcastMoreSheet info = (BroadcastMoreSheet) dialogOf(live, BroadcastMoreSheet.class);
        assertNotNull(info);
    }

    @Test
    public void viewerAsksToJoinBecomesGuestAndIsRemoved() throws Exception {
        AppHost host = new AppHost();
        String hanaId = host.signIn("hana");
        host.signIn("vic");
        try (LivePeer hana = new LivePeer(hanaId, "hana")) {
            String room = "500";
            // Here the peer is the host and the app is the viewer, started on room 500 with a
            // single-video playback intent.
            hana.publish(host, room, "admin");
            KurentoM2MViewerActivity viewer = (KurentoM2MViewerActivity) host.start(
                    App.createPlaybackIntent(GoLiveTest.app(), room, hanaId, "hana", "0", CastType.singleVideo));
            // The viewer is ready once the host's video is added to its host container.
            waitUntil(host, () -> viewer.ui.hostContainer.getChildCount() > 0);
            viewer.findViewById(R.id.guestIcon).performClick();
            host.settle(300);
            GuestToLiveDialog ask = (GuestToLiveDialog) dialogOf(viewer, GuestToLiveDialog.class);
            ask.getDialog().findViewById(R.id.txtJoin).performClick();
            // The app's request carries the stream id that the host must echo in its answer.
            JSONObject request = hana.take(host, "joinRequest");
            hana.respond(room, request.getString("streamId"), false);
            // A declined answer only shows a toast; the viewer can ask again.
            waitUntil(host, () -> "Your request was declined".equals(ShadowToast.getTextOfLatestToast()));
            hana.respond(room, request.getString("streamId"), true);
            viewer.findViewById(R.id.guestIcon).performClick();
            host.settle(300);
            ((GuestToLiveDialog) dialogOf(viewer, GuestToLiveDialog.class)).getDialog().findViewById(R.id.txtJoin).performClick();
            // The second tap sends a new request, and the stream id of that request is the one
            // accepted.
            request = hana.take(host, "joinRequest");
            hana.respond(room, request.getString("streamId"), true);
            // Once accepted, the app publishes as a guest, and the host peer sees a streamAdded
            // frame with role guest.
            JSONObject guest = hana.take(host, "streamAdded");
            assertEquals("guest", guest.getString("role"));
            waitUntil(host, () -> viewer.ui.guestContainer.getChildCount() == 1);
            hana.removeGuest(room, guest.getString("streamId"));
            // Removing the guest stream empties the guest container, and the app's role goes back
            // to viewer.
            waitUntil(host, () -> viewer.ui.guestContainer.getChildCount() == 0);
            assertEquals(app.role.UserRole.viewer, viewer.role);
        }
    }

    @Test
    public void viewerTapsAGuestInTheJoinSheetAndSeesTheirProfile() throws Exception {
        AppHost host = new AppHost();
        String hanaId = host.signIn("hana");
        String gusId = host.signIn("gus");
        host.signIn("vic");
        try (LivePeer hana = new LivePeer(hanaId, "hana"); LivePeer gus = new LivePeer(gusId, "gus")) {
            hana.publish(host, "501", "admin");
            // Both streams exist before the viewer opens, so the guest tile appears without any
            // join request.
            gus.publish(host, "501", "guest");
            KurentoM2MViewerActivity viewer = (KurentoM2MViewerActivity) host.start(
                    App.createPlaybackIntent(GoLiveTest.app(), "501", hanaId, "hana", "0", CastType.singleVideo));
            waitUntil(host, () -> viewer.ui.guestContainer.getChildCount() == 1);
            viewer.findViewById(R.id.guestIcon).performClick();
            host.settle(300);
            ((GuestToLiveDialog) dialogOf(viewer, GuestToLiveDialog.class)).views.guestRecycler.getChildAt(0).performClick();
            host.settle(300);
            assertEquals("gus", ((ProfileSheetFragment) dialogOf(viewer, ProfileSheetFragment.class)).profileData.name);
        }
    }

    @Test
    public void aCommentOrStopLostOnTheNetworkLeavesTheHostAbleToGoOn() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        // The next broadcast/action request is failed with a Volley TimeoutError, so the first
        // comment is lost on the network.
        GoLiveTest.interceptNext("broadcast/action", r -> r.deliverError(new TimeoutError()));
        live.views.commentInput.setText("lost");
        live.views.sendButton.performClick();
        host.settle(300);
        live.views.commentInput.setText("hello again");
        live.views.sendButton.performClick();
        // Only the second comment is stored; element 2 of a stored comment holds its text.
        waitUntil(host, () -> StandIns.backend().broadcasts.get(live.roomName).comments.size() == 1);
        assertEquals("hello again", StandIns.backend().broadcasts.get(live.roomName).comments.get(0)[2]);
        // The stop request is failed the same way; confirming the stop dialog must still finish
        // the activity.
        GoLiveTest.interceptNext("broadcast/action", r -> r.deliverError(new TimeoutError()));
        live.onBackPressed();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(host, live::isFinishing);
    }

    // ---- helpers ----

    static Fragment dialogOf(androidx.fragment.app.FragmentActivity activity, Class<? extends DialogFragment> type) {
        // Keeps the last matching fragment in the manager's list, so with several of one type the
        // later one is returned; fails the test when none is found.
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) shown = f;
        assertNotNull("no " + type.getSimpleName() + " shown", shown);
        return shown;
    }

    static View[] all(View root, int id) {
        java.util.List<View> found = new java.util.ArrayList<>();
        // Walks the whole tree in pre-order, root included, so matches come in layout order.
        for (View v : views(root)) if (v.getId() == id) found.add(v);
        return found.toArray(new View[0]);
    }

    /** The button of the list row that shows the given name. */
    static View button(View root, String name, int id) {
        for (View list : views(root)) {
            // Only the direct children of a RecyclerView are treated as rows; the first row that
            // shows the name and holds the id wins.
            if (!(list instanceof androidx.recyclerview.widget.RecyclerView)) continue;
            for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
                View row = ((ViewGroup) list).getChildAt(i);
                if (texts(row).contains(name) && row.findViewById(id) != null) return row.findViewById(id);
            }
        }
        throw new AssertionError("no row of " + name + " in " + texts(root));
    }

    static java.util.List<View> views(View view) {
        java.util.List<View> out = new java.util.ArrayList<>();
        // The root comes first, then each child's subtree in index order; a view that is not a
        // group yields only itself.
        out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(views(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** Texts of the shown text views under root. */
    static java.util.List<String> texts(View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // isShown also requires every ancestor to be visible, so texts inside hidden rows or
        // sections are left out.
        for (View v : views(root)) if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        return out;
    }
}
