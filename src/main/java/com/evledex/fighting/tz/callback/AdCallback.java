/*
 * Reports rewarded-ad load failure, show failure and earned reward to callers.
 */
package com.evledex.fighting.tz.callback;

/**广告回调接口**/
public interface AdCallback {

    void onAdFailedToLoad(String errorStr);

    void onAdFailedToShow(int code);

    void onUserEarnedReward();

}
