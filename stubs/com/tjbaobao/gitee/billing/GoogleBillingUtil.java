/*
 * Stand-in for the billing helper library, which no registry here serves, on the real
 * BillingClient: connects, queries the in-app skus set with setSkus, buys one, consumes what was
 * bought, and reports each outcome to the listeners added for each activity.
 */
package com.tjbaobao.gitee.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingUtil implements PurchasesUpdatedListener {

    public enum GoogleBillingListenerTag {SETUP, QUERY, PURCHASE, CONSUME}

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    private static String[] sInAppSkus = new String[0];
    private static BillingClient sBillingClient;

    private final Map<Activity, OnGoogleBillingListener> mListeners = new HashMap<>();
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    public static void setSkus(String[] inAppSkus, String[] subsSkus) {
        sInAppSkus = inAppSkus == null ? new String[0] : inAppSkus;
    }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        mListeners.put(activity, listener);
        return this;
    }

    public GoogleBillingUtil build(Context context) {
        if (sBillingClient == null) {
            sBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(this).enablePendingPurchases().build();
        }
        if (sBillingClient.isReady()) {
            queryInApp();
        } else {
            sBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        fail(GoogleBillingListenerTag.SETUP, result.getResponseCode(), false);
                        return;
                    }
                    for (OnGoogleBillingListener listener : listeners()) listener.onSetupSuccess(false);
                    queryInApp();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    for (OnGoogleBillingListener listener : listeners()) listener.onBillingServiceDisconnected();
                }
            });
        }
        return this;
    }

    private void queryInApp() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(sInAppSkus)).setType(BillingClient.SkuType.INAPP).build();
        sBillingClient.querySkuDetailsAsync(params, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                fail(GoogleBillingListenerTag.QUERY, result.getResponseCode(), false);
                return;
            }
            for (SkuDetails details : list) mSkuDetails.put(details.getSku(), details);
            for (OnGoogleBillingListener listener : listeners()) {
                listener.onQuerySuccess(BillingClient.SkuType.INAPP, list, false);
            }
        });
    }

    public void purchaseInApp(Activity activity, String sku) {
        SkuDetails details = mSkuDetails.get(sku);
        if (sBillingClient == null || !sBillingClient.isReady() || details == null) {
            for (OnGoogleBillingListener listener : listeners()) {
                listener.onError(GoogleBillingListenerTag.PURCHASE, false);
            }
            return;
        }
        BillingResult result = sBillingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            fail(GoogleBillingListenerTag.PURCHASE, result.getResponseCode(), false);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            fail(GoogleBillingListenerTag.PURCHASE, result.getResponseCode(), true);
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (OnGoogleBillingListener listener : listeners()) listener.onPurchaseSuccess(purchase, true);
            consume(purchase.getPurchaseToken());
        }
    }

    private void consume(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        sBillingClient.consumeAsync(params, (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (OnGoogleBillingListener listener : listeners()) listener.onConsumeSuccess(token, true);
            } else {
                fail(GoogleBillingListenerTag.CONSUME, result.getResponseCode(), true);
            }
        });
    }

    private void fail(GoogleBillingListenerTag tag, int code, boolean isPurchaseUpdate) {
        for (OnGoogleBillingListener listener : listeners()) listener.onFail(tag, code, isPurchaseUpdate);
    }

    private OnGoogleBillingListener[] listeners() {
        return mListeners.values().toArray(new OnGoogleBillingListener[0]);
    }

    public void onDestroy(Activity activity) {
        mListeners.remove(activity);
    }

    public static void endConnection() {
        if (sBillingClient != null) {
            sBillingClient.endConnection();
            sBillingClient = null;
        }
    }
}
