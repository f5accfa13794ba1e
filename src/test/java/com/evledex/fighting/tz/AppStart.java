/*
 * Launches the splash screen under Robolectric, follows the intent it starts into the game screen,
 * stops the splash and waits for the update check's logged reply. It then prints which screen is
 * in front, the request the server took and the sign-in request the game screen started.
 */
package com.evledex.fighting.tz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.activity.MySplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app as its host does: the manifest's launcher activity, then the activity it starts,
 * against the game server stand-in. Run with: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        ActivityController<MySplashActivity> splash = Robolectric.buildActivity(MySplashActivity.class).setup();
        // Runs 2 s of the main looper's clock so the splash can start its next activity before the
        // intent is read.
        idleFor(2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class, next).setup().get();
        splash.pause().stop();
        waitUntil(() -> logged("TouZi_ft", "EasyUpHelper : up--"));

        System.out.println("in front: " + game.getClass().getSimpleName() + " (" + game.getLifecycle().getCurrentState()
                + "), splash finished: " + splash.get().isFinishing());
        // The server's list was cleared before the test, so entry 0 is the first request of this
        // start.
        System.out.println("update check: " + SERVER.received.get(0) + ", update needed: " + MyApi.needUp);
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("sign-in request " + signIn.requestCode + ": " + signIn.intent);
    }
}
