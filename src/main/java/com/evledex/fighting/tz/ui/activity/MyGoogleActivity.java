/*
 * Runs one Google Play in-app purchase for the SKU, order id and price passed in the launching
 * intent, then reports the outcome through MyProxy's hiCallback. googleInit shows a progress
 * dialog, registers the listener and builds the billing helper. A successful product query starts
 * the purchase flow, and a successful purchase sends PAY_SUCCESS with a signed JSON payload before
 * the activity finishes. Listener callbacks reach the screen through HiHandler messages: 10 shows
 * the progress dialog, 11 hides it, 2 shows an error dialog whose button reports PAY_FAIL and
 * closes the screen, and 1 finishes.
 */
package com.evledex.fighting.tz.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evledex.fighting.tz.MyProxy;
import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.tool.MyLog;
import com.tjbaobao.gitee.billing.GoogleBillingUtil;
import com.tjbaobao.gitee.billing.OnGoogleBillingListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class MyGoogleActivity extends BaseActivity{
    private String mTag="HiGoogle";

    private GoogleBillingUtil googleBillingUtil;
    /**
     * Set from the "googleSku" intent extra, so it becomes null if the launching intent lacks that
     * extra.
     */
    private String googleSku = "";
    private String orderId= "";
    private String price;
    private Context mContext;
    /**
     * Created lazily by message 10. Messages 11 and 2 call isShowing on it, so they rely on
     * message 10 having been handled first.
     */
    ProgressDialog      progressDialog;


    private OnGoogleBillingListener onGoogleBillingListener = new OnGoogleBillingListener() {
        @Override
        public void onSetupSuccess(boolean isPurchaseUpdate) {
            super.onSetupSuccess(isPurchaseUpdate);
            MyLog.e(mTag, "onSetupSuccess:"+isPurchaseUpdate);
        }

        @Override
        public void onError(GoogleBillingUtil.GoogleBillingListenerTag tag, boolean isPurchaseUpdate) {
            super.onError(tag, isPurchaseUpdate);
            // Setup and query errors go straight to the error dialog, with the listener tag
            // appended after " Code:".
            sendHandlerMessage(getStringId(R.string.sg_zf_init_fail) + " Code:" + tag);

        }

        @Override
        public void onBillingServiceDisconnected() {
            super.onBillingServiceDisconnected();
            sendHandlerMessage(getStringId(R.string.sg_zf_end_connection));

        }

        @Override
        public void onConsumeSuccess(String purchaseToken, boolean isPurchaseUpdate) {
            super.onConsumeSuccess(purchaseToken, isPurchaseUpdate);
            MyLog.e(mTag, "onConsumeSuccess:"+isPurchaseUpdate);

        }

        @Override
        public void onFail(GoogleBillingUtil.GoogleBillingListenerTag flag, int code, boolean isPurchaseUpdate) {
            super.onFail(flag, code, isPurchaseUpdate);
            MyLog.e(mTag, "onFail:"+flag+"--"+code+"--"+isPurchaseUpdate);
            // Hides the progress dialog before the per-code message. Message 2 would also dismiss
            // it, but the owned and not-owned cases send no message 2.
            mHandlers.sendEmptyMessage(11);
            switch (code) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    sendHandlerMessage(getStringId(R.string.sg_zf_cancel));
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    sendHandlerMessage(getStringId(R.string.sg_zf_end_connection));
                    break;
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    sendHandlerMessage(getStringId(R.string.sg_zf_billing_unavailable));

                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    sendHandlerMessage(getStringId(R.string.sg_zf_item_unavailable));
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    sendHandlerMessage(getStringId(R.string.sg_zf_params_error));
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    sendHandlerMessage(getStringId(R.string.sg_zf_developer_error));

                    break;
                // For these two codes only the progress dialog is hidden: no dialog appears and
                // the activity stays open.
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:

                    break;
                // Any other code, for example FEATURE_NOT_SUPPORTED, shows a generic message with
                // the numeric code on a second line.
                default:
                    sendHandlerMessage(getStringId(R.string.sg_zf_other_error) + "\nCode:" + code);
                    break;
            }
        }

        @Override
        public void onPurchaseSuccess(Purchase purchase, boolean isPurchaseUpdate) {
            super.onPurchaseSuccess(purchase, isPurchaseUpdate);
            // The event uses price, googleSku and orderId as read from the intent in googleInit,
            // not values taken from the Purchase.
            MyProxy.getInstance().eventPurchase(price,googleSku,orderId);
            // The JSON comes from getPayJson and is an empty string if building it failed.
            MyProxy.getInstance().hiCallback.onCallBack(PAY_SUCCESS, getPayJson(purchase));

            // The activity finishes half a second later through message 1 rather than directly,
            // and no success dialog is shown.
            mHandlers.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onQuerySuccess(String sku, List<SkuDetails> detailsList, boolean isPurchaseUpdate) {
            super.onQuerySuccess(sku, detailsList, isPurchaseUpdate);
            MyLog.e(mTag, "onQuerySuccess:"+sku+"\n"+detailsList.size());
            mHandlers.sendEmptyMessage(11);
            // Only a non-empty result launches the purchase flow for googleSku. An empty list
            // shows the no-item error dialog, which ends the flow.
            if(detailsList.size()>0){
                googleBillingUtil.purchaseInApp(MyGoogleActivity.this,googleSku);
            }else{
                sendHandlerMessage(getStringId(R.string.sg_zf_no_item));
            }
        }
    };

    private final HiHandler mHandlers = new HiHandler(this);


    /**
     * Holds the activity weakly so a pending message, such as the delayed finish, does not keep a
     * destroyed activity alive. Messages arriving after the activity is collected are dropped.
     */
    private static class HiHandler extends Handler {
        private final WeakReference<MyGoogleActivity> mActivity;

        HiHandler(MyGoogleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyGoogleActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }

    /**
     * Result codes passed to hiCallback.onCallBack: PAY_SUCCESS comes with the purchase JSON,
     * PAY_FAIL with the text "PayFail".
     */
    public static final int PAY_SUCCESS=200;

    public static final int PAY_FAIL=301;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sg_ui_zf);
        mContext=this;
        googleInit();
    }

    private void googleInit(){


        // Queued before the billing helper is built, so the handler, which processes messages in
        // order, creates the progress dialog before any callback's 11 or 2.
        mHandlers.sendEmptyMessage(10);
        googleSku = getIntent().getStringExtra("googleSku");
        orderId = getIntent().getStringExtra("googleOrderId");
        price = getIntent().getStringExtra("price");
        GoogleBillingUtil.setSkus(new String[]{googleSku},null);
        googleBillingUtil = GoogleBillingUtil.getInstance().addOnGoogleBillingListener(this,onGoogleBillingListener).build(this);

    }



    /**
     * Packs the purchase for hiCallback. "data" holds Play's original purchase JSON, "sign" its
     * signature, "order_id" the intent's order id, and "channel" the fixed value "9". Returns ""
     * if a put throws.
     */
    public String getPayJson(Purchase purchase) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("channel", "9");
            jsonObject.put("data", purchase.getOriginalJson());
            jsonObject.put("sign", purchase.getSignature());
            jsonObject.put("order_id", orderId);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void sendHandlerMessage(String message) {
        Message handlerMessage = new Message();
        handlerMessage.obj = message;
        handlerMessage.what = 2;
        mHandlers.sendMessage(handlerMessage);
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10:

                if (mContext != null) {
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(mContext);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("請稍後...");
                    }
                    if (mContext != null && !progressDialog.isShowing()) {
                        progressDialog.show();
                    }

                }
                break;
            case 11:

                if (mContext != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                break;
            case 1:
                finish();
                break;
            case 2:
                if (mContext != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String obj = null;
                    if (msg != null && msg.obj !=null) {
                        obj = (String) msg.obj;
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                    dialog.setTitle(getStringId(R.string.app_name));

                    dialog.setMessage(obj);

                    // This button is the only way out of the non-cancelable error dialog: it
                    // reports PAY_FAIL to the caller and closes the activity.
                    dialog.setPositiveButton(getStringId(R.string.sg_sure), (dialog1, which) -> {
                        MyProxy.getInstance().hiCallback.onCallBack(PAY_FAIL, "PayFail");
                        dialog1.dismiss();
                        finish();
                    });
                    dialog.setCancelable(false);
                    AlertDialog alertDialog = dialog.create();
                    if (!isFinishing() && !alertDialog.isShowing()) {
                        alertDialog.show();
                    }
                }
                break;
            default:
        }
    }

    public String getStringId(int id) {
        return mContext.getResources().getString(id);
    }


    /**
     * Confirmation shown for the back key. The positive button finishes after 300 ms through
     * message 1 without reporting any result to hiCallback. The negative button closes only this
     * dialog, and the purchase screen stays.
     */
    public void showDialogView(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getStringId(R.string.sg_zf_cancel));
        builder.setMessage(msg);
        builder.setPositiveButton(getStringId(R.string.sg_sure), (dialog, which) -> {
            dialog.dismiss();
            mHandlers.sendEmptyMessageDelayed(1, 300);

        });
        builder.setNegativeButton(getStringId(R.string.sg_zf_close), (dialog, which) -> dialog.dismiss());

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. If building the confirmation dialog throws, the activity
        // finishes at once instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            try {
                showDialogView(getStringId(R.string.sg_zf_cancel));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // First detaches this activity's listener from the helper, then closes the shared billing
        // connection.
        if(googleBillingUtil!=null){
            googleBillingUtil.onDestroy(this);
        }
        GoogleBillingUtil.endConnection();
    }
}
