/*
 * Launches the app in a Robolectric host on a 360x640 dp portrait xhdpi screen with native
 * graphics. It then prints the class name of the activity it lands on, each of its visible texts,
 * and the absolute path of the screenshot file it draws.
 */
package com.fenleto.liveplus;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: launches the app in its host (Robolectric) with the stand-ins
 * running, then prints the texts of the screen it lands on and draws it to target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen)) System.out.println("  " + text);
        System.out.println("Picture: " + AppHost.screenshot(screen, "start").getAbsolutePath());
    }
}
