/*
 * Checks Google Play Billing for in-app purchases that were never consumed and settles them one at
 * a time. checkGoogleOrder connects the BillingClient, queryPurchasesList fetches owned in-app
 * purchases into purchasesList, and queryPurchases handles the head of that list. Acknowledged
 * purchases, and those without an account id, are consumed directly; the others are first sent for
 * verification through EasyBuPsyHelper. Each consume attempt ends by removing the head (at the
 * latest after its second try) and calling queryPurchases again, so the list is drained in order
 * until it is empty. Purchase details and the retry counter are instance fields shared across
 * these asynchronous callbacks, and MyData.isGoogleOrder is set to true when the check finds
 * nothing, throws or disconnects.
 */
package com.evledex.fighting.tz.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.http.helper.EasyBuPsyHelper;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.tool.MyLog;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**谷歌内购**/
public class GoogleDanHelper {

    private static final String TAG = "GoogleDanHelper";

    /**
     * Lock object for the double-checked creation in getInstance.
     */
    private final static Object OBJECT = new Object();

    private static GoogleDanHelper gHelper;

    BillingClient mBillingClient;
    /**
     * Owned purchases from the last query. Index 0 is the one being handled, and the consume
     * callbacks remove it before moving on.
     */
    List<Purchase> purchasesList;

    /**
     * Verification retries for the current purchase; reset to 0 before each purchase's first
     * verification.
     */
    int loopCount = 0;
    /**
     * Details of the purchase at the head of purchasesList, overwritten each time queryPurchases
     * handles a purchase.
     */
    String mPurchaseToken,mPurchaseJson,mSignature,mObfuscatedAccountId;
    boolean mIsAcknowledged;

    public static GoogleDanHelper getInstance() {
        if (gHelper == null) {
            synchronized (OBJECT) {
                if (gHelper == null) {
                    gHelper = new GoogleDanHelper();
                }
            }
        }
        return gHelper;
    }

    public void checkGoogleOrder(final Activity activity){
        MyLog.d(TAG,"checkGoogleOrder");
        if (activity != null){
            // The client is built once and reused, and later calls only start a new connection on
            // it. Its purchases-updated listener does nothing, so only purchases found by query
            // are handled here.
            if (mBillingClient == null) {
                mBillingClient = BillingClient.newBuilder(activity)
                        .setListener((billingResult, list) -> {

                        }).enablePendingPurchases().build();

                MyLog.d(TAG,"checkGoogleOrder : BillingClient: Start connection...");
                // The query runs only when setup reports OK and the client is ready; any other
                // setup result leaves MyData.isGoogleOrder unchanged.
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mBillingClient.isReady()){
                            queryPurchasesList(activity);
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        MyLog.d(TAG,"checkGoogleOrder : onBillingServiceDisconnected");
                        MyData.isGoogleOrder = true;
                    }
                });
            }
            else {
                MyLog.d(TAG,"checkGoogleOrder : BillingClient: Start connection...2");
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mBillingClient.isReady()){
                            queryPurchasesList(activity);
                        }
                    }
                    @Override
                    public void onBillingServiceDisconnected() {
                        MyLog.d(TAG,"checkGoogleOrder : onBillingServiceDisconnected");
                        MyData.isGoogleOrder = true;
                    }
                });
            }
        }
    }

    private void queryPurchasesList(Activity activity){
        MyLog.d(TAG,"queryPurchasesList");
        // If the client is missing or not ready, nothing happens and MyData.isGoogleOrder is left
        // as it is.
        if (mBillingClient != null && mBillingClient.isReady()) {
            MyLog.d(TAG,"queryPurchasesList1");
            mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> {
                // A non-empty result replaces purchasesList; for example, two owned purchases are
                // then processed one after the other by the drain loop.
                if (list.size() > 0) {
                    purchasesList = list;
                    queryPurchases(activity);
                }
                else {
                    MyLog.d(TAG,"queryPurchasesList : list.size() = 0");
                    MyData.isGoogleOrder = true;
                }
            });
        }
    }

    private void queryPurchases(Activity activity){
        try {
            MyLog.d(TAG,"queryPurchases");
            if (purchasesList != null && purchasesList.size() > 0){

                MyLog.d(TAG,"queryPurchases.size() > 0" + purchasesList.size());

                Purchase purchase = purchasesList.get(0);
                mPurchaseToken = purchase.getPurchaseToken();
                mPurchaseJson = purchase.getOriginalJson();
                mSignature = purchase.getSignature();
                mIsAcknowledged = purchase.isAcknowledged();
                // requireNonNull throws when the purchase has no account identifiers; the catch
                // below then sets MyData.isGoogleOrder and ends the loop.
                if (!TextUtils.isEmpty(Objects.requireNonNull(purchase.getAccountIdentifiers()).getObfuscatedAccountId())){
                    mObfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
                }
                else {
                    mObfuscatedAccountId = "";
                }

                /** 已确认，无需服务端验证，直接消耗 */
                if (mIsAcknowledged) {
                    MyLog.d(TAG,"queryPurchases_已确认/已验证,消耗");
                    // Consuming removes this purchase from the list and then continues with the
                    // next one.
                    consumeAsyncOrder(activity,mPurchaseToken);
                }
                /** 账号ID非空（漏单，服务端验证）*/
                else if (!TextUtils.isEmpty(mObfuscatedAccountId)) {
                    MyLog.d(TAG,"queryPurchases_漏单，服务端验证");
                    // The counter restarts for each purchase sent for verification, giving each
                    // purchase up to three retries after its first attempt.
                    loopCount = 0;
                    realVerifyCharge(activity,mPurchaseToken,mPurchaseJson,mSignature,mObfuscatedAccountId);
                }
                /** 本地消耗，不向服务端发起验证 **/
                else {
                    MyLog.d(TAG,"queryPurchases_谷歌订单号为空,消耗");
                    consumeAsyncOrder(activity,mPurchaseToken);
                }
            }
            else {
                // A null or empty list ends the pass; this is also how the drain loop stops after
                // the last purchase is removed.
                MyLog.e(TAG,"purchasesList = null");
                MyData.isGoogleOrder = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e(TAG,"queryPurchases Exception");
            MyData.isGoogleOrder = true;
        }
    }

    /**
     * On OK the head is removed and the next purchase is handled; any other result, or an
     * exception, hands the token to consumeAsyncOrder2 for one more try.
     */
    private void consumeAsyncOrder(Activity activity,String purchaseToken){
        try {
            // With no client, for example after onDestroy, the pass stops here without changing
            // MyData.isGoogleOrder.
            if (mBillingClient == null) { return; }
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken).build();
            ConsumeResponseListener listener = (billingResult, s) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    MyLog.d(TAG,"consumeAsyncOrder 1");
                    if (purchasesList.size() > 0){
                        purchasesList.remove(0);
                    }
                    queryPurchases(activity);
                }
                else {
                    consumeAsyncOrder2(activity,purchaseToken);
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        } catch (Exception e) {
            consumeAsyncOrder2(activity,purchaseToken);
        }
    }

    /**
     * Second and last consume attempt. Whatever the result, or if it throws, the head is removed
     * and the pass moves on, so one purchase that will not consume does not stop the loop.
     */
    private void consumeAsyncOrder2(Activity activity,String purchaseToken){
        try {
            if (mBillingClient == null) { return; }

            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken).build();
            ConsumeResponseListener listener = (billingResult, s) -> {
                MyLog.d(TAG,"consumeAsyncOrder2_漏单消耗");
                if (purchasesList.size() > 0){
                    purchasesList.remove(0);
                }
                queryPurchases(activity);
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
        catch (Exception e){
            if (purchasesList.size() > 0){
                purchasesList.remove(0);
            }
            queryPurchases(activity);
        }
    }

    /**Google 漏单验证**/
    private void realVerifyCharge(Activity activity,String purchaseToken,String originalJson,String signature,String orderId) {
        MyLog.e(TAG,"realVerifyCharge");
        // The orderId argument here carries the purchase's account id from queryPurchases;
        // getPayJson packs it with the purchase JSON and signature, and the result is sent with
        // "TZ" and MyApi.BU_TZ.
        EasyBuPsyHelper.getInstance().getResult(activity, "TZ", MyApi.BU_TZ,getPayJson(originalJson,signature,orderId), new MyHttpCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    MyLog.e(TAG,"realVerifyCharge onSuccessful:" + json);
                    // Any success response consumes the purchase; the response body is only
                    // logged, not inspected.
                    consumeAsyncOrder(activity,purchaseToken);
                }
                catch (Exception e){
                    e.printStackTrace();
                    MyLog.d(TAG,"realVerifyCharge Verify_漏单验证失败3");
                    loopVerifyCharge(activity,purchaseToken,originalJson,signature,orderId);
                }
            }
            @Override
            public void onFail(String msg) {
                try {
                    MyLog.d(TAG,"realVerifyCharge Verify_漏单验证失败4");
                    loopVerifyCharge(activity,purchaseToken,originalJson,signature,orderId);
                }
                catch (Exception e){
                    e.printStackTrace();
                    MyLog.d(TAG,"realVerifyCharge Verify_漏单验证失败5");
                    loopVerifyCharge(activity,purchaseToken,originalJson,signature,orderId);
                }
            }
        });
    }

    /**
     * Builds an object with channel "9", data, sign and order_id. A JSON error returns an empty
     * string, which realVerifyCharge passes on as the request body.
     */
    public String getPayJson(String originalJson,String signature,String orderId){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel","9");
            jsonObject.put("data",originalJson);
            jsonObject.put("sign",signature);
            jsonObject.put("order_id",orderId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Retries the verification until loopCount reaches 3, then gives up and consumes anyway; a
     * verification that succeeds consumes through realVerifyCharge.
     */
    private void loopVerifyCharge(Activity activity,String purchaseToken,String originalJson,String signature,String orderId){
        try {
            // Example with four failures in a row: the retries run at counts 0, 1 and 2, each
            // raising the count by one, and the fourth failure finds 3 and consumes.
            if (loopCount == 3){
                consumeAsyncOrder(activity,purchaseToken);
            }
            else {
                realVerifyCharge(activity,purchaseToken,originalJson,signature,orderId);
                loopCount = loopCount + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If a retry throws, the purchase is consumed at once instead of being retried again.
            consumeAsyncOrder(activity,purchaseToken);
        }
    }

    /**ON_DESTROY**/
    public void onDestroy(Activity activity) {
        // The client is ended and dropped only if it is ready, and checkGoogleOrder will then
        // build a new one. Callbacks that reach consumeAsyncOrder afterwards find no client and
        // stop.
        if (mBillingClient != null && mBillingClient.isReady()) {
            MyLog.d(TAG,"LD ON_DESTROY");
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }
}
