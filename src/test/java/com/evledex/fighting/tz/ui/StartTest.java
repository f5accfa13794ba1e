/*
 * Checks the app's start: the SDKs are set up by the time the tests run, and MySplashActivity
 * opens MyGameActivity with a fade-in after a 2000 ms delay. Leaving the splash early opens
 * nothing.
 */
package com.evledex.fighting.tz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.activity.MySplashActivity;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the start. */
public class StartTest extends AppTestBase {

    @Test
    public void splashOpensTheGameScreenAfterTwoSeconds() {
        // These checks run before any activity is built, so the setup comes from the application
        // itself.
        assertFalse(FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty());
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(logged("AppsFlyer", "start"));

        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        waitUntil(() -> logged("TouZi_ft", "getInstanceId failed"));
        // Nothing is started 1900 ms after the instance id log appears, and the game screen is
        // started 100 ms later.
        idleFor(1900);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        idleFor(100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MyGameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.anim.sg_anim_fade_in, shadowOf(splash.get()).getPendingTransitionEnterAnimationResourceId());

        // Stopping the splash after the launch finishes it.
        splash.pause().stop();
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        idleFor(1000);
        // Destroyed 1000 ms in, the splash has started nothing even 2500 ms after setup.
        splash.pause().stop().destroy();
        idleFor(1500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
