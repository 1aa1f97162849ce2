/*
 * Loads and shows an AdMob app-open ad over the current activity, and reports the end of each
 * attempt to a single close listener. The constructor registers this object for activity
 * callbacks, which keep currentActivity pointed at the most recently started or resumed activity,
 * and as a process lifecycle observer. fetchAd checks the install source and the
 * "admob_open_ads_id" preference, then either shows a held ad or loads a new one that is shown as
 * soon as it arrives. Each early exit, load or show failure, and dismissal calls closeAds, so the
 * caller learns that the flow has finished.
 */
package com.app.i2ichanger.AdsModule;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpen_";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final IconChangerApplication myApplication;
    private Activity currentActivity;
    /**
     * Static, so it is shared by all instances. It blocks a second show while an app-open ad is on
     * screen, and is set only once the SDK reports the ad shown.
     */
    private static boolean isShowingAd = false;
    private long loadTime = 0;
    /**
     * This is the nested InterStitialAdCloseListner type declared below, which shadows the
     * top-level interface of the same name.
     */
    public InterStitialAdCloseListner interStitialAdCloseListner;

    public AppOpenManager(IconChangerApplication myApplication, InterStitialAdCloseListner interStitialAdCloseListner) {
        this.myApplication = myApplication;
        this.interStitialAdCloseListner = interStitialAdCloseListner;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        // isTimeToShowOpenAds returns true, so availability means an ad is held.
        return (appOpenAd != null) && isTimeToShowOpenAds();
    }

    private boolean isTimeToShowOpenAds() {
        return true;
    }

    /**
     * Each missing prerequisite ends the flow through closeAds rather than a bare return, so the
     * listener is told even when nothing loads.
     */
    public void fetchAd() {
        if (myApplication == null) {
            closeAds();
            return;
        }
        if (!Common.isInstallFromPlayStore1(myApplication.getApplicationContext())) {
            closeAds();
            return;
        }
        SharedPreferenceSettings pref = SharedPreferenceSettings.getInstance(myApplication);
        String adsID = "";
        // A lookup exception leaves adsID empty, and the check that follows treats that as no id.
        try {
            adsID = pref.getFromSharedPreference("admob_open_ads_id");
            if (Common.isEmpty(adsID)) {
                Logger.i("Application", LOG_TAG + "OpenAdsId not available");
            } else {
                Logger.i("Application", LOG_TAG + "OpenAdsId got from server");
            }
        } catch (Exception e) {
        }

        if (Common.isEmpty(adsID)) {
            closeAds();
            return;
        }
        // Reuses a held ad instead of requesting another.
        if (isAdAvailable()) {
            showAdIfAvailable();
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        Logger.i("onAppOpenAdLoaded", "onAppOpenAdLoaded");
                        // Stored before showAdIfAvailable is called, because that method reads
                        // appOpenAd through isAdAvailable.
                        appOpenAd = ad;
                        showAdIfAvailable();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Logger.i("onAppOpenAdLoaded", "onAppOpenAdFailed");
                        super.onAdFailedToLoad(loadAdError);
                        closeAds();
                    }
                };
        AdRequest request = getAdRequest();
        int ORIENTATION_PORTRAIT = 1;
        AppOpenAd.load(
                myApplication, adsID, request,
                ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Shows the held ad on currentActivity when no app-open ad is already showing. In every other
     * case it calls closeAds, so the flow still ends.
     */
    public void showAdIfAvailable() {
        if (myApplication == null) {
            return;
        }
        if (
                !isShowingAd && isAdAvailable()) {

            Logger.i(LOG_TAG, "Will show ad.");

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clears the ad so the next fetchAd loads a fresh one, and releases
                            // the show guard.
                            appOpenAd = null;
                            isShowingAd = false;
                            closeAds();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Logger.i(LOG_TAG, "onAdFailedToShowFullScreenContent :" + adError.getMessage());
                            // isShowingAd is not touched here, because it is set only in
                            // onAdShowedFullScreenContent.
                            appOpenAd = null;
                            closeAds();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                            loadTime = (new Date()).getTime();
                        }
                    };

            try {
                // Does not show onto an activity that is already finishing; the flow ends there.
                if (currentActivity != null && currentActivity.isFinishing()) {
                    closeAds();
                    return;
                }
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                // currentActivity is passed as is, even when null. An exception from show is
                // caught below and ends the flow through closeAds.
                appOpenAd.show(currentActivity);
            } catch (Exception ex) {
                ex.printStackTrace();
                closeAds();
            }
        } else {
            Logger.i(LOG_TAG, "Can not show ad.");
            closeAds();
        }
    }

    private void closeAds() {
        if (interStitialAdCloseListner != null) {
            interStitialAdCloseListner.onAdClosed();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both started and resumed update the target, so the ad shows over whichever activity most
        // recently came to the front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the reference so a destroyed activity isn't kept, unless a newer one is already
        // current. The next start or resume sets it again.
        if (currentActivity == activity) currentActivity = null;
    }

    /**
     * Only logs. AppOpenManager_LifecycleAdapter calls it when the process lifecycle reaches
     * ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger.i(LOG_TAG, "onStart");
    }

    public interface InterStitialAdCloseListner {
        void onAdClosed();
    }
}
