/*
 * Drives the login screen's Google and Facebook buttons under Robolectric, with the account each
 * provider returns taken from a system property, then checks the user the StandIns backend stored
 * and the session kept in the app's preferences. setUp clears the shared request log so the log
 * checks see only this test's requests, and tearDown clears both account properties so no later
 * test inherits an account. Replies come from other threads, so the tests poll with until.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.fcm.FCMCallbackService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIns;

/** Google and Facebook sign-in through the sign-in stand-ins, and the device token the sign-ins send. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private AppHost host;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        backend = StandIns.backend();
        StandIns.LOG.clear();
    }

    @After
    public void tearDown() {
        System.clearProperty("standin.google.account");
        System.clearProperty("standin.facebook.account");
    }

    @Test
    public void googleSignInUploadsThePhotoAndOpensHomeWithASocialSession() {
        // Comma-separated provider id, display name, e-mail and photo URL, read back below as
        // authId g-77, user GinaGold, the e-mail and a GET of the photo path.
        System.setProperty("standin.google.account", "g-77,Gina Gold,gina@mail.example,https://stream.example/lumen/public/image/user/g-77");
        // Set before launch so the sign-in can send it; the last assertion finds it on the stored
        // user.
        fcmGivesToken("fcm-token-2");
        Activity login = host.launch();
        login.findViewById(R.id.btnLoginWithGPlus).performClick();
        Activity screen = until(() -> host.current() instanceof HomeActivity);

        // The message names the screen, the latest toast and the request log, so a failure shows
        // where the flow stopped.
        assertTrue(screen + " " + ShadowToast.getTextOfLatestToast() + StandIns.LOG, screen instanceof HomeActivity);
        assertTrue(StandIns.LOG.contains("GET stream.example /lumen/public/image/user/g-77"));
        Backend.User gina = backend.userByName("GinaGold");
        assertEquals("google", gina.authType);
        assertEquals("g-77", gina.authId);
        assertEquals("gina@mail.example", gina.email);
        // The fetched photo is stored again through the upload path, so profilePic no longer
        // points at the g-77 URL.
        assertTrue(gina.profilePic, gina.profilePic.startsWith("https://stream.example/lumen/public/image/upload/"));
        assertEquals(gina.id, App.getPreferences().getUserId());
        assertEquals(backend.token(gina.id), App.getPreferences().getAccessToken());
        // Yes for a Google sign-in too, so the flag marks any social session.
        assertEquals("yes", App.getPreferences().getFbLogin());
        assertEquals("fcm-token-2", gina.deviceToken);
    }

    @Test
    public void googleSignInWhosePhotoCannotBeFetchedSignsInWithoutIt() {
        System.setProperty("standin.google.account", "g-78,Gus Grey,gus@mail.example,https://stream.example/kurento/gone.mp4");
        Activity login = host.launch();
        login.findViewById(R.id.btnLoginWithGPlus).performClick();
        Activity screen = until(() -> host.current() instanceof HomeActivity);

        assertTrue(screen + " " + StandIns.LOG, screen instanceof HomeActivity);
        assertTrue(StandIns.LOG.contains("GET stream.example /kurento/gone.mp4"));
        Backend.User gus = backend.userByName("GusGrey");
        assertEquals("g-78", gus.authId);
        // A failed photo fetch leaves the picture empty but does not stop the sign-in.
        assertEquals("", gus.profilePic);
        assertEquals(gus.id, App.getPreferences().getUserId());
    }

    @Test
    public void googleSignInWithoutAnAccountIsCancelledAndLoginStays() {
        Activity login = host.launch();
        login.findViewById(R.id.btnLoginWithGPlus).performClick();
        // With no account property set the flow ends without a new screen, so a fixed second of
        // settling replaces polling.
        host.settle(1000);
        assertTrue(host.current() instanceof LoginActivity);
        // No request ending in user/oauth means the sign-in never reached the server.
        assertFalse(StandIns.LOG.toString(), StandIns.LOG.stream().anyMatch(l -> l.endsWith("user/oauth")));
        assertEquals("", App.getPreferences().getUserId());
    }

    @Test
    public void facebookSignInUploadsThePictureAndOpensHome() {
        System.setProperty("standin.facebook.account", "fb-9,Finn Berg,finn@mail.example");
        Activity login = host.launch();
        login.findViewById(R.id.fb_login_txt).performClick();
        Activity screen = until(() -> host.current() instanceof HomeActivity);

        assertTrue(screen + " " + ShadowToast.getTextOfLatestToast() + StandIns.LOG, screen instanceof HomeActivity);
        assertTrue(StandIns.LOG.contains("GET graph.facebook.com /fb-9/picture"));
        Backend.User finn = backend.userByName("FinnBerg");
        assertEquals("facebook", finn.authType);
        assertEquals("fb-9", finn.authId);
        // The display name Finn Berg is split at its space into first and last name.
        assertEquals("Finn", finn.firstName);
        assertEquals("Berg", finn.lastName);
        assertTrue(finn.profilePic, finn.profilePic.startsWith("https://stream.example/lumen/public/image/upload/"));
        assertEquals(finn.id, App.getPreferences().getUserId());
        assertEquals("yes", App.getPreferences().getFbLogin());
    }

    @Test
    public void theTokenFcmGivesIsTheOneTheSignInsSend() {
        fcmGivesToken("fcm-token-1");

        String id = backend.createUser("hal", "secret1", "Hal", "Ito", "hal@mail.example");
        Activity login = host.launch();
        SignInTest.signInByEmail(login, "hal", "secret1");
        until(() -> host.current() instanceof HomeActivity);
        assertEquals("fcm-token-1", App.getPreferences().getDeviceToken());
        synchronized (backend) { assertEquals("fcm-token-1", backend.users.get(id).deviceToken); }
    }

    /** The push service hands the app a new token, as FCM does when it makes one (the served FirebaseInstanceId can't here). */
    private static void fcmGivesToken(String token) {
        // Robolectric creates the service and onNewToken is called directly; the token must
        // already be in the preferences when a sign-in reads it.
        Robolectric.setupService(FCMCallbackService.class).onNewToken(token);
        assertEquals(token, App.getPreferences().getDeviceToken());
    }

    /** Lets time pass until the condition holds (replies come from other threads), at most a minute of wall time. */
    private Activity until(BooleanSupplier done) {
        // Bounded by wall time so a flow that never reaches its screen ends the loop instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) host.settle(100);
        // Returns the current screen even on timeout, so the caller's instanceof check fails with
        // that screen named.
        return host.current();
    }
}
