/*
 * Drives e-mail sign-in, sign-up, password reset, the privacy page and the offline notice through
 * real activities hosted by AppHost, with the Backend from StandIns answering the app's requests.
 * Results are read from the stored session in App.getPreferences(), from toasts via ShadowToast,
 * and from the request log StandIns.LOG. setUp clears that log, so each test sees only its own
 * requests. Because replies arrive on other threads, until() settles the host in 100 ms steps
 * until a condition holds or a minute passes, then returns the current screen. type and
 * signInByEmail fill fields by id and press the login button.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.auth.RegisterUploadListener;
import app.util.AppPreferences;
import app.util.VideoUploader;

import com.fenleto.liveplus.activity.ForgotPassword;
import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.RegisterActivity;
import com.fenleto.liveplus.activity.WebViewPrivacyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.StandIns;

/** E-mail sign-in, sign-up, password reset, the privacy page and the offline notice, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private AppHost host;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        backend = StandIns.backend();
        // An empty log lets tests prove a request was never sent, as with user/login on empty
        // fields.
        StandIns.LOG.clear();
    }

    @Test
    public void emailSignInStoresTheSessionAndOpensHome() {
        String id = backend.createUser("ann", "secret1", "Ann", "Lee", "ann@mail.example");
        // The user is edited under the backend's lock because requests are answered on other
        // threads.
        synchronized (backend) { backend.users.get(id).coins = 40; backend.users.get(id).country = "NL"; }
        Activity login = host.launch();
        signInByEmail(login, "ann@mail.example", "secret1");
        Activity screen = until(() -> host.current() instanceof HomeActivity);

        // The latest toast is added to the failure message, so a server error shows up when Home
        // never opens.
        assertTrue(screen + " " + ShadowToast.getTextOfLatestToast(), screen instanceof HomeActivity);
        AppPreferences session = App.getPreferences();
        assertEquals(id, session.getUserId());
        assertEquals("ann", session.getUserName());
        assertEquals("Lee", session.getLastName());
        assertEquals("NL", session.getCountry());
        assertEquals(40, session.getCoins());
        // E-mail sign-in stores "no" for the FbLogin flag.
        assertEquals("no", session.getFbLogin());
        // The stored token must be the one the backend issued for this user.
        assertEquals(backend.token(id), session.getAccessToken());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsSendNothing() {
        String id = backend.createUser("bob", "secret1", "Bob", "Ray", "bob@mail.example");
        String token = backend.token(id);
        Activity login = host.launch();
        // Both fields are empty, and the name check comes first.
        login.findViewById(R.id.login_txt).performClick();
        assertEquals("Please enter your e-mail or user name", ShadowToast.getTextOfLatestToast());
        type(login, R.id.email_address, "bob");
        login.findViewById(R.id.login_txt).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        // Settling gives any request time to be sent, so its absence from the log means something.
        host.settle(500);
        assertFalse(StandIns.LOG.toString(), StandIns.LOG.stream().anyMatch(l -> l.endsWith("user/login")));

        signInByEmail(login, "bob", "wrong12");
        until(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof LoginActivity);
        // A failed sign-in leaves the stored user id empty.
        assertEquals("", App.getPreferences().getUserId());
        // The backend token is unchanged, so the failed attempt issued no new one.
        assertEquals(token, backend.token(id));
    }

    @Test
    public void signUpWithPictureCreatesTheAccountThatThenSignsInByEmail() throws Exception {
        Activity login = host.launch();
        login.findViewById(R.id.signup_linear).performClick();
        RegisterActivity register = (RegisterActivity) host.settle(300);

        register.findViewById(R.id.avatar).performClick();
        host.settle(300);
        // host.external records intents aimed outside the app; the last one is the picture
        // chooser.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Delivering a result with a file URI acts as if the user picked that picture.
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture()));
        // uploadedImage is filled only once the upload reply arrives, so the test waits for it.
        until(() -> !register.uploadedImage.isEmpty());
        assertEquals("Image uploaded", ShadowToast.getTextOfLatestToast());

        fillSignUp(register, "cleo", "cleo@mail.example");
        register.findViewById(R.id.signup_txt).performClick();
        Activity home = until(() -> host.current() instanceof HomeActivity);
        assertTrue(ShadowToast.getTextOfLatestToast(), home instanceof HomeActivity);
        Backend.User cleo = backend.userByName("cleo");
        assertEquals(cleo.id, App.getPreferences().getUserId());
        assertEquals("Cleo", cleo.firstName);
        // "AR" follows from picking Argentina in fillSignUp, and "Salta" was typed into the state
        // field.
        assertEquals("AR", cleo.country);
        assertEquals("Salta", cleo.state);
        assertEquals(register.uploadedImage, cleo.profilePic);
        // Log entries read as method, host and path.
        assertTrue(StandIns.LOG.contains("POST stream.example /lumen/public/fileupload"));

        // Clearing the preferences signs out, so the next launch shows the login screen.
        App.getPreferences().clearAll();
        login = host.launch();
        // The e-mail address works as the login name too.
        signInByEmail(login, "cleo@mail.example", "secret1");
        until(() -> host.current() instanceof HomeActivity);
        assertEquals(cleo.id, App.getPreferences().getUserId());
    }

    @Test
    public void signUpWithATakenNameOrEmailShowsTheServersMessage() {
        backend.createUser("dana", "secret1", "Dana", "Ok", "dana@mail.example");
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        RegisterActivity register = (RegisterActivity) host.current();
        fillSignUp(register, "dana", "new@mail.example");
        register.findViewById(R.id.signup_txt).performClick();
        until(() -> "This username is taken".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This username is taken", ShadowToast.getTextOfLatestToast());

        // Only the name and e-mail change; the other filled fields stay as they were.
        type(register, R.id.user_name, "dana2");
        type(register, R.id.email_address, "dana@mail.example");
        register.findViewById(R.id.signup_txt).performClick();
        until(() -> "This email is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof RegisterActivity);
        // Neither failed sign-up added a user, so only the first account exists.
        assertEquals(1, backend.users.size());
    }

    @Test
    public void forgotPasswordAnswersKnownUnknownAndInvalidAddresses() {
        backend.createUser("eve", "secret1", "Eve", "Ng", "eve@mail.example");
        Activity login = host.launch();
        login.findViewById(R.id.forgot_txt).performClick();
        ForgotPassword forgot = (ForgotPassword) host.settle(300);

        // An address with no dot in its domain is rejected on the device, and no request is sent.
        type(forgot, R.id.email_address, "eve@mail");
        forgot.findViewById(R.id.submit_txt).performClick();
        assertEquals("Please enter a valid e-mail", ShadowToast.getTextOfLatestToast());
        host.settle(300);
        assertFalse(StandIns.LOG.stream().anyMatch(l -> l.endsWith("user/forgotpassword")));

        type(forgot, R.id.email_address, "nobody@mail.example");
        forgot.findViewById(R.id.submit_txt).performClick();
        until(() -> "No account with this email".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown address keeps the reset screen open.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.email_address, "eve@mail.example");
        forgot.findViewById(R.id.submit_txt).performClick();
        // A known address finishes the screen, and the confirmation toast names the address.
        until(forgot::isFinishing);
        assertEquals("Password reset instructions were sent to eve@mail.example", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinksOnLoginAndSignUpOpenThePolicyAndBackLeavesIt() {
        Activity login = host.launch();
        followPolicyLinks(login);
        login.findViewById(R.id.signup_linear).performClick();
        Activity register = host.settle(300);
        assertTrue(register instanceof RegisterActivity);
        followPolicyLinks(register);
    }

    /** Taps the terms and the policy words of the screen's privacy line: each opens the policy page, Back returns. */
    private void followPolicyLinks(Activity screen) {
        TextView line = screen.findViewById(R.id.privacyTxt1);
        // The line must hold exactly two clickable spans, the terms and the policy, and both lead
        // to the same policy URL.
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan link : links) {
            link.onClick(line);
            Activity page = host.settle(300);
            assertTrue(page instanceof WebViewPrivacyActivity);
            assertEquals("https://www.vendor.example/en/privacy-policy", shadowOf(((WebViewPrivacyActivity) page).webView).getLastLoadedUrl());
            // Back finishes the page, and settling must return to the screen that opened it.
            page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(page.isFinishing());
            assertEquals(screen, host.settle(100));
        }
    }

    @Test
    public void continueOnTheCertificateWarningOfThePolicyPageStillRefusesThePage() {
        host.start(new Intent(RuntimeEnvironment.getApplication(), WebViewPrivacyActivity.class).putExtra("urlContent", "https://www.vendor.example/en/privacy-policy"));
        WebViewPrivacyActivity page = (WebViewPrivacyActivity) host.current();
        // A fresh handler is passed with a null error, so only the handler's outcome is checked.
        SslErrorHandler handler = new SslErrorHandler();
        shadowOf(page.webView).getWebViewClient().onReceivedSslError(page.webView, handler, null);
        // The positive button continues past the warning, yet the handler must be cancelled rather
        // than proceeded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100);
        assertFalse(shadowOf(handler).wasProceedCalled());
        assertTrue(shadowOf(handler).wasCancelCalled());
    }

    @Test
    public void aFailedPictureUploadOnSignUpEndsTheWaitAndSaysSo() throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        RegisterActivity register = (RegisterActivity) host.current();
        // The zero-byte file makes the upload fail.
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.png");
        new FileOutputStream(empty).close();
        // The listener is bound to this register screen, so the failure path resets its upload
        // state and progress layout.
        VideoUploader.withListener(new RegisterUploadListener(register)).upload(empty);
        until(() -> !register.isUploading);
        assertTrue(StandIns.LOG.contains("POST stream.example /lumen/public/fileupload"));
        assertFalse(register.isUploading);
        assertEquals(View.GONE, register.progressLayout.getVisibility());
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkARequestShowsTheNoNetworkMessage() {
        backend.createUser("fay", "secret1", "Fay", "Lo", "fay@mail.example");
        Activity login = host.launch();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        signInByEmail(login, "fay", "secret1");
        host.settle(100);
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("No network connection"));
    }

    private void fillSignUp(RegisterActivity register, String name, String email) {
        type(register, R.id.first_name, "Cleo");
        type(register, R.id.last_name, "Park");
        type(register, R.id.user_name, name);
        type(register, R.id.email_address, email);
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret1");
        type(register, R.id.state, "Salta");
        // Tapping the country field opens a picker dialog whose list rows are country names.
        register.findViewById(R.id.country).performClick();
        host.settle(100);
        ListView countries = ((AlertDialog) register.countryPicker.getDialog()).getListView();
        for (int i = 0; i < countries.getCount(); i++) {
            // A row is clicked by position with a null view.
            if ("Argentina".equals(countries.getItemAtPosition(i))) countries.performItemClick(null, i, i);
        }
        host.settle(100);
        assertEquals("Argentina", register.countryField.getText().toString());
    }

    /** A picked picture as a file the content resolver opens. */
    private static Uri picture() throws Exception {
        // A 40 by 40 red bitmap is written as a PNG into the cache directory and returned as a
        // file URI.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static void signInByEmail(Activity login, String name, String password) {
        type(login, R.id.email_address, name);
        type(login, R.id.password, password);
        login.findViewById(R.id.login_txt).performClick();
    }

    /** Lets time pass until the condition holds (replies come from other threads), at most a minute of wall time. */
    Activity until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) host.settle(100);
        // The current screen is returned even after a timeout, so callers still assert the outcome
        // themselves.
        return host.current();
    }

    /**
     * The text is set directly, with no key events sent.
     */
    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }
}
