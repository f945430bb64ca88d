/*
 * Drives the multi-seat live screens end to end under Robolectric. The helpers sign users in
 * through AppHost, reach the admin screen by going live from the pre-broadcast screen, or open the
 * viewer screen by playback intent, then call host.settle to let the app run. LivePeer objects act
 * as other members of the room over the seats socket. Each test puts a fresh AppHost into the host
 * field, and closeScreens uses it afterwards to destroy every screen it started. A seat counts as
 * taken when its layout has a child, and it belongs to a stream when its tag equals that stream
 * id.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.broadcast.ui.MultiSeatView;
import app.broadcast.ui.PreBroadcastFragment;

import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.GuestRequesterDialog;
import app.profile.GuestToLiveDialog;
import app.profile.ProfileSheetFragment;
import app.role.UserRole;
import app.types.CastType;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import com.android.volley.TimeoutError;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tyrantgit.widget.HeartLayout;

/** Multi-seat live (4, 6 or 9 seats): the seat host and the seat viewer/guest screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MultiSeatTest {
    /**
     * Assigned by each test before it starts screens; it stays null in the test that only builds a
     * HashSet, which closeScreens checks for.
     */
    private AppHost host;

    /** Closes this test's screens, as leaving the app does: no room or socket outlives the test. */
    @After
    public void closeScreens() {
        // Nothing was started when no host was created, so there is nothing to close.
        if (host == null) return;
        // Destroys every started screen through the instrumentation so its onDestroy runs; screens
        // that are already destroyed are skipped so onDestroy is never called twice.
        for (ActivityController<? extends Activity> screen : host.started)
            if (!screen.get().isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen.get());
        // Lets the work queued by the destroy calls run before the next test starts.
        host.settle(300);
    }


    /** Goes live from the pre-broadcast screen on the multi guest page with the seat count of the radio. */
    static MultiSeatM2MAdminActivity goLive(AppHost host, int seatsRadio) {
        Application app = RuntimeEnvironment.getApplication();
        // Grants location, camera and microphone first so the pre-broadcast screen can start a
        // live without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity pre = host.start(new Intent(app, PreBroadcastActivity.class));
        host.settle(500);
        // Pushes a network-provider fix through the shadow LocationManager, so the screen's
        // location listeners have a position to read.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        PreBroadcastActivity screen = (PreBroadcastActivity) pre;
        if (screen.latitude == null) { // the fused provider never answers without Play services: the fix as it would give it
            screen.latitude = "48.2";
            screen.longitude = "16.4";
        }
        ((ViewPager) pre.findViewById(R.id.viewPager)).setCurrentItem(1);
        host.settle(500);
        View page = null;
        // Keeps the view of the last attached PreBroadcastFragment; if none is attached, page
        // stays null and the next line throws.
        for (Fragment f : ((FragmentActivity) pre).getSupportFragmentManager().getFragments())
            if (f instanceof PreBroadcastFragment) page = f.getView();
        // The seat count is picked before Start live, so the broadcast is created with that grid.
        page.findViewById(seatsRadio).performClick();
        page.findViewById(R.id.layoutStartLive).performClick();
        // Polls up to 30 × 500 ms (15 s) for the admin screen to become current, then waits 2.5 s
        // more for it to join the room and fill its seat; the cast fails if the screen never
        // opened.
        for (int i = 0; i < 30 && !(host.current() instanceof MultiSeatM2MAdminActivity); i++) host.settle(500);
        host.settle(2500);
        return (MultiSeatM2MAdminActivity) host.current();
    }

    /**
     * Counts the non-null guest layouts, since the grid leaves its unused seat fields null: a
     * 6-seat grid gives 5 and a 9-seat grid gives 8, because one seat is the host's adminLayout.
     */
    static int guestSeats(MultiSeatView seats) {
        int n = 0;
        for (View seat : new View[] {seats.guest1Layout, seats.guest2Layout, seats.guest3Layout, seats.guest4Layout,
                seats.guest5Layout, seats.guest6Layout, seats.guest7Layout, seats.guest8Layout}) if (seat != null) n++;
        return n;
    }

    /**
     * All eight guest seat fields in a fixed order, nulls included; callers skip the nulls
     * themselves.
     */
    static RelativeLayout[] guestSeatsOf(MultiSeatView seats) {
        return new RelativeLayout[] {seats.guest1Layout, seats.guest2Layout, seats.guest3Layout, seats.guest4Layout,
                seats.guest5Layout, seats.guest6Layout, seats.guest7Layout, seats.guest8Layout};
    }

    /** The guest seat showing this stream, or null. */
    static RelativeLayout seatOf(MultiSeatView seats, String streamId) {
        // Requires exactly one child as well as a matching tag, so a seat that still carries the
        // tag but has lost its view does not count.
        for (RelativeLayout seat : guestSeatsOf(seats))
            if (seat != null && streamId.equals(seat.getTag()) && seat.getChildCount() == 1) return seat;
        return null;
    }

    /**
     * Counts occupied guest seats whatever their tag; the host seat is not among them, so a full
     * 4-seat grid gives 3.
     */
    static int taken(MultiSeatView seats) {
        int n = 0;
        for (RelativeLayout seat : guestSeatsOf(seats)) if (seat != null && seat.getChildCount() > 0) n++;
        return n;
    }

    /** A broadcast made on the backend by a user of its own (as that user's app would), for a peer to host. */
    static String broadcastBy(String userId, CastType type) {
        // Makes the same broadcast/create call the app would make, using the token the backend
        // holds for that user.
        Map<String, String> p = new HashMap<>();
        p.put("user_id", userId);
        p.put("access_token", standin.StandIns.backend().token(userId));
        p.put("broadcast_name", "seats");
        p.put("presenter_type", type.value);
        standin.StandIns.backend().call("broadcast/create", p);
        String id = null;
        // Scans every broadcast for one authored by userId; if the user has several, the last one
        // in map order wins, and null comes back if there is none.
        for (standin.Backend.Broadcast b : standin.StandIns.backend().broadcasts.values()) if (b.authorId.equals(userId)) id = b.id;
        return id;
    }

    /** Signs in as the viewer and opens the seat viewer screen as the feeds open it. */
    static MultiSeatM2MViewerActivity watch(AppHost host, String viewer, String room, String presenterId, CastType type) {
        // Switches the app session to the viewer before the intent is built, so the screen opens
        // as that user.
        host.signIn(viewer);
        host.start(App.createPlaybackIntent(RuntimeEnvironment.getApplication(), room, presenterId, "ada", "0", type));
        host.settle(1500);
        MultiSeatM2MViewerActivity screen = (MultiSeatM2MViewerActivity) host.current();
        // Waits up to 50 × 100 ms for the host seat to get a view, which means the host's stream
        // has arrived; the screen is returned either way, so callers assert on it.
        for (int i = 0; i < 50 && screen.viewerLayout.seatView.adminLayout.getChildCount() == 0; i++) host.settle(100);
        return screen;
    }

    /** Lets the app run until the screen shows the text (at most 5 s). */
    static boolean shows(AppHost host, Activity screen, String text) {
        // The final check decides the result, so text that appears on the last pass still counts.
        for (int i = 0; i < 50 && !AppHost.visibleTexts(screen).contains(text); i++) host.settle(100);
        return AppHost.visibleTexts(screen).contains(text);
    }

    /**
     * Returns the last attached fragment of the type, or null; callers dereference it directly, so
     * a missing dialog fails with a NullPointerException.
     */
    static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        T found = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    static void confirm(AppHost host) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(1500);
    }

    /** The viewer asks to go on air, the host accepts the request in its guest requester dialog. */
    static void becomeGuest(AppHost host, MultiSeatM2MAdminActivity admin, MultiSeatM2MViewerActivity viewer) {
        // The viewer's request has to reach the host before the host opens its requester dialog,
        // hence the settles between the steps; row 0 assumes this request is the first one
        // waiting.
        viewer.viewerLayout.guestIcon.performClick();
        host.settle(1000);
        shown(viewer, GuestToLiveDialog.class).getDialog().findViewById(R.id.txtJoin).performClick();
        host.settle(1000);
        admin.views.guestIcon.performClick();
        host.settle(1000);
        RecyclerView requests = shown(admin, GuestRequesterDialog.class).getDialog().findViewById(R.id.recyclerWaiting);
        requests.getChildAt(0).findViewById(R.id.btnAccept).performClick();
        // The 4 s settle covers the new guest publishing and both screens placing its seat.
        host.settle(4000);
    }

    @Test
    public void hostGoesLiveIntoTheHostSeatOfTheChosenGrid() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo6Seats);
        MultiSeatView seats = admin.views.seatsView;
        assertEquals(5, guestSeats(seats));
        assertEquals(admin.localConnectionId, seats.adminLayout.getTag());
        assertEquals(1, seats.adminLayout.getChildCount());
        standin.Backend.Broadcast live = standin.StandIns.backend().broadcasts.get(admin.roomName);
        assertEquals(ada, live.authorId);
        assertEquals("live", live.status);
        // try-with-resources closes the peer even when an assertion fails.
        try (LivePeer bob = new LivePeer(LivePeer.SEATS, "b1", "bob")) {
            bob.join(admin.roomName);
            JSONObject added = bob.take(host, "streamAdded");
            assertEquals("admin", added.getString("role"));
            assertEquals(admin.localConnectionId, added.getString("streamId"));
        }
    }

    @Test
    public void viewerSeesTheHostAndEveryGuestSeatAndCountsAsAView() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        String room = broadcastBy(ada, CastType.groupVideo9Seats);
        try (LivePeer adaPeer = new LivePeer(LivePeer.SEATS, ada, "ada"); LivePeer gus = new LivePeer(LivePeer.SEATS, "g1", "gus")) {
            // Host and guest publish before the viewer opens, so the viewer has to pick up streams
            // that already exist.
            adaPeer.publish(host, room, "admin");
            gus.publish(host, room, "guest");
            MultiSeatM2MViewerActivity bob = watch(host, "bob", room, ada, CastType.groupVideo9Seats);
            MultiSeatView seats = bob.viewerLayout.seatView;
            // Non-null seats are the array length minus its null count: 8 of 8 in the 9-seat grid.
            assertEquals(8, guestSeatsOf(seats).length - java.util.Collections.frequency(java.util.Arrays.asList(guestSeatsOf(seats)), null));
            assertEquals(adaPeer.streamId, seats.adminLayout.getTag());
            assertEquals(1, seats.adminLayout.getChildCount());
            assertNotNull(seatOf(seats, gus.streamId));
            // Only one guest publishes, so exactly one guest seat is taken; the host sits in
            // adminLayout.
            assertEquals(1, taken(seats));
            String bobId = standin.StandIns.backend().userByName("bob").id;
            // The viewer reaches the broadcast's watchers asynchronously, so this polls up to 40 ×
            // 250 ms (10 s).
            for (int wait = 0; wait < 40 && !standin.StandIns.backend().broadcasts.get(room).watchers.containsKey(bobId); wait++) host.settle(250);
            assertTrue(standin.StandIns.backend().broadcasts.get(room).watchers.containsKey(bobId));
            // The host's peer is told that a viewer joined.
            assertTrue(adaPeer.take(host, "viewers").getBoolean("joined"));
            // the host drops out while the broadcast is still live: the viewer is told of a connection error
            adaPeer.leave(room);
            host.settle(2000);
            // The message argument prints the visible texts if the assertion fails.
            assertTrue(AppHost.visibleTexts(bob).toString(), AppHost.visibleTexts(bob).contains("Connection error"));
        }
    }

    @Test
    public void viewerBecomesAGuestOnEveryScreenAndAFullGridTakesNoMore() throws Exception {
        host = new AppHost();
        host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo4Seats);
        try (LivePeer carl = new LivePeer(LivePeer.SEATS, "c1", "carl")) {
            // This peer only listens, to observe the events the room sends to its members.
            carl.join(admin.roomName);
            MultiSeatM2MViewerActivity bob = watch(host, "bob", admin.roomName, admin.userId, CastType.groupVideo4Seats);
            becomeGuest(host, admin, bob);
            // After the host accepts, the viewer screen itself switches its role to guest.
            assertEquals(UserRole.guest, bob.userRole);
            String stream = bob.localConnectionId;
            assertNotNull(seatOf(bob.viewerLayout.seatView, stream));
            assertNotNull(seatOf(admin.views.seatsView, stream));
            // Earlier streamAdded events, such as the host's own, are skipped until one with role
            // guest arrives.
            JSONObject added = carl.take(host, "streamAdded");
            while (!added.getString("role").equals("guest")) added = carl.take(host, "streamAdded");
            assertEquals(bob.userId, added.getString("userId"));
            assertEquals(stream, added.getString("streamId"));
            // two more guests fill the grid of four
            try (LivePeer g2 = new LivePeer(LivePeer.SEATS, "g2", "gina"); LivePeer g3 = new LivePeer(LivePeer.SEATS, "g3", "gabe");
                 LivePeer dan = new LivePeer(LivePeer.SEATS, "d1", "dan")) {
                // With the viewer-turned-guest, these two fill all three guest seats of the 4-seat
                // grid, as the next asserts check on both screens.
                g2.publish(host, admin.roomName, "guest");
                g3.publish(host, admin.roomName, "guest");
                host.settle(3000);
                assertEquals(3, taken(admin.views.seatsView));
                assertEquals(3, taken(bob.viewerLayout.seatView));
                // join returns the peer, so the join request follows on the same connection.
                dan.join(admin.roomName).joinRequest(admin.roomName);
                host.settle(1000);
                admin.views.guestIcon.performClick();
                host.settle(1000);
                RecyclerView requests = shown(admin, GuestRequesterDialog.class).getDialog().findViewById(R.id.recyclerWaiting);
                // Accepting while the grid is full only shows a toast; the requester never gets a
                // joinResponse.
                requests.getChildAt(0).findViewById(R.id.btnAccept).performClick();
                host.settle(1000);
                assertEquals("All guest seats are taken", ShadowToast.getTextOfLatestToast());
                assertTrue(dan.all("joinResponse").isEmpty());
            }
        }
    }

    @Test
    public void guestLeavesItsSeatAndTheHostRemovesAGuest() throws Exception {
        host = new AppHost();
        host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo4Seats);
        MultiSeatM2MViewerActivity bob = watch(host, "bob", admin.roomName, admin.userId, CastType.groupVideo4Seats);
        becomeGuest(host, admin, bob);
        String stream = bob.localConnectionId;
        // imgHanUp on the guest's own seat, on its own screen, ends its guest turn.
        seatOf(bob.viewerLayout.seatView, stream).findViewById(R.id.imgHanUp).performClick();
        host.settle(2000);
        // Back to viewer, and the seat is freed on both the viewer's and the host's grid.
        assertEquals(UserRole.viewer, bob.userRole);
        assertEquals(0, taken(bob.viewerLayout.seatView));
        assertEquals(0, taken(admin.views.seatsView));
        try (LivePeer gina = new LivePeer(LivePeer.SEATS, "g2", "gina")) {
            gina.join(admin.roomName);
            // publish returns the new stream's id, which is used to find its seat.
            String ginaStream = gina.publish(host, admin.roomName, "guest");
            host.settle(3000);
            assertNotNull(seatOf(bob.viewerLayout.seatView, ginaStream));
            // The same hang-up control on the host's screen removes a guest from the room.
            seatOf(admin.views.seatsView, ginaStream).findViewById(R.id.imgHanUp).performClick();
            host.settle(2000);
            assertEquals(0, taken(admin.views.seatsView));
            assertEquals(0, taken(bob.viewerLayout.seatView));
            JSONObject back = gina.take(host, "viewers");
            while (!(back.getBoolean("joined") && back.getJSONObject("user").getString("userId").equals("g2"))) back = gina.take(host, "viewers");
        }
    }

    @Test
    public void commentsAndLikesReachTheHostAndTheViewers() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo4Seats);
        standin.Backend.Broadcast live = standin.StandIns.backend().broadcasts.get(admin.roomName);
        try (LivePeer carl = new LivePeer(LivePeer.SEATS, "c1", "carl")) {
            carl.join(admin.roomName);
            // All five host controls must be on screen before any of them is used.
            for (View control : new View[] {admin.views.commentInput, admin.views.sendButton, admin.views.cameraToggle,
                    admin.views.soundToggle, admin.views.heartIcon}) assertTrue(control.isShown());
            admin.views.commentInput.setText("welcome all");
            admin.views.sendButton.performClick();
            assertTrue(shows(host, admin, "welcome all"));
            assertEquals("welcome all", carl.take(host, "comment").getString("text"));
            // Each stored comment is an array whose index 2 holds the text.
            assertEquals("welcome all", live.comments.get(0)[2]);
            MultiSeatM2MViewerActivity bob = watch(host, "bob", admin.roomName, ada, CastType.groupVideo4Seats);
            bob.viewerLayout.commentInput.setText("hi ada");
            bob.viewerLayout.sendButton.performClick();
            assertTrue(shows(host, admin, "hi ada"));
            assertTrue(shows(host, bob, "hi ada"));
            assertEquals("hi ada", carl.take(host, "comment").getString("text"));
            // A one-element array, because the anonymous class can only use an effectively final
            // local but may change the element.
            int[] hearts = {0};
            // Replacing the field after going live lets the test count the hearts the host's
            // screen adds for the viewer's like.
            admin.views.heartLayout = new HeartLayout(admin) { // counts the hearts shown on the host's screen
                @Override public void addHeart(int color) {
                    hearts[0]++;
                }
            };
            bob.viewerLayout.heartIcon.performClick();
            assertEquals(standin.StandIns.backend().userByName("bob").id, carl.take(host, "like").getString("userId"));
            // Exactly one like is counted on the backend.
            assertEquals(1, live.likes);
            GoLiveTest.waitUntil(host, () -> hearts[0] == 1);
        }
    }

    @Test
    public void aCommentOrStopLostOnTheNetworkLeavesTheHostAbleToGoOn() throws Exception {
        host = new AppHost();
        host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo4Seats);
        standin.Backend.Broadcast live = standin.StandIns.backend().broadcasts.get(admin.roomName);
        // The next broadcast/action request fails with a Volley TimeoutError, so the first comment
        // never reaches the backend.
        GoLiveTest.interceptNext("broadcast/action", r -> r.deliverError(new TimeoutError()));
        admin.views.commentInput.setText("lost");
        admin.views.sendButton.performClick();
        // The failure is handled before the second comment is sent, so the two requests do not
        // overlap.
        host.settle(300);
        admin.views.commentInput.setText("welcome all");
        admin.views.sendButton.performClick();
        // Only the second comment is stored: the failed one is not retried.
        GoLiveTest.waitUntil(host, () -> live.comments.size() == 1);
        assertEquals("welcome all", live.comments.get(0)[2]);
        // The stop request fails too, yet confirming the stop still has to finish the screen.
        GoLiveTest.interceptNext("broadcast/action", r -> r.deliverError(new TimeoutError()));
        admin.views.stopButton.performClick();
        confirm(host);
        assertTrue(admin.isFinishing());
    }

    @Test
    public void hostStopsAndTheViewersAreThanked() throws Exception {
        host = new AppHost();
        host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo9Seats);
        MultiSeatM2MViewerActivity bob = watch(host, "bob", admin.roomName, admin.userId, CastType.groupVideo9Seats);
        assertEquals(1, bob.viewerLayout.seatView.adminLayout.getChildCount());
        // watch switched the session to the viewer, so the host is signed in again before it
        // stops.
        host.signIn("ada");
        admin.views.stopButton.performClick();
        confirm(host);
        host.settle(1500);
        assertTrue(admin.isFinishing());
        // The backend records the stop, and the viewer screen shows its closing text.
        assertEquals("stop", standin.StandIns.backend().broadcasts.get(admin.roomName).status);
        assertTrue(AppHost.visibleTexts(bob).toString(), AppHost.visibleTexts(bob).contains("Thank you for watching"));
    }

    @Test
    public void ownerDeletesARecordedBroadcastAndHomeOpens() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        String id = broadcastBy(ada, CastType.groupVideo4Seats);
        // The broadcast is set to stop before the screen opens, so it is opened as a finished
        // broadcast.
        standin.StandIns.backend().broadcasts.get(id).status = "stop";
        host.start(App.createPlaybackIntent(RuntimeEnvironment.getApplication(),
                "https://stream.example/kurento/" + id + ".mp4," + id, ada, "ada", "3", CastType.groupVideo4Seats));
        host.settle(2000);
        MultiSeatM2MViewerActivity own = (MultiSeatM2MViewerActivity) host.current();
        // The owner of the recording sees the delete control.
        assertEquals(View.VISIBLE, own.viewerLayout.deleteIcon.getVisibility());
        own.viewerLayout.deleteIcon.performClick();
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes)).performClick();
        host.settle(2000);
        assertTrue(standin.StandIns.backend().broadcasts.get(id).deleted);
        assertTrue(own.isFinishing());
        assertTrue(host.current() instanceof HomeActivity);
        Map<String, String> p = new HashMap<>();
        p.put("user_id", ada);
        p.put("access_token", standin.StandIns.backend().token(ada));
        // Checks the string form of the user's broadcast list, where each entry reads
        // broadcast_id=<id>, as field text.
        assertFalse(String.valueOf(standin.StandIns.backend().call("broadcast/user_broadcasts", p)).contains("broadcast_id=" + id + ","));
    }

    @Test
    public void aRecordingGivesBackTheMutedVolumeAndReleasesItsPlayer() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        String id = broadcastBy(ada, CastType.groupVideo4Seats);
        standin.StandIns.backend().broadcasts.get(id).status = "stop";
        standin.StandIns.putMedia("kurento/" + id + ".mp4", ViewerTest.mp4(), "video/mp4");
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // the user's music is muted
        // Opens the recording as a different user than its author.
        host.signIn("bob");
        host.start(App.createPlaybackIntent(RuntimeEnvironment.getApplication(),
                "https://stream.example/kurento/" + id + ".mp4," + id, ada, "ada", "3", CastType.groupVideo4Seats));
        host.settle(1500);
        MultiSeatM2MViewerActivity bob = (MultiSeatM2MViewerActivity) host.current();
        // Opening the recording raises music volume to its maximum.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The playback thread is captured while the player still exists, so its end can be checked
        // after destroy.
        Thread playback = bob.viewerLayout.player.getPlaybackLooper().getThread();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bob);
        // Pausing the screen gives back the volume the user had, here muted.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(bob);
        // Waits up to 5 s for the playback thread to end.
        playback.join(5000);
        assertFalse(playback.isAlive()); // the player is released with the screen
    }

    @Test
    public void aPausedGuestLeavesItsSeatAndTakesOneAgainOnResume() throws Exception {
        host = new AppHost();
        host.signIn("ada");
        MultiSeatM2MAdminActivity admin = goLive(host, R.id.rdo4Seats);
        MultiSeatM2MViewerActivity bob = watch(host, "bob", admin.roomName, admin.userId, CastType.groupVideo4Seats);
        becomeGuest(host, admin, bob);
        assertNotNull(seatOf(admin.views.seatsView, bob.localConnectionId));
        // Pausing the guest's screen alone is enough to empty its seat on both grids.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(bob);
        host.settle(2000);
        assertEquals(0, taken(admin.views.seatsView));
        assertEquals(0, taken(bob.viewerLayout.seatView));
        // On resume the screen rejoins as a guest with its new local connection id and shows the
        // host again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(bob);
        host.settle(4000);
        assertEquals(UserRole.guest, bob.userRole);
        assertNotNull(seatOf(bob.viewerLayout.seatView, bob.localConnectionId));
        assertEquals(1, taken(admin.views.seatsView));
        assertEquals(1, bob.viewerLayout.seatView.adminLayout.getChildCount());
    }

    @Test
    public void thePresentersAvatarLeavesTheRoomForTheirProfile() throws Exception {
        host = new AppHost();
        String ada = host.signIn("ada");
        String room = broadcastBy(ada, CastType.groupVideo6Seats);
        try (LivePeer adaPeer = new LivePeer(LivePeer.SEATS, ada, "ada")) {
            adaPeer.publish(host, room, "admin");
            MultiSeatM2MViewerActivity bob = watch(host, "bob", room, ada, CastType.groupVideo6Seats);
            // Tapping the host's avatar opens a profile sheet filled with the host's name and the
            // avatar address Constants.imageUrl builds.
            bob.viewerLayout.authorPicView.performClick();
            host.settle(1500);
            ProfileSheetFragment sheet = shown(bob, ProfileSheetFragment.class);
            assertEquals("ada", sheet.profileData.name);
            assertEquals(app.util.Constants.imageUrl(ada), sheet.profileData.avatarUrl);
            // Opening the full profile asks for confirmation, because it leaves the live room.
            sheet.getDialog().findViewById(R.id.imgProfile).performClick();
            confirm(host);
            assertTrue(bob.isFinishing());
            Activity home = host.current();
            assertTrue(home instanceof HomeActivity);
            // HomeActivity is started with the host's id in both sender_userid and presenterId.
            assertEquals(ada, home.getIntent().getStringExtra("sender_userid"));
            assertEquals(ada, home.getIntent().getStringExtra("presenterId"));
            JSONObject left = adaPeer.take(host, "viewers");
            while (left.getBoolean("joined")) left = adaPeer.take(host, "viewers");
            assertEquals(standin.StandIns.backend().userByName("bob").id, left.getJSONObject("user").getString("userId"));
        }
    }

    @Test
    public void streamIdsThatDifferOnlyInCaseAreOneStreamInAHashSet() {
        java.util.Set<app.broadcast.ui.StreamInfo> pool = new java.util.HashSet<>();
        pool.add(new app.broadcast.ui.StreamInfo("Stream-7", "u1", "ada", UserRole.guest));
        assertTrue(pool.contains(new app.broadcast.ui.StreamInfo("stream-7", "u1", "ada", UserRole.guest)));
        assertFalse(pool.add(new app.broadcast.ui.StreamInfo("STREAM-7", "u1", "ada", UserRole.guest)));
    }
}
