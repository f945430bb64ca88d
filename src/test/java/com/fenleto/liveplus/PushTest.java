/*
 * Exercises push handling end to end under Robolectric. push builds a data message, hands it to a
 * freshly set-up FCMCallbackService, and finds what was posted by comparing the notification
 * manager's list before and after. The tests check the title, channel and icon for each type. They
 * check that nothing is shown when the sender is the signed-in user, when any of four static live
 * flags is set, or when no user id is stored. tapOn pulls the intent saved in a notification's
 * content PendingIntent so the host can start it as a tap would. host() clears the live flags, so
 * it runs first in every test.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.profile.FollowRequestFragment;
import app.profile.ProfileFragment;
import app.types.CastType;
import app.wallet.SettingsFragment;
import app.wallet.WithdrawRequestFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MPresenterActivity;
import com.fenleto.liveplus.activity.kurento.KurentoM2MViewerActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MAdminActivity;
import com.fenleto.liveplus.activity.kurento.MultiSeatM2MViewerActivity;
import com.fenleto.liveplus.fcm.FCMCallbackService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.StandIns;

/** Issue 15: push messages shown by FCMCallbackService, their taps routed by HomeActivity, cleared by live screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void eachTypeShowsItsTitleAndMessageOnTheAppChannelUnlessSignedOutOwnOrLive() throws Exception {
        AppHost host = host();
        String ann = host.signIn("ann");
        // Each pair maps a push type to the title it must show. Both withdrawal types share one
        // title, so titles are matched by message text, not by position.
        String[][] types = {{"add_group", "Group Notification"}, {"request_sent", "Request Notification"},
                {"follow", "Follow Notification"}, {"request_accept", "Accept Notification"},
                {"start_broadcast", "Broadcast Notification"}, {"withdraw_approved", "Withdrawal Status"},
                {"withdraw_cancelled", "Withdrawal Status"}, {"gift_received", "Gift Received"}};
        // Sender "7" is not the signed-in user, so all eight pushes are expected to appear.
        for (String[] type : types) push(type[0], "msg " + type[0], "7", "1");
        assertEquals(types.length, shown().size());
        for (Notification n : shown()) {
            String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            String title = null;
            // Each message text is unique, such as "msg follow", which finds the expected title
            // whatever order shown() returns.
            for (String[] type : types) if (text.equals("msg " + type[0])) title = type[1];
            assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
            // The channel id is expected to equal the package name.
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), n.getChannelId());
            assertEquals(R.drawable.liveplus_small, n.getSmallIcon().getResId());
        }
        // The sender is the signed-in user, so this follow must not post anything.
        push("follow", "from me", ann, "2");
        // Each flag is set alone and cleared again, so every live screen's suppression is checked
        // on its own.
        for (int flag = 0; flag < 4; flag++) {
            setLive(flag, true);
            push("follow", "while live", "7", "3");
            setLive(flag, false);
        }
        // An empty user id is what counts as signed out here.
        App.getPreferences().setUserId("");
        push("follow", "signed out", "7", "4");
        // The count stays at eight, which proves the own, live and signed-out pushes posted
        // nothing.
        assertEquals(types.length, shown().size());
        app.live.NotificationHelper tinted = new app.live.NotificationHelper(RuntimeEnvironment.getApplication());
        tinted.iconRes = R.drawable.liveplus_small;
        tinted.accentColor = 0xFF3366CC; // an opaque colour is a negative int
        // Clearing first leaves the tinted notification as the only one, so get(0) is it.
        app.live.NotificationHelper.cancelAll();
        tinted.show("Tinted", "tinted", null);
        assertEquals(0xFF3366CC, shown().get(0).color);
    }

    @Test
    public void tapOpensHomeRoutedByTypeAndMarksRead() throws Exception {
        AppHost host = host();
        Backend backend = StandIns.backend();
        String ann = host.signIn("ann");
        String bob = host.signIn("bob");
        // This follow creates the notification record on the followed user's side. Signing that
        // user back in makes the tapped push belong to the current session.
        HomeTest.api("user/follow_unfollow_block", bob, "type", "1", "member_id", ann);
        HomeTest.api("broadcast/create", ann, "broadcast_name", "Ann live");
        host.signIn("ann");
        // This id travels as push_notification_id, which lets the tap mark this record read.
        String note = backend.notificationsOf(ann).get(0).id;

        // push() sets object_id to the sender, so a follow tap is expected to open the sender's
        // profile.
        HomeActivity home = (HomeActivity) host.start(tapOn(push("follow", "bob follows you", bob, note)));
        // Marking as read happens asynchronously, so the test waits before asserting.
        HomeTest.until(host, () -> backend.notificationsOf(ann).get(0).read);
        assertEquals(bob, ((ProfileFragment) HomeTest.top(home)).userId);
        assertTrue(backend.notificationsOf(ann).get(0).read);

        // The extra pair overrides object_id with 55, because a later addData with the same key
        // replaces the earlier value, so the viewer for broadcast 55 is expected.
        host.start(tapOn(push("start_broadcast", "live now", bob, "x1", "object_id", "55", "presenter_type", "1")));
        HomeTest.viewerOf("55");

        Object[][] routes = {{"gift_received", SettingsFragment.class}, {"withdraw_cancelled", WithdrawRequestFragment.class},
                {"request_sent", FollowRequestFragment.class}};
        for (Object[] route : routes) {
            Activity screen = host.start(tapOn(push((String) route[0], "m", bob, "x2")));
            // Settling lets the fragment transaction finish before the top fragment is read.
            host.settle(1000);
            assertEquals(route[1], HomeTest.top(screen).getClass());
        }

    }

    @Test
    public void liveScreensClearShownNotificationsOnResume() throws Exception {
        AppHost host = host();
        String bob = host.signIn("bob");
        // Presenter types 4 and 1 match the multi-seat and single viewers checked below.
        HomeTest.api("broadcast/create", bob, "broadcast_name", "Seats", "presenter_type", "4");
        HomeTest.api("broadcast/create", bob, "broadcast_name", "Solo", "presenter_type", "1");
        host.signIn("ann");
        Object[][] screens = {{"Seats", CastType.groupVideo4Seats, MultiSeatM2MViewerActivity.class},
                {"Solo", CastType.singleVideo, KurentoM2MViewerActivity.class}};
        // Each round posts two notifications and then opens a viewer, whose resume must clear
        // them.
        for (Object[] screen : screens) {
            push("follow", "one", bob, "1");
            push("add_group", "two", bob, "2");
            assertEquals(2, shown().size());
            Activity viewer = host.start(App.createPlaybackIntent(RuntimeEnvironment.getApplication(),
                    HomeTest.idOf((String) screen[0]), bob, "bob", "0", (CastType) screen[1]));
            host.settle(500);
            assertEquals(screen[2], viewer.getClass());
            assertEquals(0, shown().size());
            // Tearing down the last started screen means the next round opens its viewer fresh.
            host.started.get(host.started.size() - 1).pause().stop().destroy();
        }
    }

    // ---- helpers ----

    /** Hands the service a data message as the push stand-in does; returns the notification it showed. */
    static Notification push(String type, String message, String senderId, String noteId, String... more) {
        // The sender id doubles as object_id, and the sender name is fixed.
        RemoteMessage.Builder data = new RemoteMessage.Builder("app@fcm.example")
                .addData("type", type).addData("message", message).addData("push_notification_id", noteId)
                .addData("object_id", senderId).addData("sender_user_id", senderId).addData("sender_user_name", "bob");
        // Extras are read as key/value pairs; the i + 1 < more.length test drops an unpaired
        // trailing key.
        for (int i = 0; i + 1 < more.length; i += 2) data.addData(more[i], more[i + 1]);
        // The snapshot marks what was already posted, so a result of null means the service
        // suppressed the message.
        List<Notification> before = shown();
        Robolectric.setupService(FCMCallbackService.class).onMessageReceived(data.build());
        for (Notification n : shown()) if (!before.contains(n)) return n;
        return null;
    }

    /** Each test starts outside any live screen (the flags are static). */
    static AppHost host() throws Exception {
        // Indexes 0 to 3 cover every flag that setLive knows.
        for (int flag = 0; flag < 4; flag++) setLive(flag, false);
        return new AppHost();
    }

    static Intent tapOn(Notification notification) {
        // The shadow returns the Intent wrapped by the content PendingIntent, which is the intent
        // a tap would fire.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static List<Notification> shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Any which outside 0 to 3 changes nothing.
     */
    static void setLive(int which, boolean on) {
        if (which == 0) KurentoM2MPresenterActivity.created = on;
        if (which == 1) MultiSeatM2MAdminActivity.isRunning = on;
        if (which == 2) KurentoM2MViewerActivity.liveMode = on;
        if (which == 3) MultiSeatM2MViewerActivity.liveMode = on;
    }
}
