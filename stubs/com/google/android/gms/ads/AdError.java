/* Stand-in for the ad service's error (AdMob is not rebuilt here). */
package com.google.android.gms.ads;

public class AdError {

    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public String toString() {
        return "{code: " + mCode + ", message: " + mMessage + "}";
    }
}
