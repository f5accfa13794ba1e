/*
 * Asks the server for an update and extracts a download URL from the reply. It builds a CommonApi
 * request with the given service and data and posts it via EasyHttp on a new thread. When
 * state.code is "1" and data.url is non-empty, only the URL string goes to onSuccess. Other
 * replies and JSON errors report "0", while network failures report the exception text, so callers
 * can tell a content failure from a transport one.
 */
package com.evledex.fighting.tz.http.helper;

import android.app.Activity;

import androidx.lifecycle.LifecycleOwner;

import com.evledex.fighting.tz.callback.MyHttpCallback;
import com.evledex.fighting.tz.http.request.CommonApi;
import com.evledex.fighting.tz.tool.MyLog;
import com.evledex.fighting.tz.tool.MyStringTool;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EasyUpHelper {
    private static EasyUpHelper mUtility;
    private static final Object OBJECT = new Object();

    //日志
    private final String mTag = "EasyUpHelper";

    /**
     * Repeats the null check inside the lock so concurrent first calls still produce a single
     * shared instance.
     */
    public static EasyUpHelper getInstance() {
        if (mUtility == null) {
            synchronized (OBJECT) {
                if (mUtility == null) {
                    mUtility = new EasyUpHelper();
                }
            }
        }

        return mUtility;
    }

    public EasyUpHelper() {

    }

    /**普通请求*/
    public void getResult(Activity activity, String tag, String service, String dataJson, MyHttpCallback myHttpCallback) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The passed activity must be a LifecycleOwner, since it is cast before the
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

                                    // org.json's getString converts a numeric value to text, so
                                    // both 1 and "1" match the "1" test below.
                                    String ret = state.getString("code");
                                    String url = data.getString("url");

                                    // For example, code "1" with url "x" calls onSuccess("x"),
                                    // while code "1" with an empty url calls onFail("0").
                                    if (!MyStringTool.isEmpty(ret) && ret.equals("1") && !MyStringTool.isEmpty(url)) {
                                        myHttpCallback.onSuccess(url);
                                    } else {
                                        myHttpCallback.onFail("0");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    myHttpCallback.onFail("0");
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
