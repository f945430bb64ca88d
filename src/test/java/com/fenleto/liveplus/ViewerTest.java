/*
 * Exercises KurentoViewerActivity, opened through App.createPlaybackIntent, against the StandIns
 * backend: recorded playback, comments and likes relayed to a LivePeer, a room error, an offline
 * send, the participants dialog, reporting, the info sheet, deletion by the author and joining a
 * live broadcast. Data is set up directly on the backend: broadcast creates an author and a
 * broadcast, recording also ends it and registers a small MP4 under its media path, and as builds
 * authenticated parameter maps. Backend maps are read inside synchronized (backend) because server
 * threads write them, and the host is settled for fixed times while replies arrive.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenleto.liveplus.activity.kurento.KurentoViewerActivity;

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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import app.home.ui.HomeFragment;
import app.profile.BroadcastInfoCallback;
import app.profile.BroadcastMoreSheet;
import app.profile.ParticipantsDialog;
import app.profile.ReportDialogFragment;
import app.types.CastType;
import app.util.Constants;
import com.google.android.exoplayer2.SimpleExoPlayer;
import standin.Backend;
import standin.StandIns;

/** The one-to-many viewer (KurentoViewerActivity), recorded broadcasts and the broadcast sheets. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * One AppHost and backend handle per test, since JUnit builds a new instance for every test
     * method.
     */
    private final AppHost host;
    private final Backend backend;

    public ViewerTest() throws Exception {
        host = new AppHost();
        backend = StandIns.backend();
    }

    /** A broadcast made on the backend by a new user (as PreBroadcastActivity's create call does): {author id, broadcast id}. */
    private String[] broadcast(String author, String name) {
        // The author's first name is the author string and the last name Host, which is why the
        // sheet later shows anna Host.
        String id = backend.createUser(author, "secret1", author, "Host", author + "@mail.example");
        // These coordinates come back in the details map as (48.85, 2.35).
        Map<String, String> p = as(id, "broadcast_name", name, "presenter_type", "1", "latitude", "48.85", "longitude", "2.35");
        // String.valueOf turns the reply's broadcast_id, whatever its type, into the string the
        // intents and backend maps are keyed by.
        return new String[] {id, String.valueOf(backend.call("broadcast/create", p).get("broadcast_id"))};
    }

    private KurentoViewerActivity open(String idOrRecorded, String presenterId, String presenterName) {
        // The first argument is a bare broadcast id for a live room or, for a recording, the video
        // URL and broadcast id joined by a comma, as the tests pass them.
        Intent intent = App.createPlaybackIntent(RuntimeEnvironment.getApplication(), idOrRecorded, presenterId, presenterName, "0", CastType.singleVideo);
        return (KurentoViewerActivity) host.start(intent);
    }

    /** A tiny real MP4 (463 bytes): a 10 s movie with one timed-text track holding one empty cue (no codec needed). */
    static byte[] mp4() {
        // Boxes are built inside out: stbl goes into minf, minf into mdia, mdia into trak and trak
        // into moov.
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), box("tx3g", new byte[6], new byte[] {0, 1})),
                box("stts", ints(0, 1, 1, 10000)), box("stsc", ints(0, 1, 1, 1, 1)), box("stsz", ints(0, 2, 1)), box("stco", ints(0, 1, 461)));
        byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, 10000, 0)), box("hdlr", ints(0, 0), "text".getBytes(), new byte[13]),
                box("minf", stbl));
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] moov = box("moov", box("mvhd", ints(0, 0, 0, 1000, 10000, 0x10000, 0x1000000, 0, 0), ints(matrix), new byte[24], ints(2)),
                box("trak", box("tkhd", ints(7, 0, 0, 1, 0, 10000, 0, 0, 0, 0), ints(matrix), ints(0, 0)), mdia));
        // The file is ftyp, then moov, then the mdat box whose two zero bytes end the file.
        return concat(box("ftyp", "isom".getBytes(), ints(0x200), "isommp41".getBytes()), moov, box("mdat", new byte[2]));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = concat(parts);
        // Each box is a 4-byte big-endian size that counts its own 8-byte header, then the
        // 4-letter type, then the body; box("mdat", new byte[2]) gives size 10 and 10 bytes.
        return concat(ints(body.length + 8), type.getBytes(), body);
    }

    private static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default, the byte order MP4 sizes use, and each value
        // takes exactly four bytes.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(4 * values.length);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Parts are copied in argument order; with no parts the result is empty, so a box with no
        // body is its 8-byte header alone.
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /** An ended broadcast (the author's STOP action) with its recording on the stand-in. */
    private String[] recording(String author, String name) {
        String[] b = broadcast(author, name);
        backend.call("broadcast/action", as(b[0], "broadcast_id", b[1], "type", "3"));
        // Registered under kurento/<id>.mp4, the path the viewer later GETs from stream.example,
        // as the first test's log check shows.
        StandIns.putMedia("kurento/" + b[1] + ".mp4", mp4(), "video/mp4");
        return b;
    }

    /**
     * Sets the text directly, so no key events or input method are involved; the field must be a
     * TextView.
     */
    private static void type(View field, String text) {
        ((android.widget.TextView) field).setText(text);
    }

    @Test
    public void recordingPlaysFromTheStandInAndItsCommentsAndLikesReachTheOthers() throws Exception {
        String[] b = recording("anna", "Evening talk");
        String url = Constants.videoUrl(b[1]);
        // signIn returns the user's id, compared later with the userId the peer receives.
        String me = host.signIn("victor");
        // try-with-resources closes the peer even when an assertion fails.
        try (LivePeer other = new LivePeer("x9", "pia")) {
            // The peer joins the recording's room before the app opens it, so it is present for
            // the comment and like events taken below.
            other.send("joinOffline", "broadcastId", b[1]);
            KurentoViewerActivity screen = open(url + "," + b[1], b[0], "anna");
            host.settle(1500);
            SimpleExoPlayer player = screen.viewHolder.exoPlayer;
            // The same player object backs the offline player view.
            assertEquals(player, screen.viewHolder.offlinePlayer.getPlayer());
            assertEquals(url, player.getCurrentMediaItem().playbackProperties.uri.toString());
            assertTrue(StandIns.LOG.toString(), StandIns.LOG.stream().anyMatch(l -> l.startsWith("GET stream.example") && l.endsWith("/kurento/" + b[1] + ".mp4")));
            assertTrue(player.isPlaying()); // the stand-in's file is read and plays (10 s)
            assertEquals(10000, player.getDuration());
            screen.viewHolder.playPauseIcon.performClick();
            assertFalse(player.getPlayWhenReady());
            assertEquals("▶", screen.viewHolder.playPauseIcon.getText().toString());
            assertEquals(View.VISIBLE, screen.viewHolder.forwardIcon.getVisibility());
            // Paused, the position holds still between reads, so forward and then backward must
            // move it by exactly 1000 ms each way.
            long at = player.getCurrentPosition();
            screen.viewHolder.forwardIcon.performClick();
            assertEquals(at + 1000, player.getCurrentPosition());
            screen.viewHolder.backwardIcon.performClick();
            assertEquals(at, player.getCurrentPosition());
            // The label is minutes and seconds of the position; at 3400 ms it reads 00:03.
            assertEquals(String.format("00:%02d", at / 1000), screen.viewHolder.currentTimeText.getText().toString());
            screen.viewHolder.playPauseIcon.performClick();
            assertTrue(player.getPlayWhenReady());
            // An empty comment is refused with a toast and sends nothing.
            screen.viewHolder.sendButton.performClick();
            assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
            type(screen.viewHolder.commentInput, "Nice one");
            screen.viewHolder.sendButton.performClick();
            // The comment reaches the other watcher with its text and the sender's id.
            JSONObject comment = other.take(host, "comment");
            assertEquals("Nice one", comment.getString("text"));
            assertEquals(me, comment.getString("userId"));
            host.settle(300);
            assertTrue(AppHost.visibleTexts(screen).contains("Nice one"));
            screen.viewHolder.heartIcon.performClick();
            assertEquals(me, other.take(host, "like").getString("userId"));
            // The backend kept the comment with its text at index 2 of the row, and counted one
            // like.
            synchronized (backend) {
                Backend.Broadcast stored = backend.broadcasts.get(b[1]);
                assertEquals("Nice one", stored.comments.get(0)[2]);
                assertEquals(1, stored.likes);
            }
            // The playback thread is captured before the activity is destroyed so the test can
            // wait on it afterwards.
            Thread playback = player.getPlaybackLooper().getThread();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            playback.join(5000);
            assertFalse(playback.isAlive()); // leaving releases the player and ends its playback thread
        }
    }

    @Test
    public void aRecordingShowsACommunicationErrorOfItsRoom() throws Exception {
        String[] b = recording("anna", "Evening talk");
        host.signIn("victor");
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        // The error is fed straight into the signaling client's handler as if the room sent it,
        // and its message must appear on screen.
        screen.signalingClient.handleMessage(new JSONObject().put("id", "error").put("message", "Communication error with the media server"));
        host.settle(300);
        assertTrue(AppHost.visibleTexts(screen).contains("Communication error with the media server"));
    }

    @Test
    public void aCommentSentOfflineLeavesTheSendButtonWorking() throws Exception {
        String[] b = recording("anna", "Evening talk");
        host.signIn("victor");
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        // With no active network the app treats itself as offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(screen.viewHolder.commentInput, "Nice one");
        int toasts = ShadowToast.shownToastCount();
        // Both taps run while the lock is held, so no reply from a server thread that needs the
        // lock lands between them.
        synchronized (backend) { // the server answers nothing meanwhile
            screen.viewHolder.sendButton.performClick();
            // Idling the main looper runs the tap's queued work, so its toast is shown before the
            // next tap.
            shadowOf(Looper.getMainLooper()).idle();
            screen.viewHolder.sendButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
            // One toast per tap; a send that stayed blocked after the first offline tap would
            // leave the count at toasts + 1.
            assertEquals(toasts + 2, ShadowToast.shownToastCount()); // the second tap is not ignored
        }
    }

    /**
     * Every call is made as userId with that user's current token; keyValues alternate key and
     * value, so an odd count throws on the missing value.
     */
    private Map<String, String> as(String userId, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        p.put("user_id", userId);
        p.put("access_token", backend.token(userId));
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return p;
    }

    /**
     * Returns the first added fragment of the type, skipping one the manager still holds but has
     * removed; with none it fails naming the type.
     */
    private static <T extends Fragment> T shown(Activity screen, Class<T> type) {
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void participantsListEveryWatcherInPagesOfTenWithTheCounts() throws Exception {
        String[] b = recording("anna", "Evening talk");
        for (int i = 1; i <= 22; i++) {
            String id = backend.createUser("w" + i, "secret1", "Watcher", "No" + i, "w" + i + "@mail.example");
            // Each of the 22 watchers is a new user acting on the broadcast, and w1's extra action
            // below is the one likesCountView counts.
            backend.call("broadcast/action", as(id, "broadcast_id", b[1], "type", "4"));
        }
        backend.call("broadcast/action", as(backend.userByName("w1").id, "broadcast_id", b[1], "type", "1"));
        host.signIn("victor");
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        // Up to 40 waits of 250 ms, ten seconds, until the static viewers list holds all 23; being
        // static, it is shared by every open viewer.
        for (int wait = 0; wait < 40 && KurentoViewerActivity.viewers.size() < 23; wait++) host.settle(250);
        assertEquals(23, KurentoViewerActivity.viewers.size()); // 22 watchers and victor, pages 1-3
        screen.viewHolder.infoIcon.performClick();
        host.settle(1500);
        ParticipantsDialog dialog = shown(screen, ParticipantsDialog.class);
        // The dialog loads page by page, so it is polled until the partial third page arrives: 10
        // + 10 + 3 = 23.
        for (int wait = 0; wait < 40 && dialog.adapter.getItemCount() < 23; wait++) host.settle(250);
        assertEquals(23, dialog.adapter.getItemCount()); // the partial page 3 too
        assertEquals("Watcher No1", dialog.participants.get(0).name);
        // victor comes last; his last name Tester comes from signIn.
        assertEquals("victor Tester", dialog.participants.get(22).name);
        assertEquals("23", dialog.totalCountView.getText().toString());
        assertEquals("1", dialog.likesCountView.getText().toString());
        assertEquals(View.GONE, dialog.noViewerText.getVisibility());
    }

    @Test
    public void reportIsKeptByTheServerAndLeavesTheBroadcastButNotTwice() throws Exception {
        String[] b = recording("anna", "Evening talk");
        String me = host.signIn("victor");
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        screen.viewHolder.reportButton.performClick();
        host.settle(300);
        ReportDialogFragment report = shown(screen, ReportDialogFragment.class);
        // Tapping a reason sends the report, which the server keeps as the reporter's id and the
        // reason text.
        report.violenceView.performClick();
        host.settle(1000);
        assertEquals("Thank you, the broadcast was reported", ShadowToast.getTextOfLatestToast());
        // A successful report closes the viewer.
        assertTrue(screen.isFinishing());
        synchronized (backend) {
            String[] kept = backend.broadcasts.get(b[1]).reports.get(0);
            assertEquals(me, kept[0]);
            assertEquals("Violence or threats", kept[1]);
        }
        // Same user again: the server refuses a second report, the toast says so, the viewer stays
        // open and one report is stored.
        KurentoViewerActivity again = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        again.viewHolder.reportButton.performClick();
        host.settle(300);
        shown(again, ReportDialogFragment.class).dontLikeView.performClick();
        host.settle(1000);
        assertEquals("You already reported this broadcast", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertEquals(1, backend.broadcasts.get(b[1]).reports.size());
    }

    @Test
    public void infoSheetShowsTheAuthorFollowsSharesAndOpensTheDetails() throws Exception {
        String[] b = recording("anna", "Evening talk");
        String me = host.signIn("victor");
        backend.call("broadcast/action", as(me, "broadcast_id", b[1], "type", "1"));
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        screen.viewHolder.menuVideoIcon.performClick();
        host.settle(1000);
        BroadcastMoreSheet sheet = shown(screen, BroadcastMoreSheet.class);
        // The sheet fills its fields from the server's reply, so it is read after a second of
        // settling.
        assertEquals("anna Host", sheet.userContentText.getText().toString());
        assertEquals("Recorded", sheet.timeText.getText().toString());
        assertEquals("1", sheet.viewerCountText.getText().toString()); // victor's view
        assertEquals("Follow", sheet.followText.getText().toString());
        assertEquals(View.VISIBLE, sheet.followLayout.getVisibility());
        // Following is stored in the backend's follows set as follower>author.
        sheet.followLayout.performClick();
        host.settle(1000);
        synchronized (backend) {
            assertTrue(backend.follows.contains(me + ">" + b[0]));
        }

        // The sheet is opened afresh to show the follow state the server now reports.
        screen.viewHolder.menuVideoIcon.performClick();
        host.settle(1000);
        sheet = shown(screen, BroadcastMoreSheet.class);
        assertEquals("Followed", sheet.followText.getText().toString());
        sheet.shareLayout.performClick();
        host.settle(300);
        // host.external records intents sent outside the app; the last is the share chooser, whose
        // wrapped intent carries the link as its text.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Constants.shareUrl(b[1]), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        screen.viewHolder.menuVideoIcon.performClick();
        host.settle(1000);
        // Details opens the participants dialog with a map fragment.
        shown(screen, BroadcastMoreSheet.class).detailsLayout.performClick();
        host.settle(1000);
        ParticipantsDialog details = shown(screen, ParticipantsDialog.class);
        ViewGroup map = (ViewGroup) details.mapFragment.getView();
        assertEquals(1, map.getChildCount()); // the map marker's title and place
        // The name given at creation, followed by the coordinates broadcast sent.
        assertEquals("Evening talk (48.85, 2.35)", ((TextView) map.getChildAt(0)).getText().toString());
        assertEquals("1", details.likesCountView.getText().toString());
        assertEquals("victor Tester", details.participants.get(0).name);
    }

    @Test
    public void infoSheetTakesRepliesWithoutFlagsOrStatusAndSharesAnHttpLinkWithoutId() throws Exception {
        String[] b = recording("anna", "Evening talk");
        host.signIn("victor");
        KurentoViewerActivity screen = open(Constants.videoUrl(b[1]) + "," + b[1], b[0], "anna");
        host.settle(1000);
        // Built directly with an http share link ending in the broadcast id, then fed replies that
        // lack the other fields.
        BroadcastMoreSheet sheet = BroadcastMoreSheet.newInstance("Viewer", "http://stream.example/share/" + b[1], "offline");
        sheet.show(screen.getSupportFragmentManager(), null);
        host.settle(1000);
        // A reply with broadcast_status stop and no is_follow still shows Recorded.
        new BroadcastInfoCallback(sheet).onSuccess("{\"result\":[{\"author_name\":\"anna Host\",\"broadcast_status\":\"stop\"}]}");
        assertEquals("Recorded", sheet.timeText.getText().toString());
        // is_follow arrives as the string true and the reply has no broadcast_status, yet the
        // follow label updates.
        new BroadcastInfoCallback(sheet).onSuccess("{\"result\":[{\"author_name\":\"anna Host\",\"is_follow\":\"true\"}]}");
        assertEquals("Followed", sheet.followText.getText().toString());
        sheet.shareLayout.performClick();
        host.settle(300);
        Intent chooser = host.external.get(host.external.size() - 1);
        // The given link is shared unchanged.
        assertEquals("http://stream.example/share/" + b[1], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void authorDeletesTheRecordingFromTheViewerAndItLeavesTheFeeds() throws Exception {
        String[] b = recording("anna", "Evening talk");
        // Signed in as the author, so her own recording is on the home feed.
        host.signIn("anna");
        Activity home = host.launch();
        assertTrue(AppHost.visibleTexts(home).contains("Evening talk"));
        // HomeTest's helpers find the Home fragment's row showing the broadcast name.
        HomeTest.rowOf(host, ((HomeFragment) HomeTest.top(home)).holder.recyclerView, "Evening talk").performClick();
        KurentoViewerActivity screen = (KurentoViewerActivity) host.settle(1000); // the author's recording opens here
        // The report button is hidden on the author's own broadcast.
        assertEquals(View.GONE, screen.viewHolder.reportButton.getVisibility());
        screen.viewHolder.deleteIcon.performClick();
        // Deleting asks for confirmation in a dialog; btn_yes confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Activity after = host.settle(2000);
        assertTrue(screen.isFinishing());
        assertTrue(after instanceof com.fenleto.liveplus.activity.HomeActivity);
        synchronized (backend) {
            assertTrue(backend.broadcasts.get(b[1]).deleted);
        }
        // Home is shown again without the deleted recording.
        assertFalse(AppHost.visibleTexts(after).contains("Evening talk"));
    }

    @Test
    public void authorsLiveBroadcastIsJoinedWithTheOfferShownAndEndsWithThanks() throws Exception {
        // Created but never ended, so the broadcast is live.
        String[] b = broadcast("anna", "Morning run");
        try (LivePeer presenter = new LivePeer(b[0], "anna")) { // anna broadcasts (a second device)...
            // The presenter publishes in the room before the app opens it, so the viewer joins a
            // running broadcast.
            presenter.publish(host, b[1], "admin");
            host.signIn("anna"); // ...and opens her own live broadcast (live map, a push): the one-stream viewer
            // A live broadcast is opened by id alone, without a video URL.
            KurentoViewerActivity screen = open(b[1], b[0], "anna");
            // The presenter gets a viewers message announcing the join with the joining user's id,
            // here anna's own.
            JSONObject seen = presenter.take(host, "viewers");
            assertTrue(seen.getBoolean("joined"));
            assertEquals(b[0], seen.getJSONObject("user").getString("userId"));
            host.settle(500);
            assertEquals(View.VISIBLE, screen.viewHolder.remoteVideoView.getVisibility());
            assertEquals(View.VISIBLE, screen.viewHolder.commentLayout.getVisibility());
            List<String> texts = AppHost.visibleTexts(screen);
            // The waiting text is gone once the offer is answered, and the presenter's name shows.
            assertFalse(texts.contains("Please wait…"));
            assertTrue(texts.contains("anna"));

            // The presenter leaving ends the broadcast for the viewer, which shows the thanks text
            // and hides the comment bar.
            presenter.leave(b[1]);
            host.settle(500);
            texts = AppHost.visibleTexts(screen);
            assertTrue(texts.toString(), texts.contains("The broadcast has ended. Thank you for watching"));
            assertEquals(View.GONE, screen.viewHolder.commentLayout.getVisibility());
        }
    }
}
