package com.google.android.gms.ads.rewarded;

/** Stand-in for the ad service's reward (AdMob is not rebuilt here). */
public class RewardItem {
}
