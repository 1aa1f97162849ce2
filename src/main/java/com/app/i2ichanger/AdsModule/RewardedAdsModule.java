/*
 * Loads and shows one rewarded ad from the Google Mobile Ads SDK through a single shared instance,
 * reporting each stage to a CustomInterstitialListener. loadAd requests the unit id stored as
 * "admob_rewarded_id". If that load fails, it falls back to loadAdx, which uses "adx_rewarded_id"
 * with an Ad Manager request. A loaded ad is kept in mRewardedAd with a full-screen callback
 * attached. When it is shown, the reward callback sets isVideoCompleted, and dismissal reports
 * either onRewardedAdCompleted or onAdClosed. The ad is cleared on dismissal, so each show needs a
 * fresh load first.
 */
package com.app.i2ichanger.AdsModule;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedAdsModule {

    /**
     * Passed to onAdFailedToLoad when no unit id is configured or no ad is ready, so callers can
     * tell these cases apart.
     */
    public static int COMPLETE_WATCH_ADS_CODE = -1212;

    private static RewardedAdsModule ads;
    /**
     * Holds the first context given to getInstance, loadAd or loadAdx; later ones are not stored.
     */
    private Context context;
    private RewardedAd mRewardedAd = null;

    private CustomInterstitialListener customInterstitialListener;

    /**
     * Set by the reward callback, read when the ad is dismissed, and reset on each load and after
     * dismissal.
     */
    public boolean isVideoCompleted = false;

    /**
     * Only the first call creates the instance, so the context passed on later calls is ignored.
     */
    public static RewardedAdsModule getInstance(Context context) {
        if (ads == null) {
            ads = new RewardedAdsModule();
            ads.context = context;
            Log.i("Admob", "ADMOB ads: 1");
        }
        return ads;
    }

    /**
     * Does nothing until getInstance has created the shared instance.
     */
    public static void showRewardedAds(Activity context) {
        if (ads != null) {
            ads.showAds(context);
        }
    }

    /**
     * With no loaded ad, the listener gets onAdFailedToLoad(COMPLETE_WATCH_ADS_CODE) instead of a
     * show.
     */
    public void showAds(Activity context) {
        if (mRewardedAd != null) {
            mRewardedAd.show(context, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d("TAG", "The user earned the reward.");
                    rewardItem.getAmount();
                    rewardItem.getType();
                    isVideoCompleted = true;
                }
            });
        } else {
            if (customInterstitialListener != null) {
                customInterstitialListener.onAdFailedToLoad(COMPLETE_WATCH_ADS_CODE);
            }
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Replaces any previous listener, so only the latest caller hears the outcome. An empty unit
     * id fails at once, without trying the Adx fallback. onAdLoadStart fires only when a request
     * is actually made.
     */
    public void loadAd(Activity context, CustomInterstitialListener customInterstitialListener) {

        if (this.context == null) {
            this.context = context;
        }
        isVideoCompleted = false;
        this.customInterstitialListener = customInterstitialListener;

        String customRewardedId = SharedPreferenceSettings.getInstance(context).getFromSharedPreference("admob_rewarded_id");

        if (Common.isEmpty(customRewardedId)) {
            if (this.customInterstitialListener != null) {
                this.customInterstitialListener.onAdFailedToLoad(COMPLETE_WATCH_ADS_CODE);
            }
            return;
        }

        if (this.customInterstitialListener != null) {
            this.customInterstitialListener.onAdLoadStart();
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loads with the application context, so the request does not depend on the activity.
        RewardedAd.load(IconChangerApplication.getApplication(), customRewardedId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        setRewardedListener();
                        if (RewardedAdsModule.this.customInterstitialListener != null) {
                            RewardedAdsModule.this.customInterstitialListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                        if (RewardedAdsModule.this.customInterstitialListener != null) {
                            loadAdx(context, RewardedAdsModule.this.customInterstitialListener);
                        }
                    }
                });
    }

    /**
     * Must be called right after mRewardedAd is assigned, because it dereferences that field.
     */
    private void setRewardedListener() {
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                if (customInterstitialListener != null) {
                    customInterstitialListener.onAdOpened();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                if (customInterstitialListener != null) {
                    // Show failures use the SDK error code on the same failure callback, and
                    // mRewardedAd is left in place.
                    customInterstitialListener.onAdFailedToLoad(adError.getCode());
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared so the same ad cannot be shown twice; the caller must load again.
                mRewardedAd = null;
                if (customInterstitialListener != null) {

                    // Check Completed
                    if (isVideoCompleted) {
                        customInterstitialListener.onRewardedAdCompleted();
                    } else {
                        customInterstitialListener.onAdClosed();
                    }

                    isVideoCompleted = false;
                }
            }
        });
    }

    /**
     * Like loadAd, but uses an Ad Manager request and does not call onAdLoadStart. Its callbacks
     * go through runOnUiThread and are dropped if the activity is finishing. A failure here has no
     * further fallback.
     */
    public void loadAdx(Activity context, CustomInterstitialListener customInterstitialListener) {

        if (this.context == null) {
            this.context = context;
        }

        isVideoCompleted = false;
        this.customInterstitialListener = customInterstitialListener;

        String adxRewardedId = SharedPreferenceSettings.getInstance(context).getFromSharedPreference("adx_rewarded_id");

        if (Common.isEmpty(adxRewardedId)) {
            if (this.customInterstitialListener != null) {
                this.customInterstitialListener.onAdFailedToLoad(COMPLETE_WATCH_ADS_CODE);
            }
            return;
        }

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        RewardedAd.load(IconChangerApplication.getApplication(), adxRewardedId, adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        setRewardedListener();
                        // If the activity is finishing, the ad is still stored, but the listener
                        // is never told it loaded.
                        if (context != null && !context.isFinishing()) {
                            if (RewardedAdsModule.this.customInterstitialListener != null) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RewardedAdsModule.this.customInterstitialListener != null) {
                                            RewardedAdsModule.this.customInterstitialListener.onAdLoaded();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mRewardedAd = null;
                        if (context != null && !context.isFinishing()) {
                            if (RewardedAdsModule.this.customInterstitialListener != null) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RewardedAdsModule.this.customInterstitialListener != null) {
                                            RewardedAdsModule.this.customInterstitialListener.onAdFailedToLoad(loadAdError.getCode());
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
