/*
 * Sends Firebase Analytics events through one synchronized, lazily created instance; the constants
 * name standard events for callers to pass in.
 */
package com.evledex.fighting.tz.event;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseReport {

    public static final String JOIN_GROUP = "join_group";
    public static final String SIGN_UP = "sign_up";
    public static final String PURCHASE = "purchase";
    public static final String TUTORIAL_BEGIN = "tutorial_begin";
    public static final String TUTORIAL_COMPLETE = "tutorial_complete";

    private static FireBaseReport sInstance;

    private final FirebaseAnalytics mFireBaseAnalytics;

    private FireBaseReport(Context context) {
        // Uses the application context, so the singleton does not hold on to the Activity passed
        // to the first getInstance call.
        mFireBaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first call's context is used; contexts passed in later calls are ignored.
     */
    public static synchronized FireBaseReport getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FireBaseReport(context);
        }
        return sInstance;
    }

    public void logEvent(String event, FireBaseParams params) {
        // A null params object logs the event with no parameters.
        Bundle bundle = null == params ?
                null : params.getBundleParams();
        mFireBaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event) {
        mFireBaseAnalytics.logEvent(event, null);
    }
}
