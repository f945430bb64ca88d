/*
 * Drives going live end to end under Robolectric. goLive launches Home, taps the broadcast tab,
 * feeds a network location, starts from the pre-broadcast screen and waits for the host screen's
 * controls to appear. Tests then check the backend's broadcast record and the session preferences,
 * join LivePeers as viewers, and end or relaunch the broadcast. interceptNext hooks Volley's
 * request queue to answer a single request in place of the backend. waitUntil polls up to 60 s of
 * app time and fails the test if its condition never holds.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.PreBroadcastActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.net.UploadImageRequest;
import app.types.CastType;
import standin.Backend;
import standin.StandIns;

/** Going live with a single video: the pre-broadcast screen, the host's screen, a viewer, stop and relaunch. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveTest {

    /**
     * The broadcast's latitude "48.2" comes from the position that feedLocation reports.
     */
    @Test
    public void startSingleVideoBroadcast() throws Exception {
        AppHost host = new AppHost();
        String hostId = host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        String id = live.roomName;
        Backend.Broadcast created = StandIns.backend().broadcasts.get(id);
        assertEquals(hostId, created.authorId);
        assertEquals("live", created.status);
        assertEquals("48.2", created.latitude);
        assertEquals(CastType.singleVideo.value, created.presenterType);
        // The call log is attached to the failure message, so a missing thumbnail upload shows
        // what was called instead.
        assertTrue(StandIns.LOG.toString(), StandIns.LOG.contains("POST live.example /app/lumen/public/fileupload"));
        assertEquals("yes", App.getPreferences().getLive());
        assertEquals(id, App.getPreferences().getBroadcastId());
        // the presenter published its session and joined: a viewer of the room is told of its stream
        assertNotNull(live.localConnectionId);
        try (LivePeer viewer = new LivePeer("v1", "Vic")) {
            // A peer joining the room must receive streamAdded, whose streamId is the presenter's
            // localConnectionId and whose role is admin.
            JSONObject stream = viewer.join(id).take(host, "streamAdded");
            assertEquals(live.localConnectionId, stream.getString("streamId"));
            assertEquals("admin", stream.getString("role"));
        }
        assertTrue(AppHost.visibleTexts(live).contains("Send"));
        // The broadcast/live feed must include this broadcast; the reply map is checked through
        // its string form.
        Map<String, Object> feed = StandIns.backend().call("broadcast/live", session(hostId));
        assertTrue(feed.toString(), feed.toString().contains("broadcast_id=" + id));
    }

    @Test
    public void watchStopAndTheViewerIsTold() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        KurentoM2MPresenterActivity live = goLive(host);
        // Signing in as vic on the same host leaves the presenter activity running while the
        // viewer screen uses vic's session.
        String viewerId = host.signIn("vic");
        // the viewer opens it as its "started a broadcast" notification does
        KurentoM2MViewerActivity viewer = (KurentoM2MViewerActivity) host.start(
                App.createPlaybackIntent(app(), live.roomName, live.userId, "hana", "0", CastType.singleVideo));
        // A child in hostContainer with the status text gone means the presenter's video is
        // attached.
        waitUntil(host, () -> viewer.ui.hostContainer.getChildCount() > 0 && viewer.ui.statusText.getVisibility() == View.GONE);
        assertTrue(AppHost.visibleTexts(viewer).contains("hana"));
        waitUntil(host, () -> "1".equals(live.views.viewerCountText.getText().toString()));
        assertEquals(1, live.viewersList.getAdapter().getItemCount());
        // viewers is a static list on KurentoM2MPresenterActivity, so it is shared across
        // instances; index 0 is the only viewer here.
        assertEquals(viewerId, KurentoM2MPresenterActivity.viewers.get(0).getUserId());
        assertTrue(StandIns.backend().broadcasts.get(live.roomName).watchers.containsKey(viewerId));

        // back on the host's device, the host ends it: Back asks first, yes stops it
        host.signIn("hana");
        // Back does not close the screen straight away: it first asks for confirmation in a
        // dialog.
        live.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End broadcast", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(host, live::isFinishing);
        assertEquals("stop", StandIns.backend().broadcasts.get(live.roomName).status);
        // With the live flag no longer "yes", Home will not relaunch the broadcast as it does in
        // homeRelaunchesTheHostsOwnBroadcast.
        assertFalse("yes".equalsIgnoreCase(App.getPreferences().getLive()));
        waitUntil(host, () -> AppHost.visibleTexts(viewer).contains("Thank you for watching"));
        assertEquals(0, viewer.ui.hostContainer.getChildCount());
    }

    @Test
    public void groupBroadcastWithSixSeatsAndTheBackCamera() throws Exception {
        AppHost host = new AppHost();
        String hostId = host.signIn("hana");
        grantLivePermissions();
        Map<String, String> group = session(hostId);
        group.put("group_name", "Friends");
        // Wrapped in String.valueOf because the reply map holds plain Objects.
        String groupId = String.valueOf(StandIns.backend().call("broadcast/create_group", group).get("group_id"));
        host.launch();
        PreBroadcastActivity pre = (PreBroadcastActivity) host.start(PreBroadcastActivity.createGroupIntent(app(), groupId, "Friends"));
        assertTrue(AppHost.visibleTexts(pre).contains("Friends"));
        pre.findViewById(R.id.imgSwitchCamera).performClick();
        assertFalse(pre.screen.frontCamera);
        // Page 1 of the pager holds the multi-guest fragment with the seat choices and its own
        // start button.
        pre.screen.viewPager.setCurrentItem(1);
        host.settle(300);
        pre.findViewById(R.id.rdo6Seats).performClick();
        feedLocation(host);
        pre.screen.pagerAdapter.multiGuestFragment.holder.startLiveButton.performClick();
        waitUntil(host, () -> host.current() instanceof MultiSeatM2MAdminActivity);
        // This test creates exactly one broadcast, so the first value is it.
        Backend.Broadcast created = StandIns.backend().broadcasts.values().iterator().next();
        assertEquals(groupId, created.groupId);
        assertEquals(CastType.groupVideo6Seats.value, created.presenterType);
        // Defaults to true, so the test fails both when the extra is true and when it is missing.
        assertFalse(host.current().getIntent().getBooleanExtra("frontCam", true));
    }

    @Test
    public void closingThePreBroadcastScreenCreatesNothing() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        grantLivePermissions();
        Activity pre = host.start(PreBroadcastActivity.createIntent(host.launch()));
        pre.findViewById(R.id.imgClose).performClick();
        assertTrue(pre.isFinishing());
        assertTrue(StandIns.backend().broadcasts.isEmpty());
    }

    /**
     * With broadcast id 77, the live flag "yes" and a single-video type stored, launching Home
     * must go straight to the presenter screen for room 77.
     */
    @Test
    public void homeRelaunchesTheHostsOwnBroadcast() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        grantLivePermissions();
        App.getPreferences().setBroadcastId("77");
        App.getPreferences().setLive("yes");
        App.getPreferences().setAdminCastType(CastType.singleVideo);
        host.launch();
        KurentoM2MPresenterActivity live = (KurentoM2MPresenterActivity) host.current();
        assertEquals("77", live.roomName);
        assertEquals(CastType.singleVideo, live.castType);
    }

    /**
     * With no position fed, the first tap shows "Please wait…" and a second tap a second later
     * asks the user to retry. No broadcast is created and the screen stays open.
     */
    @Test
    public void withoutALocationNoBroadcastIsCreated() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        grantLivePermissions();
        Activity pre = host.start(PreBroadcastActivity.createIntent(host.launch()));
        pre.findViewById(R.id.layoutStartLive).performClick();
        assertEquals("Please wait…", ShadowToast.getTextOfLatestToast());
        host.settle(1000);
        pre.findViewById(R.id.layoutStartLive).performClick();
        assertEquals("Waiting for your location, please try again", ShadowToast.getTextOfLatestToast());
        host.settle(1000);
        assertTrue(StandIns.backend().broadcasts.isEmpty());
        assertFalse(pre.isFinishing());
    }

    @Test
    public void liveStartsWhenTheThumbnailUploadAnswersNoJson() throws Exception {
        AppHost host = new AppHost();
        host.signIn("hana");
        Request<?>[] upload = {null};
        // The queued upload is stored in upload[0] and its responseListener is fed an HTML body
        // directly; going live must still succeed.
        interceptNext("fileupload", r -> ((UploadImageRequest) (upload[0] = r)).responseListener.onResponse("<html>502 Bad Gateway</html>"));
        assertNotNull(goLive(host).roomName);
        // a timed-out upload is not sent again and again: the failure goes on to the error listener
        assertThrows(TimeoutError.class, () -> upload[0].getRetryPolicy().retry(new TimeoutError()));
    }

    // ---- shared steps ----

    /** The app's next request to a URL ending in path gets this answer instead of the stand-in's (e.g. a network failure). */
    static void interceptNext(String path, Consumer<Request<?>> answer) {
        boolean[] done = {false};
        App.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (done[0] || event != RequestQueue.RequestEvent.REQUEST_QUEUED || !request.getUrl().endsWith(path)) return;
            done[0] = true;
            answer.accept(request);
            request.cancel();
        });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants location, camera, microphone and storage permissions up front, so no permission
     * prompt stops the flow.
     */
    static void grantLivePermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The signed-in user goes live from Home's broadcast tab with a single video; returns the host's screen once on air. */
    static KurentoM2MPresenterActivity goLive(AppHost host) {
        grantLivePermissions();
        Activity home = host.launch();
        home.findViewById(R.id.bottomBroadcast).performClick();
        // settle returns the current activity, which after the tab click should be the
        // pre-broadcast screen.
        PreBroadcastActivity pre = (PreBroadcastActivity) host.settle(500);
        // The position must arrive before the tap; without one, no broadcast is created (see
        // withoutALocationNoBroadcastIsCreated).
        feedLocation(host);
        pre.findViewById(R.id.layoutStartLive).performClick();
        waitUntil(host, () -> host.current() instanceof KurentoM2MPresenterActivity);
        KurentoM2MPresenterActivity live = (KurentoM2MPresenterActivity) host.current();
        // Visible controls are taken as the sign that the host is on air.
        waitUntil(host, () -> live.views.controlsLayout.getVisibility() == View.VISIBLE);
        return live;
    }

    /** The network provider reports a position (what a device's location service would do). */
    static void feedLocation(AppHost host) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.2);
        here.setLongitude(16.4);
        // Robolectric's LocationManager shadow hands the position to the app's listeners; a short
        // settle lets it be processed.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        host.settle(100);
    }

    static void waitUntil(AppHost host, BooleanSupplier condition) {
        // Up to 600 × 100 ms = 60 s of app time, then asserts, so unlike GiftTest.until a timeout
        // fails the test here.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) host.settle(100);
        assertTrue("condition not met", condition.getAsBoolean());
    }

    static Map<String, String> session(String userId) {
        // Returns a fresh mutable map so callers can add fields such as group_name before calling
        // the backend.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("access_token", StandIns.backend().token(userId));
        return params;
    }
}
