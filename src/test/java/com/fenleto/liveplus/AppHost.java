/*
 * Drives the app under Robolectric the way a launcher and the system would. The constructor resets
 * the services in standin.StandIns and the app's static singletons, signIn writes a backend
 * account into the preferences, and launch starts the launcher activity. settle then advances the
 * main looper in 50 ms steps, starts each activity the app requested, and returns results to
 * callers. current picks the screen under test from started, and visibleTexts and screenshot read
 * what that screen shows. Create one AppHost per test, because the constructor clears shared
 * state.
 */
package com.fenleto.liveplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part, as a launcher and the system would do it under Robolectric: starts the
 * stand-in servers, launches the app by its launcher intent, starts each activity the app asks
 * for, and reads what the screen shows.
 */
public final class AppHost {

    /**
     * Every controller built by start, oldest first; current() searches it from the end.
     */
    public final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Activities started for a result: the activity, its caller and the caller's request. */
    private final Map<Activity, Object[]> awaited = new IdentityHashMap<>();

    /** Play's billing service, as a device with Play provides it: unpaid unless a test's own call arms a purchase. */
    public final InAppBillingServiceStandIn playBilling = new InAppBillingServiceStandIn(RuntimeEnvironment.getApplication());

    /** Each test starts as a fresh install: empty session and stand-in state. */
    public AppHost() throws Exception {
        // The singletons are cleared here so that nothing a previous test stored in them reaches
        // this one.
        standin.StandIns.start();
        standin.StandIns.backend().reset();
        standin.signal.SignalingServer.reset();
        app.util.AppPreferences.instance = null;
        app.util.FontManager.instance = null;
        app.wallet.CoinsFragment.billing = null;
        // Routes a bindService call for the billing intent to playBilling, so the app gets this
        // object's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                InAppBillingServiceStandIn.bindIntent(), InAppBillingServiceStandIn.COMPONENT, playBilling);
    }

    /** Makes an account on the stand-in backend and stores its session as a sign-in does. */
    public String signIn(String username) {
        standin.Backend backend = standin.StandIns.backend();
        // Reuses an account that already exists under the name, so calling signIn twice with one
        // username returns the same id; the other arguments matter only when the account is
        // created.
        String id = backend.userByName(username) != null ? backend.userByName(username).id
                : backend.createUser(username, "secret1", username, "Tester", username + "@mail.example");
        // Writes the same fields that a real sign-in leaves in App's preferences, so the app
        // starts as signed in.
        app.util.AppPreferences session = App.getPreferences();
        session.setUserId(id);
        session.setUserName(username);
        session.setAccessToken(backend.token(id));
        session.setProfileImage(standin.Backend.MEDIA + "image/user/" + id);
        return id;
    }

    /** Launches the app as a launcher does and follows it to the screen it lands on. */
    public Activity launch() {
        // The activity the manifest marks as the launcher's entry point.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launcher);
        // With 50 ms steps, 3000 ms of looper time means 60 rounds of starting and delivering
        // activities.
        return settle(3000);
    }

    /** Intents the app started that no activity of this app handles (a browser, a share sheet...). */
    public final List<Intent> external = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An intent without a component that resolves to nothing, or to another package, is
        // recorded in external instead of being started, and null is returned.
        if (intent.getComponent() == null && (target == null || !RuntimeEnvironment.getApplication().getPackageName().equals(target.activityInfo.packageName))) {
            external.add(intent);
            return null;
        }
        try {
            // An explicit component is used as given; an implicit intent uses the activity that
            // resolveActivity found.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : target.activityInfo.name;
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            // setup() runs the activity through create, start, resume and becoming visible before
            // returning it.
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that resolves but cannot be loaded fails the test loudly.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets time pass on the main looper, starting every activity the app starts meanwhile and
     * handing the result of one started for a result back to its caller when it finishes.
     */
    public Activity settle(long millis) {
        long step = 50;
        // A length that is not a multiple of step rounds up: settle(120) runs the steps at 0, 50
        // and 100, so 150 ms pass.
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            // Matched by identity, because Intent does not override equals; a request pairs only
            // with the same intent object when it is started.
            Map<Intent, Object[]> forResult = new IdentityHashMap<>();
            // Robolectric keeps one list of activities started for a result: their caller is the one in front
            Activity top = current();
            ShadowActivity.IntentForResult request;
            while (top != null && (request = shadowOf(top).getNextStartedActivityForResult()) != null) {
                forResult.put(request.intent, new Object[] {top, request});
            }
            Intent next;
            // Activities started during another activity's setup are queued and picked up by this
            // same loop.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                Activity activity = start(next);
                if (activity != null && forResult.containsKey(next)) awaited.put(activity, forResult.get(next));
            }
            // Iterates over a copy so entries can be removed during the loop.
            for (Activity done : new ArrayList<>(awaited.keySet())) {
                // A result is delivered only once the activity is finishing; until then its entry
                // waits for a later step.
                if (!done.isFinishing()) continue;
                Object[] caller = awaited.remove(done);
                // The caller receives its own request intent together with the finished activity's
                // result code and data.
                shadowOf((Activity) caller[0]).receiveResult(((ShadowActivity.IntentForResult) caller[1]).intent,
                        shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            try {
                // Adds 15 ms of real time per step, during which other threads can run and post to
                // the looper; settle(3000) sleeps at least 0.9 s.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps stepping.
                Thread.currentThread().interrupt();
            }
        }
        return current();
    }

    /** The newest started activity that is not finishing. */
    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing()) return activity;
        }
        // If every activity is finishing, the newest one is returned anyway; null only when
        // nothing was started.
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** Texts (and empty fields' hints) of the views shown on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText reports its hint; an empty TextView of any other kind adds
            // nothing. Texts are trimmed, blank ones are skipped, and the order is depth first
            // with parents before children.
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.toString().trim().length() > 0) texts.add(shown.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run; the directory is created if it is
        // missing.
        File png = new File("target/screenshots/" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
