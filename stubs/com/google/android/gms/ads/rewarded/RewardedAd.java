/*
 * Stand-in for the ad service's rewarded ad (AdMob is not rebuilt here): an ad unit id of the
 * form ca-app-pub-&lt;16 digits&gt;/&lt;10 digits&gt; loads, and a loaded ad shows once, rewards
 * and is dismissed; any other id fails to load, and a second show fails.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.regex.Pattern;

public class RewardedAd {

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                callback.onAdLoaded(new RewardedAd());
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (mShown || activity == null || activity.isFinishing()) {
            if (mCallback != null) mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown."));
            return;
        }
        mShown = true;
        if (mCallback != null) {
            mCallback.onAdShowedFullScreenContent();
            mCallback.onAdImpression();
        }
        listener.onUserEarnedReward(new RewardItem());
        if (mCallback != null) mCallback.onAdDismissedFullScreenContent();
    }
}
