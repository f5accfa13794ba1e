/*
 * Runs one Google Play in-app purchase for a product and order number handed in through the
 * launching Intent, then sends the purchase to a backend for verification and consumes it. Control
 * passes from initData through initGoogle and the connection listener to queryAndPayPurchases and
 * pay. Play answers in onPurchasesUpdated, which hands each purchase to postPsyData, and a
 * successful verification leads to consumeAsyncOrder, with one retry in consumeAsyncOrder2. The
 * outcomes end by posting to mHandlers: message 1 finishes after a 300 ms delay, and message 2
 * shows a non-cancelable dialog whose button finishes. The billing client field is shared by all
 * steps and is released in onDestroy.
 */
package com.evledex.fighting.tz.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.evledex.fighting.tz.MyProxy;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.data.MyData;
import com.evledex.fighting.tz.helper.GoogleDanHelper;
import com.evledex.fighting.tz.http.helper.EasyPsyHelper;
import com.evledex.fighting.tz.http.helper.MyApi;
import com.evledex.fighting.tz.tool.MyLog;
import com.evledex.fighting.tz.tool.MyNetWork;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.evledex.fighting.tz.tool.MyToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class MyPsyActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Bound in onCreate; only the handler's message 3 writes text into it.
     */
    TextView tvStatus;

    private final String mTag = "PsyAct";
    private Context mContext;
    private String googleSKU;//商品
    private String orderId;//订单号


    /**
     * 展示支付界面
     */
    private boolean showPayUi = true;

    /**
     * Optional price extra. initData does not check it, and postPsyData passes it as is, possibly
     * null, to the purchase event.
     */
    private String price;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_ui_zf);
        // Kept so the anonymous callbacks and the handler can reach resources and show toasts and
        // dialogs through this activity.
        this.mContext = this;
        tvStatus = findViewById(R.id.tv_status);
        initData();
    }

    private void initData() {

        // Both the product id and the order number are required. If either is empty, a toast shows
        // and the activity finishes without touching billing.
        googleSKU = getIntent().getStringExtra("googleSku");
        orderId = getIntent().getStringExtra("googleOrderId");
        price = getIntent().getStringExtra("price");

        if (MyStringTool.isAllNotEmpty(googleSKU, orderId)) {
            initGoogle();
        } else {
            MyToast.toast(this, getStringId(R.string.sg_zf_param_null));
            finish();
        }

    }

    private void initGoogle() {
        MyLog.d(mTag, "initGoogle");
        sendHandlerStatus("初始化Google支付組件中...");
        // Builds a new client on each call and registers this activity as the
        // PurchasesUpdatedListener, so results of launchBillingFlow arrive in onPurchasesUpdated.
        // The billing library requires pending purchases to be enabled before build() will create
        // the client.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    BillingClient mBillingClient;


    public void startConnection() {
        // A missing client, or one that is already connected, is replaced by calling initGoogle.
        // That builds a fresh, unconnected client and calls back here, so the second pass reaches
        // startConnection.
        if (mBillingClient == null || mBillingClient.isReady()) {
            initGoogle();
            return;
        }

        Log.d(mTag, "BillingClient: Start connection...");
        mBillingClient.startConnection(billingClientStateListener);
    }

    BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult result) {
            MyLog.e(mTag, "onBillingSetupFinished code = " + result.getResponseCode() + " ,  msg = " + result.getDebugMessage());

            // Only OK with a ready client moves on to the product query. Any other code goes to
            // showErrorDialog, which ends in the finishing dialog.
            int responseCode = result.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // The billing client is ready.
                // You can query product details and purchases here.
                if (mBillingClient.isReady()) {
                    sendHandlerStatus("Google支付組件初始化成功");
                    queryAndPayPurchases(googleSKU);
                } else {
                    sendHandlerMessage(getStringId(R.string.sg_zf_init_fail));
                }


            } else {
                sendHandlerStatus("Google支付組件初始化失敗");
                showErrorDialog(responseCode, result.getDebugMessage());
            }
        }

        //Called to notify that connection to Google Play is lost.
        @Override
        public void onBillingServiceDisconnected() {
            // A lost connection is not retried: the dialog is shown, and its button closes the
            // activity.
            sendHandlerMessage(getStringId(R.string.sg_zf_end_connection));
        }
    };


    /**
     * 查询并且去支付
     *
     * @param skuId
     */
    private void queryAndPayPurchases(String skuId) {
        // Without a client there is nothing to query, so the activity closes itself after 300 ms.
        if (mBillingClient == null) {
            MyLog.d(mTag, "mBillingClient == null");
            mHandlers.sendEmptyMessageDelayed(1, 300);
            return;
        }
        // One-shot guard: if setup finishes again on the same activity, the product is not queried
        // and the purchase flow is not launched a second time.
        if (showPayUi) { //展示支付ui
            showPayUi = false;
            sendHandlerStatus("查詢商品信息...");
            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            // The callback looks through the list for an entry whose id equals skuId; when several
            // match, the last one wins. A null or empty list and a list with no match both report
            // the local code 101, which showErrorDialog maps to the no-item text.
            mBillingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> {
                MyLog.e(mTag, "onSkuDetailsResponse code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage() + " , skuDetailsList = " + skuDetailsList);
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                        MyLog.e(mTag, "onSkuDetailsResponse skuDetailsList == null");
                        showErrorDialog(101, "");
                    } else {
                        SkuDetails matchedSku = null;
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuId.equals(skuDetails.getSku())) {
                                MyLog.e(mTag, "onSkuDetailsResponse skuDetails = " + skuDetails.toString());
                                matchedSku = skuDetails;
                            }
                        }
                        if (matchedSku != null) {
                            sendHandlerStatus("商品信息查詢成功");
                            pay(matchedSku);
                        } else {
                            MyLog.e(mTag, "onSkuDetailsResponse skuDetails == null");
                            showErrorDialog(101, "");
                        }
                    }
                } else {
                    showErrorDialog(responseCode, billingResult.getDebugMessage());
                }
            });
        }
    }

    private void pay(SkuDetails skuDetails) {

        // Launching needs a connected client. A dropped connection is reported as
        // SERVICE_UNAVAILABLE, so the user sees the end-of-connection text.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            sendHandlerStatus("支付时，連接斷開");
            showErrorDialog(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, "");
        } else {
            sendHandlerStatus("正在前往支付");
            // The order number is passed as the account identifier for this purchase.
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(this.orderId)
                    .build();
            // launchBillingFlow only reports whether the purchase screen could be opened; the
            // purchase result arrives later in onPurchasesUpdated. A non-OK code here goes
            // straight to the error dialog.
            BillingResult billingResult = mBillingClient.launchBillingFlow(this, flowParams);
            int responseCode = billingResult.getResponseCode();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                showErrorDialog(responseCode, "");
            }
        }
    }

    //支付来自Google
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        MyLog.e(mTag, "onPurchasesUpdated code = " + billingResult.getResponseCode() + " ,  msg = " + billingResult.getDebugMessage());
        int responseCode = billingResult.getResponseCode();

        //错误处理
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            sendHandlerStatus("支付成功，準備驗證");
            //进行购买消耗，跟后台交互
            for (Purchase purchase : purchases) {
                postPsyData(purchase.getPurchaseToken(), purchase.getOriginalJson(), purchase.getSignature(), orderId);
            }
        } else {
            sendHandlerStatus("支付失敗:" + billingResult.getDebugMessage() + " " + billingResult.getResponseCode());
            showErrorDialog(responseCode, billingResult.getDebugMessage());
        }

    }

    /**
     * 主动 消耗 订单
     */
    public void consumeAsyncOrder(String consumeToken) {
        // Consuming lets the same product be bought again. A failed consume falls through to
        // consumeAsyncOrder2 for exactly one more try with the same token.
        if (mBillingClient == null) {
            MyLog.d(mTag, "consume_mBillingClient == null");
            mHandlers.sendEmptyMessageDelayed(1, 300);
            return;
        }
        sendHandlerStatus("支付成功，訂單消耗中");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//消耗成功，则走正常流程
                    MyLog.d(mTag, "consume_消耗成功");
                    sendHandlerStatus("支付成功，訂單消耗成功");
                    // After a successful consume the activity closes after 300 ms. It is not
                    // closed here on failure, because the retry closes it.
                    mHandlers.sendEmptyMessageDelayed(1, 300);
                } else {
                    sendHandlerStatus("支付成功，訂單消耗失敗");
                    MyLog.d(mTag, "consume_正常支付，消耗失败:" + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
                    consumeAsyncOrder2(consumeToken);
                }
            }
        });
    }

    /**
     * 主动 消耗 订单_2
     */
    public void consumeAsyncOrder2(String consumeToken) {
        if (mBillingClient == null) {
            MyLog.d(mTag, "consume_mBillingClient == null");
            mHandlers.sendEmptyMessageDelayed(1, 300);
            return;
        }
        sendHandlerStatus("訂單消耗中");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {//消耗成功，则走正常流程
                    MyLog.d(mTag, "consume_消耗成功2");
                    sendHandlerStatus("訂單消耗成功");
                } else {
                    MyLog.d(mTag, "consume_正常支付，消耗失败:" + billingResult.getResponseCode() + "\n" + billingResult.getDebugMessage());
                }
                // Finishes the activity on both outcomes, so there is no third consume attempt.
                mHandlers.sendEmptyMessageDelayed(1, 300);
            }
        });
    }

    //跟后台交互，进行验证
    private void postPsyData(String consumeToken, String json, String sign, String orderId) {
        MyLog.e(mTag, "postPsyData");
        sendHandlerStatus("支付成功，訂單驗證中...");
        // The purchase event is reported with the intent's price and product before verification
        // starts, so it fires even when the backend later rejects the order.
        MyProxy.getInstance().eventPurchase(price, googleSKU, orderId);

        // The request body comes from getPayJson. onSuccess shows a toast and moves on to
        // consuming. Both onFail and an exception inside onSuccess show a failure toast and close
        // the activity after 300 ms without consuming.
        EasyPsyHelper.getInstance().getResult(this, "TZ", MyApi.TZ, getPayJson(json, sign, orderId), new MyHttpCallback() {
            @Override
            public void onSuccess(String json) {
                //验证成功，消耗订单
                try {
                    sendHandlerStatus("支付驗證成功");
                    Log.d(mTag, "Psy_正常支付流程,订单验证成功1");
                    MyToast.toast(mContext, mContext.getResources().getString(R.string.sg_zf_success));
                    consumeAsyncOrder(consumeToken);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendHandlerStatus("支付驗證失敗...");
                    Log.d(mTag, "Psy_正常支付流程，验证失败3_" + e.getMessage());
                    MyToast.toast(mContext, mContext.getResources().getString(R.string.sg_zf_fail));
                    mHandlers.sendEmptyMessageDelayed(1, 300);
                }
            }

            @Override
            public void onFail(String msg) {
                sendHandlerStatus("支付驗證失敗..");
                Log.d(mTag, "Psy_正常支付流程，验证失败4_" + msg);
                MyToast.toast(mContext, mContext.getResources().getString(R.string.sg_zf_fail));
                mHandlers.sendEmptyMessageDelayed(1, 300);
            }
        });
    }

    /**
     * Builds the verification payload: Play's purchase JSON as data, its signature as sign, the
     * fixed channel value and the order number. If a put throws, an empty string is returned
     * instead of a partial object.
     */
    public String getPayJson(String data, String sign, String googleOrderId) {
        JSONObject payJson = new JSONObject();

        try {
            payJson.put("channel", "9");
            payJson.put("data", data);
            payJson.put("sign", sign);
            payJson.put("order_id", googleOrderId);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return payJson.toString();
    }

    /**
     * Message 2 makes mHandlers show the modal dialog whose button finishes the activity, so each
     * call here leads to the activity closing once the user confirms.
     */
    public void sendHandlerMessage(String text) {
        MyLog.d(mTag, "sendHandlerMessage:" + text);
        Message message = new Message();
        message.obj = text;
        message.what = 2;
        mHandlers.sendMessage(message);
    }

    /**
     * Only writes the text to the log; this method does not change the on-screen status view.
     */
    public void sendHandlerStatus(String text) {
        MyLog.d(mTag, "sendHandlerStatus:" + text);
    }

    /**
     * Resolves against mContext, so it must not be called before onCreate sets that field.
     */
    public String getStringId(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Turns a billing response code into user text. Note that when msg is non-empty, the text
     * actually shown is msg followed by the raw code, and the mapped text is ignored.
     */
    private void showErrorDialog(int code, String msg) {
        // Worked example: ITEM_UNAVAILABLE with an empty msg yields the no-item text, a newline,
        // the error-code label and "4", and that whole string reaches the dialog.
        String text = "";

        switch (code) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                text = getStringId(R.string.sg_zf_billing_unavailable);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                text = getStringId(R.string.sg_zf_developer_error);
                text += "\n" + getStringId(R.string.error_code) + "5";
                break;
            case BillingClient.BillingResponseCode.ERROR:
                text = getStringId(R.string.sg_zf_developer_error);
                text += "\n" + getStringId(R.string.error_code) + "6";
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                text = getStringId(R.string.sg_zf_developer_error);
                text += "\n" + getStringId(R.string.error_code) + "8";
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Besides setting the text, when the network is available this case also starts
                // GoogleDanHelper.checkGoogleOrder with this activity before the dialog is shown.
                text = MyStringTool.isEmpty(msg) ? getString(R.string.sg_zf_developer_error) + "\n" + getStringId(R.string.error_code) + code : msg + "\n" + getStringId(R.string.error_code) + code;
                //去消耗订单
                if (MyNetWork.isNetWork(this)) {
                    GoogleDanHelper.getInstance().checkGoogleOrder(this);
                }
                break;
            // 101 is the local code queryAndPayPurchases uses when Play returns no matching
            // product. Both of its calls pass an empty msg, so this mapped text is what is shown.
            case 101:
                text = getStringId(R.string.sg_zf_no_item);
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                text = getStringId(R.string.sg_zf_no_item);
                text += "\n" + getStringId(R.string.error_code) + "4";
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                text = getStringId(R.string.sg_zf_end_connection);
                break;
            // Cancelling is not shown as an error: a toast replaces the dialog and the activity
            // closes after 300 ms. The case returns before the shared send at the end.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                text = getStringId(R.string.sg_zf_cancel);
                MyToast.toast(this, text);
                mHandlers.sendEmptyMessageDelayed(1, 300);
                return;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                text = getStringId(R.string.sg_zf_developer_error);
                text += "\n" + getStringId(R.string.error_code) + "-3";
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                text = getStringId(R.string.sg_zf_billing_unavailable);
                text += "\n" + getStringId(R.string.error_code) + "-2";
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                text = getStringId(R.string.sg_zf_end_connection);
                text += "\n" + getStringId(R.string.error_code) + "-1";
                break;
            default:
                text = MyStringTool.isEmpty(msg) ? getString(R.string.sg_zf_developer_error) + "\n" + getStringId(R.string.error_code) + code : msg + "\n" + getStringId(R.string.error_code) + code;
        }

        if (MyStringTool.isEmpty(msg)) {
            sendHandlerMessage(text);
        } else {
            sendHandlerMessage(msg + "\n" + code);
        }
    }

    /**
     * 判断是否是 取消 退出
     */
    public void showDialogView(String message) {
        // Back-press confirmation: the positive button closes the activity after 300 ms, while the
        // negative one only dismisses the dialog and payment continues. If building or showing the
        // dialog throws, the activity finishes at once.
        try {
            MyLog.d(mTag, "showDialogView");
            android.app.AlertDialog.Builder builder =

                    new android.app.AlertDialog.Builder(this, android.app.AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(getStringId(R.string.cancel));
            builder.setMessage(message);
            builder.setPositiveButton(getStringId(R.string.sg_sure),
                    (dialog, which) -> {
                        dialog.dismiss();
                        mHandlers.sendEmptyMessageDelayed(1, 300);
                    });
            builder.setNegativeButton(getStringId(R.string.sg_zf_close),
                    (dialog, which) -> dialog.dismiss());
            builder.create().setCanceledOnTouchOutside(false);
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes Back, so the default behaviour does not finish the activity
        // mid-payment. The user must confirm through showDialogView instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                showDialogView(getStringId(R.string.cancel));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound to the looper of the thread that creates the activity; requireNonNull throws if that
     * thread has none. What 1 finishes the activity, 2 shows the blocking result dialog, and 3
     * sets the status text, defaulting to "Loading..." when obj is null.
     */
    private final Handler mHandlers = new Handler(Objects.requireNonNull(Looper.myLooper())) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    MyPsyActivity.this.finish();
                }
                break;
                case 2: {
                    try {
                        String text = null;
                        if (msg.obj != null) {
                            text = (String) msg.obj;
                        }
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyPsyActivity.this.mContext);
                        alertDialog.setTitle(getStringId(R.string.title));
                        alertDialog.setMessage(text);
                        alertDialog.setPositiveButton(getStringId(R.string.sg_sure), (dialog, which) -> {
                            dialog.dismiss();
                            MyPsyActivity.this.finish();
                        });
                        // Back and outside touches cannot dismiss the dialog, so its button is the
                        // way out, and that button finishes the activity.
                        alertDialog.setCancelable(false);
                        AlertDialog dialog = alertDialog.create();
                        // Skipped once the activity is already finishing, for example after an
                        // earlier message 1.
                        if (!MyPsyActivity.this.isFinishing()) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyPsyActivity.this.finish();
                    }
                }
                break;
                case 3: {
                    String text = "Loading...";
                    if (msg.obj != null) {
                        text = (String) msg.obj;
                    }
                    tvStatus.setText(text);
                }
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The connection is ended only for a ready client. Clearing the reference lets later
        // callbacks that check for null see no client.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }

        // Set on every destroy, whatever the payment outcome was.
        MyData.isGoogleOrder = true;

    }
}
