/*
 * Checks the version request that MyGameActivity sends when it starts, and whether the update
 * dialog follows. SERVER.latestVersion sets the answer that comes back.
 */
package com.evledex.fighting.tz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.dialog.UpDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the update check on the game screen's start. */
public class UpdateTest extends AppTestBase {

    @Test
    public void olderVersionShowsTheUpdateDialogThatOpensThePlayStore() {
        // 15 is above the app's version code 14. The first request is versionUpdate with
        // gameversion 14, and needUp becomes true.
        SERVER.latestVersion = 15;
        MyGameActivity game = startGame();

        assertEquals("sdk.hdycsdk.versionUpdate", SERVER.received.get(0).get("service"));
        assertEquals("{\"gameversion\":14}", SERVER.received.get(0).get("data"));
        assertTrue(MyApi.needUp);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpDialog);
        // ll_up opens the market details page for the app's package, sent to com.android.vending.
        dialog.findViewById(R.id.ll_up).performClick();
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evledex.fighting.tz", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void noUpdateClearsNeedUp() {
        // needUp is preset to true to show that SERVER's default answer clears it and no UpDialog
        // appears.
        MyApi.needUp = true;
        startGame();

        assertFalse(MyApi.needUp);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpDialog);
    }
}
