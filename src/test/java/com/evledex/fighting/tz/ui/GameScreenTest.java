/*
 * Drives MyGameActivity through rewarded ads, an exit requested by the page, the back-key exit
 * dialog and the load error dialog. Most tests start the game with startGame and act as the page
 * through page(). They then check what the activity sent back to the WebView, which toasts and
 * dialogs it showed, and whether it is finishing. Ad results reach the page later, so awaitPage
 * polls the WebView's last loaded URL instead of idling for a fixed time. fail() feeds a built
 * main-frame error into the activity's WebViewClient.
 */
package com.evledex.fighting.tz.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.callback.AdCallback;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.helper.GoogleAdmobHelper;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.dialog.LoadErrorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/** Jobs 13 to 15: rewarded ads, exit and the load error dialog. */
public class GameScreenTest extends AppTestBase {

    private static final String AD_UNIT = "ca-app-pub-1234567890123456/1234567890";

    /**
     * Matches the exact javascript: URL, so a result of 1 and a result of 0 are told apart.
     */
    private static void awaitPage(MyGameActivity game, String js) {
        waitUntil(() -> js.equals(shadowOf(browser(game)).getLastLoadedUrl()));
    }

    @Test
    public void rewardedAdRewardsThePageAndAFailedShowTellsItSo() throws Exception {
        MyGameActivity game = startGame();
        page(game, "loadRewardedAd", AD_UNIT);
        assertEquals("廣告加載中，請稍後...", toast());
        // A shown ad passes 1 back to the page's loadRewardedAd.
        awaitPage(game, "javascript:loadRewardedAd(1)");

        // After finish() and a 1600 ms idle, the next request ends in a show failure. The toast
        // ends in code 1 and the page receives 0.
        game.finish();
        idleFor(1600);
        page(game, "loadRewardedAd", AD_UNIT);
        awaitPage(game, "javascript:loadRewardedAd(0)");
        assertEquals("廣告播放失敗：1", toast());
    }

    @Test
    public void aShownAdIsNotShownAgainWhileTheNextOneLoads() {
        MyGameActivity game = startGame();
        // rewards[0] counts earned rewards and rewards[1] counts load or show failures, so each
        // assertion checks both counts at once.
        int[] rewards = new int[2];
        AdCallback callback = new AdCallback() {
            public void onAdFailedToLoad(String errorStr) { rewards[1]++; }
            public void onAdFailedToShow(int code) { rewards[1]++; }
            public void onUserEarnedReward() { rewards[0]++; }
        };
        GoogleAdmobHelper ads = new GoogleAdmobHelper();
        ads.showAdmobReward(game, AD_UNIT, callback);
        // A single main-looper task is enough for the first reward to arrive.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertArrayEquals(new int[] {1, 0}, rewards);

        // A second call straight after the first still ends in a reward, with no failure.
        ads.showAdmobReward(game, AD_UNIT, callback);
        idleFor(0);
        assertArrayEquals(new int[] {2, 0}, rewards);
    }

    @Test
    public void rewardedAdThatFailsToLoadTellsThePage() throws Exception {
        MyGameActivity game = startGame();
        // An unusable unit id makes the load fail, which gives the page 0 and shows the load
        // failure toast.
        page(game, "loadRewardedAd", "not-an-ad-unit");
        awaitPage(game, "javascript:loadRewardedAd(0)");
        assertEquals("廣告加載失敗", toast());
    }

    @Test
    public void rewardedAdBeforeTheAdHelperExistsTellsThePage() {
        // The activity is built directly rather than through startGame. The request still answers
        // the page with 0.
        MyGameActivity game = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        game.loadGoogleRewardedAd(game, AD_UNIT, true);
        awaitPage(game, "javascript:loadRewardedAd(0)");
    }

    @Test
    public void pageExitClosesTheGame() throws Exception {
        MyGameActivity game = startGame();
        // The exit is delayed: the game is not finishing at once, but it is after 500 ms.
        page(game, "exitGame");
        assertFalse(game.isFinishing());
        idleFor(500);
        assertTrue(game.isFinishing());
    }

    @Test
    public void backKeyAsksBeforeClosingTheGame() {
        MyGameActivity game = startGame();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown returns true, which consumes the back key, and shows a dialog. Cancel only
        // dismisses that dialog, while ok on a second dialog finishes the game.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());

        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(game.isFinishing());
    }

    /**
     * Builds a main-frame GET request for url and an error with the given code, and hands both to
     * the activity's WebViewClient. It then idles so that any dialog the client posts gets shown.
     */
    private static void fail(MyGameActivity game, String url, int code) {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        shadowOf(browser(game)).getWebViewClient().onReceivedError(browser(game), request, error);
        idleFor(0);
    }

    @Test
    public void failedGamePageShowsTheLoadErrorDialog() {
        MyGameActivity game = startGame();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP and -1 is ERROR_UNKNOWN. A failing image URL with
        // -2 and the game URL with -1 show no dialog. Of the three cases, only -2 on the game URL
        // does.
        fail(game, "https://cdn.game.example/logo.png", -2);
        fail(game, MyData.GameUrl + "&data={}", -1);
        assertNull(ShadowDialog.getLatestDialog());

        fail(game, MyData.GameUrl + "&data={}", -2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadErrorDialog);
        assertEquals(game.getString(R.string.sg_load_fail), ((TextView) dialog.findViewById(R.id.tv_content1)).getText());
        // Retry dismisses the dialog and starts an activity for result with request code 9001.
        // LoginTest sees the same code when the start button begins sign-in.
        dialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(9001, shadowOf(game).getNextStartedActivityForResult().requestCode);

        // A second failure shows the dialog again, and exit finishes the game.
        fail(game, MyData.GameUrl + "&data={}", -2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void offlineLoadErrorAsksToCheckTheNetwork() {
        // When offline, the dialog text becomes sg_load_try. Retry keeps the dialog open and
        // toasts sg_check_net_try.
        offline();
        MyGameActivity game = startGame();
        fail(game, MyData.GameUrl + "&data={}", -2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.sg_load_try), ((TextView) dialog.findViewById(R.id.tv_content1)).getText());
        dialog.findViewById(R.id.btn_retry).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(game.getString(R.string.sg_check_net_try), toast());
    }
}
