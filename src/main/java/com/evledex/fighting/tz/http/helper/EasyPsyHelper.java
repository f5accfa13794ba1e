/*
 * Sends a payment-notification style EasyHttp POST built from CommonApi on a new thread and judges
 * the reply by a nested state block. Success requires state.code 1 and data.status "success", and
 * passes the raw response to onSuccess. Otherwise the user sees a toast with state.msg, or a
 * localized payment-failure string when the message is empty, and the same text goes to onFail.
 * Parse errors report a localized retry string without a toast. Network failures pass the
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
import com.evledex.fighting.tz.tool.MyToast;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

import org.json.JSONObject;

public class EasyPsyHelper {
    private static EasyPsyHelper mUtility;
    private static final Object OBJECT = new Object();

    //日志
    private final String mTag = "EasyPsyHelper";

    /**
     * The second null check inside the lock keeps racing first callers from creating two
     * instances.
     */
    public static EasyPsyHelper getInstance() {
        if (mUtility == null) {
            synchronized (OBJECT) {
                if (mUtility == null) {
                    mUtility = new EasyPsyHelper();
                }
            }
        }

        return mUtility;
    }

    public EasyPsyHelper() {

    }

    /**普通请求*/
    public void getResult(Activity activity, String tag, String service, String dataJson, MyHttpCallback myHttpCallback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The activity must also implement LifecycleOwner, since it is cast before the
                // request is sent.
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
                                    MyLog.e(mTag, tag + "--" + result);

                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONObject state = jsonObject.getJSONObject("state");
                                    JSONObject data = jsonObject.getJSONObject("data");

                                    int statusCode = state.getInt("code");
                                    String message = state.getString("msg");
                                    // All three values are read before deciding, so a missing
                                    // state, data, code, msg or status throws and takes the catch
                                    // path, which shows no toast.
                                    String status = data.getString("status");

                                    // For example, code 1 with status "success" succeeds, while
                                    // code 1 with status "fail" shows msg as a toast and fails
                                    // with it.
                                    if (statusCode == 1 && !MyStringTool.isEmpty(status) && status.equals("success")) {

                                        myHttpCallback.onSuccess(result);

                                    } else {
                                        if (MyStringTool.isEmpty(message)) {
                                            message = activity.getResources().getString(R.string.sg_zf_fail);
                                        }
                                        MyToast.toast(activity, message);
                                        myHttpCallback.onFail(message);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    myHttpCallback.onFail(activity.getResources().getString(R.string.sg_load_try));
                                }
                            }

                            @Override
                            public void onFail(Exception e) {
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
