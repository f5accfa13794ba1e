/*
 * Stand-in for the attribution SDK (the served SDK loads its core as dex at run time, which the
 * JVM cannot): it logs, under the tag AppsFlyer, what it is given.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String mCustomerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start");
    }

    public void setCustomerUserId(String id) {
        mCustomerUserId = id;
    }

    /**
     * This only logs, unlike AppsFlyer, which sends the event to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + " customerUserId=" + mCustomerUserId);
    }
}
