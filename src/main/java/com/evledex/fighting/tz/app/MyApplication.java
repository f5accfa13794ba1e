/*
 * Runs once per process before any screen: keeps the application context for static access through
 * getContext, starts the Firebase, Facebook and AppsFlyReport SDKs, and points EasyHttp at the
 * game server.
 */
package com.evledex.fighting.tz.app;

import android.app.Application;
import android.content.Context;

import com.evledex.fighting.tz.R;
import com.evledex.fighting.tz.event.AppsFlyReport;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.hjq.http.EasyHttp;

public class MyApplication extends Application {

    /** System property that points the game server's address elsewhere, e.g. at a stand-in. */
    public static final String SERVER_PROPERTY = "game.server";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        AppsFlyReport.getInstance().initSdk(this);
        AppsFlyReport.getInstance().initAppFly(this, getString(R.string.appsflyer_dev_key));
        // The property is read only here, so it must be set before the Application is created;
        // without it every request goes to localhost port 8080.
        EasyHttp.setServer(System.getProperty(SERVER_PROPERTY, "http://localhost:8080/"));
    }

    public static Context getContext() {
        return sContext;
    }
}
