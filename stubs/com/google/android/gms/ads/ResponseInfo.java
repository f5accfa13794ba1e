package com.google.android.gms.ads;

/** Stand-in for the ad service's response info (AdMob is not rebuilt here). */
public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return MobileAds.class.getName();
    }
}
