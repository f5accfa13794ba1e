/*
 * Loads and shows AdMob rewarded video ads for one ad unit, keeping at most one loaded ad in
 * mRewardedAd. initAdmob initializes the Mobile Ads SDK and then preloads an ad silently.
 * showAdmobReward shows the cached ad if one is ready; otherwise it loads one with isNeedShow set,
 * so the ad is shown as soon as it arrives. After an ad is dismissed, another one is preloaded.
 * Results reach the caller through AdCallback: reward earned, show failure, or load failure when a
 * show was requested.
 */
package com.evledex.fighting.tz.helper;

import android.app.Activity;
import android.util.Log;

import com.evledex.fighting.tz.callback.AdCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**谷歌广告**/
public class GoogleAdmobHelper {

    private static final String TAG = "GoogleAdmobHelper";
    /**
     * Holds at most one loaded ad. It is replaced on each load and cleared once shown, so a shown
     * ad is never shown again.
     */
    RewardedAd mRewardedAd;

    /**初始化广告**/
    public void initAdmob(Activity activity,String adUnitId,AdCallback adCallback){
        // The preload starts only in the initialization-complete callback, so no ad request is
        // made before the SDK is ready.
        MobileAds.initialize(activity, initializationStatus -> {
            Log.d(TAG, "admob init finish");
            loadVideoAd(activity,adUnitId,false,adCallback);
        });
    }

    /**加载广告**/
    private void loadVideoAd(Activity activity, String adUnitId,boolean isNeedShow, AdCallback adCallback){
        // isNeedShow separates a silent preload, whose failures are only logged, from a load
        // started by showAdmobReward, which shows the ad or reports the failure to adCallback.
        RewardedAd.load(activity, adUnitId,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        super.onAdLoaded(rewardedAd);
                        mRewardedAd = rewardedAd;
                        Log.d(TAG, "onAdLoaded");
                        Log.d(TAG, "network = " + mRewardedAd.getResponseInfo().getMediationAdapterClassName());
                        //自动播放视频广告
                        if (isNeedShow) showAdmobReward(activity,adUnitId,adCallback);
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        super.onAdFailedToLoad(e);
                        if (isNeedShow) adCallback.onAdFailedToLoad(e.toString());
                        Log.d(TAG, "onAdFailedToLoad " + e.toString());
                    }
                });
    }

    /**展示广告**/
    public void showAdmobReward(Activity activity,String adUnitId,AdCallback adCallback){
        // With no cached ad, this call returns at once and the show happens later from the load
        // callback, for example when the user taps before the preload finishes.
        if (mRewardedAd != null) {

            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    adCallback.onAdFailedToShow(adError.getCode());
                    Log.d(TAG, "onAdFailedToShowFullScreenContent" + adError.getCode());
                }
                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG, "onAdShowedFullScreenContent");
                }
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                    mRewardedAd = null;
                    // Reloads with isNeedShow false, so the next ad is ready but is not shown
                    // automatically.
                    loadVideoAd(activity,adUnitId,false,adCallback);
                }
                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG, "onAdDismissedFullScreenContent");
                }
            });
            // The reward listener fires when the user earns the reward, separately from dismissal;
            // this is the only place onUserEarnedReward is called.
            mRewardedAd.show(activity, rewardItem -> {
                Log.d(TAG, "发放奖励");
                adCallback.onUserEarnedReward();
            });
        }
        else{
            loadVideoAd(activity,adUnitId,true,adCallback);
        }
    }

}
