/*
 * Covers three ways MyGameActivity signs the player in: a Google sign-in result, the account JSON
 * saved in preferences under GoogleJsonData, or a choice dialog opened by the start button after a
 * failure or a logout. Every successful path loads MyData.GameUrl with &data= and the saved JSON
 * appended, and that URL is what the tests compare. MyProxy.IS_LOGIN_FAIL and MyData.isSwitchUser
 * are set on failure and logout, and the start button's behaviour follows them.
 */
package com.evledex.fighting.tz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.MyProxy;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.tool.MySpUtils;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.dialog.GeneralDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 to 6: sign-in, the choice dialog, the start button and logout. */
public class LoginTest extends AppTestBase {

    /**
     * account() must be stored as exactly this JSON, and the game URL carries it unencoded after
     * &data=.
     */
    private static final String SAVED = "{\"openId\":\"1001\",\"userName\":\"Player\",\"email\":\"player@example.com\"}";

    @Test
    public void googleSignInLoadsTheGamePage() {
        MyGameActivity game = startGame();
        signInResult(game, account());

        // Sign-in first stores the JSON and then loads the page with the WebView invisible. The
        // WebView is shown only after onPageFinished.
        assertEquals(SAVED, MySpUtils.get(game, "GoogleJsonData", ""));
        assertEquals(MyData.GameUrl + "&data=" + SAVED, shadowOf(browser(game)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, browser(game).getVisibility());
        shadowOf(browser(game)).getWebViewClient().onPageFinished(browser(game), MyData.GameUrl);
        assertEquals(View.VISIBLE, browser(game).getVisibility());
    }

    @Test
    public void savedAccountLogsInWithoutGoogle() {
        MySpUtils.put(RuntimeEnvironment.getApplication(), "GoogleJsonData", SAVED);
        MyGameActivity game = startGame();

        // No activity for result here means Google sign-in is not started when JSON is already
        // saved.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(MyData.GameUrl + "&data=" + SAVED, shadowOf(browser(game)).getLastLoadedUrl());
    }

    @Test
    public void failedSignInShowsTheStartButton() {
        MyGameActivity game = startGame();
        signInResult(game, null);

        // A null account gives the login failure toast with 8 appended, shows the start button and
        // sets IS_LOGIN_FAIL.
        assertEquals(game.getString(R.string.sg_login_fail) + "8", toast());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_start).getVisibility());
        assertTrue(MyProxy.IS_LOGIN_FAIL);
    }

    @Test
    public void offlineLoginFails() {
        offline();
        MyGameActivity game = startGame();

        // Offline, login stops before sign-in: a network toast, no activity for result, and the
        // start button shown.
        assertEquals(game.getString(R.string.sg_network_err), toast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_start).getVisibility());
    }

    @Test
    public void choiceDialogAfterAFailureOffersGoogleAndTheSavedAccount() {
        MyGameActivity game = startGame();
        signInResult(game, null);
        game.findViewById(R.id.iv_start).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof GeneralDialog);
        // After a failure the tv_zh option is GONE, which leaves ll_google; ll_google starts
        // sign-in again.
        assertEquals(View.GONE, choice.findViewById(R.id.tv_zh).getVisibility());

        choice.findViewById(R.id.ll_google).performClick();
        signInResult(game, account());
        assertEquals(MyData.GameUrl + "&data=" + SAVED, shadowOf(browser(game)).getLastLoadedUrl());
    }

    @Test
    public void choiceDialogAfterLogoutLogsInWithTheSavedAccount() throws Exception {
        MySpUtils.put(RuntimeEnvironment.getApplication(), "GoogleJsonData", SAVED);
        MyGameActivity game = startGame();
        // Logout runs after a delay. After 500 ms the WebView holds about:blank and is GONE, the
        // start button is back, and isSwitchUser is set.
        page(game, "logOutSdk");
        idleFor(500);

        assertEquals("about:blank", shadowOf(browser(game)).getLastLoadedUrl());
        assertEquals(View.GONE, browser(game).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_start).getVisibility());
        assertTrue(MyData.isSwitchUser);

        game.findViewById(R.id.iv_start).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        // Now tv_zh is visible, and clicking it logs in with the saved JSON without Google.
        assertEquals(View.VISIBLE, choice.findViewById(R.id.tv_zh).getVisibility());
        choice.findViewById(R.id.tv_zh).performClick();
        assertEquals(MyData.GameUrl + "&data=" + SAVED, shadowOf(browser(game)).getLastLoadedUrl());
    }

    @Test
    public void startButtonTappedTwiceAsksToWait() {
        MyGameActivity game = startGame();
        signInResult(game, null);
        // Clearing the flag that signInResult(null) set makes the start button start sign-in
        // directly instead of opening the choice dialog.
        MyProxy.IS_LOGIN_FAIL = false;
        game.findViewById(R.id.iv_start).performClick();
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // A second tap while sign-in is pending only toasts a wait message and starts nothing.
        game.findViewById(R.id.iv_start).performClick();
        assertEquals("請稍後", toast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }
}
