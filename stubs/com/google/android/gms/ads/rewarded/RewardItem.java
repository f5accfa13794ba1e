/* Stand-in for the ad service's reward (AdMob is not rebuilt here). */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
