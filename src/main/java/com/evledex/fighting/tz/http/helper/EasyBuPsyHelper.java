/*
 * Posts an order re-query request and decides whether the order counts as paid. It builds a
 * CommonApi request from the given service and JSON data, sends it through EasyHttp on a new
 * thread, and reports the result to the MyHttpCallback. The response counts as success when
 * stateCode is "1" and data.status is "success", or else when data.orderState is "1". Any other
 * outcome reports a localized failure string. Parse errors and network failures report the
 * exception text.
 */
package com.evledex.fighting.tz.http.helper;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.http.request.CommonApi;
import com.evledex.fighting.tz.tool.MyLog;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyBuPsyHelper {
    /**
     * Shared instance, created lazily by getInstance; the helper keeps no other state besides its
     * log tag, so calls do not affect each other.
     */
    private static EasyBuPsyHelper mUtility;
    private static final Object OBJECT = new Object();

    //日志
    private final String mTag = "EasyBuPsyHelper";

    /**
     * The instance is checked again inside the lock, so two threads that both see null before
     * locking still create only one instance.
     */
    public static EasyBuPsyHelper getInstance() {
        if (mUtility == null) {
            synchronized (OBJECT) {
                if (mUtility == null) {
                    mUtility = new EasyBuPsyHelper();
                }
            }
        }

        return mUtility;
    }

    public EasyBuPsyHelper() {

    }

    /**补单查询订单*/
    public void getResult(Activity activity, String tag, String service, String dataJson, MyHttpCallback myHttpCallback) {
        // The request is built and sent from a fresh thread, so this method returns at once and
        // the callback fires later.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The activity is cast to LifecycleOwner, so callers must pass an Activity that
                // implements it or this cast throws ClassCastException.
                EasyHttp.post((LifecycleOwner) activity)
                        .api(new CommonApi()
                                .setData(dataJson)
                                .setService(service)
                                .setAppId("YOUR_APP_ID")
                        )
                        .request(new OnHttpListener<String>() {

                            @Override
                            public void onStart(Call call) {

                            }

                            @Override
                            public void onSucceed(String result) {
                                try {
                                    MyLog.e(mTag, "onSucceed:" + result);

                                    JSONObject jsonObject = new JSONObject(result);
                                    // getJSONObject and getString throw JSONException when a key
                                    // is missing, so a response without data, stateCode or status
                                    // goes to the catch below.
                                    JSONObject data = jsonObject.getJSONObject("data");

                                    String resultCode = jsonObject.getString("stateCode");
                                    String status = data.getString("status");
                                    // 缺少 payMoney 时按解析失败处理
                                    data.getString("payMoney");

                                    // For example, stateCode "1" with status "success" hands the
                                    // raw response to onSuccess, while stateCode "1" with status
                                    // "pending" falls through to the orderState check.
                                    if (!MyStringTool.isEmpty(resultCode) && resultCode.equals("1") && !MyStringTool.isEmpty(status) && status.equals("success")) {
                                        myHttpCallback.onSuccess(result);
                                    } else {

                                        // getString throws when orderState is absent, so this "0"
                                        // default only survives when orderState is present but
                                        // empty.
                                        String orderState = "0";
                                        if (!MyStringTool.isEmpty(data.getString("orderState"))) {
                                            orderState = data.getString("orderState");
                                        }

                                        // For example, stateCode "0" with orderState "1" is still
                                        // reported as success, with the full response string.
                                        if (orderState.equals("1")) {
                                            myHttpCallback.onSuccess(result);
                                        } else {
                                            myHttpCallback.onFail(activity.getResources().getString(R.string.sg_zf_fail));
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    myHttpCallback.onFail(e.toString());
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
                                // Transport failures are logged under the caller's tag rather than
                                // mTag.
                                MyLog.e(tag, e.toString());
                                myHttpCallback.onFail(e.toString());
                            }

                            @Override
                            public void onEnd(Call call) {

                            }

                        });
            }
        }.start();
    }

}
