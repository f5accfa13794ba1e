/*
 * Stand-in for the billing helper's listener (the library is not served here): each outcome of
 * GoogleBillingUtil, all optional to override. isPurchaseUpdate is true for what Google Play
 * reported on its own (a purchase), false for what the util asked for.
 */
package com.tjbaobao.gitee.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public abstract class OnGoogleBillingListener {

    public void onSetupSuccess(boolean isPurchaseUpdate) {
    }

    public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isPurchaseUpdate) {
    }

    public void onPurchaseSuccess(Purchase purchase, boolean isPurchaseUpdate) {
    }

    public void onConsumeSuccess(String purchaseToken, boolean isPurchaseUpdate) {
    }

    /** A billing call answered with a response code other than OK. */
    public void onFail(GoogleBillingUtil.GoogleBillingListenerTag tag, int responseCode, boolean isPurchaseUpdate) {
    }

    /** A billing call could not be made. */
    public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isPurchaseUpdate) {
    }

    public void onBillingServiceDisconnected() {
    }
}
