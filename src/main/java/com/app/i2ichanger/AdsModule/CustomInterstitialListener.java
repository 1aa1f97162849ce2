/*
 * Callbacks for interstitial events. AdsModule calls onAdLoaded, onAdOpened, onAdClosed, and
 * onAdFailedToLoad with code 3.
 */
package com.app.i2ichanger.AdsModule;

import android.app.Activity;
import android.content.Intent;

public interface CustomInterstitialListener {


    void onAdLoadStart();
    void onAdLoaded();
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onRewardedAdCompleted();
    void onAdCloseAndRedirect(Intent intent,int requestCode,boolean needToLoadAd,Activity activity);
    void onAdClosed();
}
