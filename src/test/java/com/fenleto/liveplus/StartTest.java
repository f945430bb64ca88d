/*
 * Launches the app under Robolectric and checks the splash screen's route: with no stored user to
 * the login screen and its labels, and after AppHost.signIn to Home, whose bottom tabs each put
 * their fragment in the main menu container.
 */
package com.fenleto.liveplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.home.ui.HomeFragment;
import app.home.ui.LiveFeedFragment;
import app.home.ui.PeopleFragment;
import app.home.ui.NotificationsFragment;

import com.fenleto.liveplus.activity.HomeActivity;
import com.fenleto.liveplus.activity.LoginActivity;
import com.fenleto.liveplus.activity.SplashActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Launching the app: the splash routes to Login or, with a stored user, to Home and its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutUserTheSplashOpensLogin() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        // started lists launched activities in order; the first is the splash, already finishing
        // after it hands over.
        assertTrue(host.started.get(0).get() instanceof SplashActivity);
        assertTrue(host.started.get(0).get().isFinishing());
        assertTrue(screen instanceof LoginActivity);
        List<String> texts = AppHost.visibleTexts(screen);
        // Whole visible strings are matched, so a changed label fails.
        for (String shown : new String[] {"E-mail or user name", "Password", "Log in", "Sign in with Google",
                "Sign in with Facebook", "Forgot password?", "Sign up"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }

    @Test
    public void withUserTheSplashOpensHomeAndEachTabItsScreen() throws Exception {
        AppHost host = new AppHost();
        host.signIn("homer");
        Activity screen = host.launch();
        assertTrue(screen instanceof HomeActivity);
        assertEquals(HomeFragment.class, shown(screen));
        // Parallel arrays: clicking tabs[i] must show screens[i]; Home comes last to check the way
        // back to the first tab.
        int[] tabs = {R.id.bottomLiveFeeds, R.id.bottomNotification, R.id.bottomPeople, R.id.bottomHome};
        Class<?>[] screens = {LiveFeedFragment.class, NotificationsFragment.class, PeopleFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // Half a second lets the fragment change commit before the container is read.
            host.settle(500);
            assertEquals(screens[i], shown(screen));
        }
    }

    private static Class<?> shown(Activity activity) {
        Fragment top = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainMenuContainer);
        // Null for an empty container, so assertEquals fails with null rather than throwing.
        return top == null ? null : top.getClass();
    }
}
