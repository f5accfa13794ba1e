/*
 * Follows a purchase from the page's GooglePay call on MyGameActivity into the purchase screens
 * MyPsyActivity and MyGoogleActivity, whose billing listeners are given results by hand. On
 * MyPsyActivity, an accepted purchase is recorded by SERVER as sdk.pay.notification, logged as
 * af_purchase, and ends with a toast and finish. Billing error codes there become dialog text.
 * MyGoogleActivity instead hands the purchase back to the game page as javascript:doPayResult.
 * Checks for leftover purchases are counted through their TouZi_ft log line.
 */
package com.evledex.fighting.tz.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.ui.activity.MyGameActivity;
import com.evledex.fighting.tz.ui.activity.MyGoogleActivity;
import com.evledex.fighting.tz.ui.activity.MyPsyActivity;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Jobs 7 to 9: the purchase, the purchase screen MyGoogleActivity and leftover purchases. */
public class PurchaseTest extends AppTestBase {

    /**
     * Set by pay() and kept so that later steps can reach the game screen's WebView or use it as
     * the Context for a new intent.
     */
    private MyGameActivity game;

    /** The page asks to buy; the game screen opens MyPsyActivity for result, as the app does. */
    private ShadowActivity.IntentForResult pay() throws Exception {
        // Play Store is installed first so the request gets as far as starting a purchase screen.
        // The sign-in intent from startGame is taken off the queue so that the next one read is
        // the purchase.
        installPlayStore();
        game = startGame();
        shadowOf(game).getNextStartedActivityForResult();
        page(game, "GooglePay", "0.99", "order-1", "sku.gem");
        // The 500 ms idle lets the delayed start of the purchase screen happen.
        idleFor(500);
        return shadowOf(game).getNextStartedActivityForResult();
    }

    /**
     * Reads the standard android.R.id.message view of the newest dialog.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void acceptedPurchaseIsVerifiedConsumedAndClosed() throws Exception {
        ShadowActivity.IntentForResult opened = pay();
        assertEquals(MyData.REQUEST_CODE, opened.requestCode);
        // The page's arguments arrive as the extras: order id as googleOrderId, sku as googleSku
        // and price as price.
        assertEquals("sku.gem", opened.intent.getStringExtra("googleSku"));
        assertEquals("order-1", opened.intent.getStringExtra("googleOrderId"));
        assertEquals("0.99", opened.intent.getStringExtra("price"));
        MyPsyActivity psy = Robolectric.buildActivity(MyPsyActivity.class, opened.intent).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Without a billing service, the screen first shows the unavailable text followed by 3,
        // which is BillingResponseCode.BILLING_UNAVAILABLE.
        assertEquals("Billing service unavailable on device.\n3", dialogText());

        Purchase purchase = purchase("token-1", "order-1", false);
        psy.onPurchasesUpdated(billing(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        assertTrue(logged("AppsFlyer", "af_purchase"));
        waitUntil(psy::isFinishing);
        // received.get(0) is the version check sent by startGame, so the purchase notice is entry
        // 1. Its data JSON carries channel 9, the purchase's original JSON, the sign built for
        // token-1, and the order id.
        JSONObject sent = new JSONObject(SERVER.received.get(1).get("data"));
        assertEquals("sdk.pay.notification", SERVER.received.get(1).get("service"));
        assertEquals("9", sent.getString("channel"));
        assertEquals(purchase.getOriginalJson(), sent.getString("data"));
        assertEquals("sig-token-1", sent.getString("sign"));
        assertEquals("order-1", sent.getString("order_id"));
        assertEquals(psy.getString(R.string.sg_zf_success), toast());
        // Consuming fails with -1 here, and the success toast has still been shown.
        assertTrue(logged("TouZi_ft", "consume_正常支付，消耗失败:-1"));
    }

    @Test
    public void refusedPurchaseClosesWithAFailure() throws Exception {
        MyPsyActivity psy = Robolectric.buildActivity(MyPsyActivity.class, pay().intent).setup().get();
        // The same flow with token-2 and order-2 ends in the failure toast instead of the success
        // toast.
        psy.onPurchasesUpdated(billing(BillingResponseCode.OK, ""), Collections.singletonList(purchase("token-2", "order-2", false)));
        waitUntil(psy::isFinishing);
        assertEquals(psy.getString(R.string.sg_zf_fail), toast());
    }

    @Test
    public void purchaseIsRefusedBeforeItStarts() throws Exception {
        game = startGame();
        shadowOf(game).getNextStartedActivityForResult();
        // An empty order id is refused with a toast before anything else happens.
        page(game, "GooglePay", "0.99", "", "sku.gem");
        assertEquals("支付參數不能為空", toast());
        page(game, "GooglePay", "0.99", "order-1", "sku.gem");
        assertEquals("正在前往支付，請稍後.", toast());
        // Requests are spaced 2000 ms apart. Without Play Store installed, the request ends in the
        // billing unavailable toast, and when offline it ends in the network error toast. None of
        // these requests started a purchase screen.
        idleFor(2000);
        page(game, "GooglePay", "0.99", "order-1", "sku.gem");
        idleFor(500);
        assertEquals(game.getString(R.string.sg_zf_billing_unavailable), toast());
        offline();
        idleFor(2000);
        page(game, "GooglePay", "0.99", "order-1", "sku.gem");
        idleFor(500);
        assertEquals(game.getString(R.string.sg_network_err), toast());
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void billingCodesMapToTheirDialogText() throws Exception {
        MyPsyActivity psy = Robolectric.buildActivity(MyPsyActivity.class, pay().intent).setup().get();
        String code = psy.getString(R.string.error_code);
        String error = psy.getString(R.string.sg_zf_developer_error);
        // Each row pairs a response code with its dialog text. Some codes show only a message.
        // Others show a message, a newline, the error_code label and the code. The unknown code 42
        // falls back to the developer error text.
        Object[][] cases = {
                {BillingResponseCode.BILLING_UNAVAILABLE, psy.getString(R.string.sg_zf_billing_unavailable)},
                {BillingResponseCode.DEVELOPER_ERROR, error + "\n" + code + "5"},
                {BillingResponseCode.ERROR, error + "\n" + code + "6"},
                {BillingResponseCode.ITEM_NOT_OWNED, error + "\n" + code + "8"},
                {BillingResponseCode.ITEM_ALREADY_OWNED, error + "\n" + code + "7"},
                {BillingResponseCode.ITEM_UNAVAILABLE, psy.getString(R.string.sg_zf_no_item) + "\n" + code + "4"},
                {BillingResponseCode.SERVICE_UNAVAILABLE, psy.getString(R.string.sg_zf_end_connection)},
                {BillingResponseCode.SERVICE_TIMEOUT, error + "\n" + code + "-3"},
                {BillingResponseCode.FEATURE_NOT_SUPPORTED, psy.getString(R.string.sg_zf_billing_unavailable) + "\n" + code + "-2"},
                {BillingResponseCode.SERVICE_DISCONNECTED, psy.getString(R.string.sg_zf_end_connection) + "\n" + code + "-1"},
                {42, error + "\n" + code + "42"},
        };
        for (Object[] c : cases) {
            // The purchase list is null for error codes, and idleFor(0) lets the dialog appear
            // before its text is read.
            psy.onPurchasesUpdated(billing((Integer) c[0], ""), null);
            idleFor(0);
            assertEquals(c[1], dialogText());
        }
        assertTrue(logged("TouZi_ft", "GoogleDanHelper : checkGoogleOrder"));
        // A non-empty debug message replaces the mapped text. The code still follows on the next
        // line, but without the error_code label.
        psy.onPurchasesUpdated(billing(BillingResponseCode.ERROR, "Server error"), null);
        idleFor(0);
        assertEquals("Server error\n6", dialogText());

        // USER_CANCELED gives the cancel toast and finishes the screen.
        psy.onPurchasesUpdated(billing(BillingResponseCode.USER_CANCELED, ""), null);
        assertEquals(psy.getString(R.string.sg_zf_cancel), toast());
        waitUntil(psy::isFinishing);
    }

    @Test
    public void backOnThePurchaseScreenAsksBeforeClosing() throws Exception {
        MyPsyActivity psy = Robolectric.buildActivity(MyPsyActivity.class, pay().intent).setup().get();
        // Back shows an AlertDialog titled R.string.cancel, and its positive button closes the
        // screen.
        psy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(psy.getString(R.string.cancel), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(psy::isFinishing);
    }

    @Test
    public void googlePurchaseScreenReportsFailureAndSuccessToTheGameScreen() throws Exception {
        // The purchase intent is pointed at MyGoogleActivity, so that screen starts with the same
        // extras.
        Intent intent = pay().intent.setClass(game, MyGoogleActivity.class);
        ActivityController<MyGoogleActivity> screen = Robolectric.buildActivity(MyGoogleActivity.class, intent).setup();
        // The alert can exist before its message is set, so the wait checks both.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.sg_zf_billing_unavailable), shadowOf(failure).getMessage().toString());

        Purchase purchase = purchase("token-3", "order-1", false);
        // The purchase goes through the GoogleBillingUtil singleton rather than the screen, and it
        // arrives on the game's WebView as javascript:doPayResult(json). The regex strips that
        // wrapper so the JSON can be parsed.
        GoogleBillingUtil.getInstance().onPurchasesUpdated(billing(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        idleFor(0);
        JSONObject result = new JSONObject(shadowOf(browser(game)).getLastLoadedUrl()
                .replaceAll("^javascript:doPayResult\\((.*)\\)$", "$1"));
        assertEquals(purchase.getOriginalJson(), result.getString("data"));
        assertEquals("order-1", result.getString("order_id"));
        assertTrue(logged("AppsFlyer", "af_purchase"));

        // Confirming the earlier failure alert closes the screen and shows the failure toast.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen.get()::isFinishing);
        assertEquals("支付失敗", toast());
        screen.destroy();
    }

    @Test
    public void googlePurchaseScreenBackAsksBeforeClosing() throws Exception {
        Intent intent = pay().intent.setClass(game, MyGoogleActivity.class);
        ActivityController<MyGoogleActivity> screen = Robolectric.buildActivity(MyGoogleActivity.class, intent).setup();
        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // This back dialog's title is sg_zf_cancel, not the cancel string that MyPsyActivity uses.
        assertEquals(game.getString(R.string.sg_zf_cancel), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(screen.get()::isFinishing);
        screen.destroy();
    }

    @Test
    public void leftoverPurchasesAreCheckedOnResumeAndWhenThePurchaseScreenReturns() throws Exception {
        ShadowActivity.IntentForResult opened = pay();
        // pay() has already produced one check, and MyData.isGoogleOrder is false afterwards.
        assertTrue(logged("TouZi_ft", "GoogleDanHelper : checkGoogleOrder"));
        assertFalse(MyData.isGoogleOrder);
        long before = countChecks();
        // Delivering RESULT_OK for the purchase request to the game screen adds exactly one more
        // check.
        shadowOf(game).receiveResult(opened.intent, android.app.Activity.RESULT_OK, null);
        assertEquals(before + 1, countChecks());
    }

    /**
     * Counts TouZi_ft entries whose message equals the check line exactly, so other lines under
     * the same tag don't count.
     */
    private static long countChecks() {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("TouZi_ft").stream()
                .filter(item -> item.msg.equals("GoogleDanHelper : checkGoogleOrder")).count();
    }
}
