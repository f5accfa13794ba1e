/*
 * Puts a fake billing client with a fixed list of owned purchases into GoogleDanHelper and runs
 * checkGoogleOrder from a bare activity. It waits for MyData.isGoogleOrder to turn true, then
 * checks which tokens were consumed, in what order, and what verification reached the server.
 */
package com.evledex.fighting.tz.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evledex.fighting.tz.AppTestBase;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.ui.activity.BaseActivity;
import com.hjq.http.EasyHttp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 9's rules: owned purchases worked through in order, verified where they carry an order id. */
public class GoogleDanHelperTest extends AppTestBase {

    /** Google Play with purchases on record, in place of the billing service this host lacks. */
    private static class OwnedPurchases extends BillingClient {
        /**
         * Arrays.asList keeps the given order; each query hands out a fresh copy, so the helper
         * cannot alter it.
         */
        final List<Purchase> owned;
        /**
         * Every consume request's token in call order, retries included.
         */
        final List<String> consumed = new ArrayList<>();
        /**
         * Code every consume reports; ERROR makes each one fail.
         */
        int consumeCode = BillingResponseCode.OK;

        OwnedPurchases(Purchase... owned) {
            this.owned = Arrays.asList(owned);
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            // Answers on the calling thread before startConnection returns, as the other answering
            // overrides do.
            listener.onBillingSetupFinished(billing(BillingResponseCode.OK, ""));
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
            listener.onQueryPurchasesResponse(billing(BillingResponseCode.OK, ""), new ArrayList<>(owned));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // The token is recorded before the answer, so a retried consume appears twice.
            consumed.add(params.getPurchaseToken());
            listener.onConsumeResponse(billing(consumeCode, ""), params.getPurchaseToken());
        }

        @Override
        public int getConnectionState() {
            return ConnectionState.CONNECTED;
        }

        /**
         * The overrides from here on only fill out the abstract class, returning null or doing
         * nothing, so the flows tested must not reach them.
         */
        @Override
        public BillingResult isFeatureSupported(String feature) {
            return null;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            return null;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return null;
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        }

        @Override
        public void endConnection() {
        }

        @Override
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) {
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        }
    }

    private static OwnedPurchases check(OwnedPurchases play) {
        // Cleared first so waitUntil below returns only after the check sets it true again.
        MyData.isGoogleOrder = false;
        GoogleDanHelper.getInstance().mBillingClient = play;
        // A bare BaseActivity is enough as the lifecycle owner the verification request is posted
        // with.
        GoogleDanHelper.getInstance().checkGoogleOrder(Robolectric.buildActivity(BaseActivity.class).setup().get());
        waitUntil(() -> MyData.isGoogleOrder);
        return play;
    }

    @Test
    public void purchasesAreConsumedInOrderAfterVerifyingThoseWithAnOrderId() throws Exception {
        // token-a is acknowledged with an order id, token-b is unacknowledged with one, and
        // token-c has none. Only token-b is sent for verification, yet all three are consumed in
        // list order.
        Purchase verified = purchase("token-b", "order-b", false);
        OwnedPurchases play = check(new OwnedPurchases(purchase("token-a", "order-a", true), verified,
                purchase("token-c", "", false)));

        assertEquals(Arrays.asList("token-a", "token-b", "token-c"), play.consumed);
        assertEquals(1, SERVER.received.size());
        assertEquals("sdk.pay.notificationSupplement", SERVER.received.get(0).get("service"));
        JSONObject sent = new JSONObject(SERVER.received.get(0).get("data"));
        // The data form field wraps the purchase's original JSON, its signature and the account id
        // as order_id.
        assertEquals(verified.getOriginalJson(), sent.getString("data"));
        assertEquals("sig-token-b", sent.getString("sign"));
        assertEquals("order-b", sent.getString("order_id"));
    }

    @Test
    public void verificationIsRetriedThreeTimesThenThePurchaseIsConsumed() throws Exception {
        // Nothing is expected to listen on localhost port 1, so every verification fails; the next
        // test's Application sets the server again from the property.
        EasyHttp.setServer("http://localhost:1/");
        OwnedPurchases play = check(new OwnedPurchases(purchase("token-b", "order-b", false), purchase("token-c", "", false)));

        assertEquals(Arrays.asList("token-b", "token-c"), play.consumed);
        // One attempt plus three retries each log the failure line once before token-b is consumed
        // anyway.
        assertEquals(4, ShadowLog.getLogsForTag("TouZi_ft").stream()
                .filter(item -> item.msg.endsWith("Verify_漏单验证失败4")).count());
    }

    @Test
    public void aFailedConsumeIsRetriedOnceThenTheNextPurchaseFollows() throws Exception {
        OwnedPurchases failing = new OwnedPurchases(purchase("token-a", "", true), purchase("token-c", "", false));
        failing.consumeCode = BillingClient.BillingResponseCode.ERROR;
        // Each failing consume is tried twice, and the check still ends with isGoogleOrder true.
        assertEquals(Arrays.asList("token-a", "token-a", "token-c", "token-c"), check(failing).consumed);
        assertTrue(MyData.isGoogleOrder);
    }
}
