/*
 * Sends a general EasyHttp POST request built from CommonApi with the given service and JSON data.
 * It runs on a new thread and reduces the reply to a MyHttpCallback success or failure. A numeric
 * stateCode of 1 passes the raw response to onSuccess. Any other code passes the server's message,
 * or a localized retry string when the message is empty. Any parsing exception also yields the
 * retry string, while network failures pass the exception text.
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

import org.json.JSONObject;

public class EasyHelper {
    private static EasyHelper mUtility;
    private static final Object OBJECT = new Object();

    //日志
    private final String mTag = "EasyHelper";

    /**
     * The inner null check under the lock ensures threads that race past the outer check still
     * create one shared instance.
     */
    public static EasyHelper getInstance() {
        if (mUtility == null) {
            synchronized (OBJECT) {
                if (mUtility == null) {
                    mUtility = new EasyHelper();
                }
            }
        }

        return mUtility;
    }

    public EasyHelper() {

    }

    /**普通请求*/
    public void getResult(Activity activity, String tag, String service, String dataJson, MyHttpCallback myHttpCallback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Requires an Activity that is also a LifecycleOwner; otherwise the cast throws
                // before the request is sent.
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

                                    // org.json's getInt also accepts a numeric string, so both 1
                                    // and "1" count as success here.
                                    int resultCode = jsonObject.getInt("stateCode");
                                    // message is read before the code is tested, so a reply with
                                    // stateCode 1 but no message key throws and is reported as a
                                    // failure.
                                    String message = jsonObject.getString("message");

                                    if (resultCode == 1) {
                                        myHttpCallback.onSuccess(result);
                                    } else {
                                        // For example, {"stateCode":0,"message":""} reports the
                                        // localized retry string, while
                                        // {"stateCode":0,"message":"busy"} reports "busy".
                                        if (MyStringTool.isEmpty(message)) {
                                            message = activity.getResources().getString(R.string.sg_load_try);
                                        }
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
