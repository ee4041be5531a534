/*
 * Runs the app from its splash screen against a freshly reset backend and advances the main looper
 * past the splash delay. It then waits for the screen the splash starts and renders that screen's
 * window to a PNG. Robolectric records a started activity instead of launching it, so the landing
 * screen is built by hand from the captured intent's component class name and the intent itself,
 * which keeps its extras.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telvavan.dnc.main.SplashScreen;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start: launches SplashScreen against the backend stand-in, lets the splash delay
 * and the version check run, prints the screen it lands on and saves it as target/start.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        backend();
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Advances the paused main looper by 1.5 seconds of simulated time so the splash's delayed
        // posts run. Any background work that follows is then awaited in real time by
        // waitForStarted.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = waitForStarted(splash);
        // Class.forName loads the class through the sandbox's loader, and asSubclass fails with
        // ClassCastException if the named component is not an Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        ShadowLooper.idleMainLooper();
        View view = screen.getWindow().getDecorView();
        // The width and height come from the layout pass done by setup(), and the native graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The stream is relative to the working directory, and FileOutputStream throws if the
        // target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + "; screen saved as target/start.png");
    }
}
