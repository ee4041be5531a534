/*
 * Tests which screen SplashScreen starts. A new user lands on LandingActivity, a signed-in user
 * goes to SearchActivity, and that same user goes to TOSActivity once the cached AgreeTOS value is
 * emptied. start() builds and sets up a fresh splash on every call and runs the main looper 1500
 * ms ahead so that its delayed step is due. It then returns the intent the splash started, which
 * is why a single test can call it more than once.
 */
package com.telvavan.dnc;

import static com.telvavan.dnc.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvavan.dnc.main.LandingActivity;
import com.telvavan.dnc.main.SearchActivity;
import com.telvavan.dnc.main.SplashScreen;
import com.telvavan.dnc.main.TOSActivity;

import dncbackend.Backend;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The splash screen routes by the cached user after the version check. */
@RunWith(AppTestRunner.class)
public class StartTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = backend();
    }

    private Intent start() {
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        return waitForStarted(splash.get());
    }

    @Test
    public void newUserLandsOnLanding() {
        assertEquals(LandingActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void userWhoAgreedGoesToSearchOthersToTerms() {
        // Signing in leaves the cached user that the splash routes on.
        signIn(backend, "a@b.example");
        assertEquals(SearchActivity.class.getName(), start().getComponent().getClassName());
        // commit() writes the preference synchronously, so the next start() reads the emptied
        // AgreeTOS value for the same signed-in user.
        app().getSharedPreferences("cacheContent", 0).edit().putString("AgreeTOS", "").commit();
        assertEquals(TOSActivity.class.getName(), start().getComponent().getClassName());
    }
}
