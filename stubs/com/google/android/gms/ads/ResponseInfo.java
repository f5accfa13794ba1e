/* Stand-in for the ad service's response info (AdMob is not rebuilt here). */
package com.google.android.gms.ads;

public class ResponseInfo {

    public String getMediationAdapterClassName() {
        return MobileAds.class.getName();
    }
}
