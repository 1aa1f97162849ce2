/*
 * Shows one shared AdMob interstitial ad, paced by time and click counts, then carries out a
 * pending navigation once the ad closes or is skipped. getInstance builds the single instance and
 * may start a load. loadAd requests an ad unless preferences disable it, and its callbacks pass
 * events on to the registered listeners. showInterstitial stores the redirect intent and finish
 * flag in fields, then either shows the ad or redirects at once. redirectToScreen uses up those
 * fields after a close, a failed show or a skip, and the static click counter and last-view time
 * are reset when an ad opens.
 */
package com.app.i2ichanger.AdsModule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class AdsModule {
    /**
     * Private and never reassigned in this file, so the value set here decides the branch taken by
     * showAdsAndRedirect and showAdsOnExit.
     */
    private static boolean needToShowOnExit = true;
    /**
     * Static pacing state read by isTimeToAdDisplay: the clicks counted since the last ad opened,
     * and the epoch millis of that open. A value of 0 means no ad has been shown yet, which makes
     * the next loaded ad due at once.
     */
    public static int click_count = 0;
    public static long last_time_to_view = 0;
    private static AdsModule ads;
    private Activity act;
    /**
     * Holds the loaded ad between load and show. It is set to null on dismissal or on any failure,
     * so isLoaded turns false and a new load is allowed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * These fields form a one-shot navigation request that showInterstitial stores and
     * redirectToScreen clears after use.
     */
    private Intent redirectIntent;

    boolean needToLoadAd;
    boolean needToFinishAct = false;
    /**
     * Guards loadAd against overlapping requests. It is true from the load call until either load
     * callback runs.
     */
    private boolean isAdLoading = false;

    public InterStitialAdCloseListner interStitialAdCloseListner;

    /**
     * Listeners are notified in insertion order. The list allows duplicates, so a listener added
     * twice is called twice.
     */
    ArrayList<CustomInterstitialListener> interStitialListners = new ArrayList<>();


    public AdsModule() {
        if (IconChangerApplication.getApplication() == null) {
            return;
        }
        Context context = IconChangerApplication.getApplication().getApplicationContext();
        SharedPreferenceSettings pref = SharedPreferenceSettings.getInstance(context);
        pref.getFromSharedPreference("admob_interstitial_id");
        Log.i("Admob", "ADMOB ads: " + 0);
    }

    public void setAct(Activity act) {
        this.act = act;
    }

    public static boolean isInstanceActive() {
        return ads != null;
    }

    /**
     * Builds the singleton lazily. The first call also starts a load when
     * Common.isInstallFromPlayStore1 is true for the application context.
     */
    public static AdsModule getInstance() {
        if (ads == null) {
            ads = new AdsModule();
            Log.i("Admob", "ADMOB ads: " + 1);
            if (IconChangerApplication.getApplication() != null) {
                if (Common.isInstallFromPlayStore1(IconChangerApplication.getApplication().getApplicationContext())) {
                    Log.i("Admob", "ADMOB ads: " + 2);
                    ads.loadAd();
                }
            }
        }
        return ads;
    }

    public boolean isAdsLoading() {
        return isAdLoading;
    }


    /**
     * Starts one ad request only when the application object exists, the "ad_disable" preference
     * is present and not "1", and no ad is loaded or loading. A missing or empty preference
     * returns without loading, so ads stay off until a value is stored.
     */
    public void loadAd() {
        if (IconChangerApplication.getApplication() == null) {
            return;
        }
        Context context = IconChangerApplication.getApplication().getApplicationContext();
        Log.i("Admob", "ADMOB ads: " + 4);
        SharedPreferenceSettings pref = SharedPreferenceSettings.getInstance(context);
        String adsDisabled = pref.getFromSharedPreference("ad_disable");
        if (Common.isEmpty(adsDisabled)) return;
        if (!adsDisabled.equals("1")) {
            if (!isAdsLoading() && !isLoaded()) {
                Log.i("Admob", "ADMOB ads: Loading Ads");
                AdRequest.Builder adsRequestBuilder = new AdRequest.Builder();
                Bundle extras = new FacebookExtras().build();
                adsRequestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
                AdRequest adRequest = adsRequestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras).build();
                EventManager.sendEvent("Ads", "Admob Interstitial", "Admob Ad Request");
                String adsId = pref.getFromSharedPreference("admob_interstitial_id");
                // Set before the asynchronous load, so a second loadAd call in the meantime takes
                // the already-loading branch.
                isAdLoading = true;
                InterstitialAd.load(context, adsId, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        isAdLoading = false;
                        // The full-screen callback is attached as soon as the ad arrives, so every
                        // shown ad sends dismissal and show failure through onAdClose.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "The ad was dismissed.");
                                // Cleared before onAdClose so that the reload redirectToScreen may
                                // trigger sees no loaded ad and can go ahead.
                                mInterstitialAd = null;
                                Log.i("admob onAdLoaded", "Admob onAdClosed");
                                Logger.i("admob onAdClosed", "onAdClosed");
                                onAdClose();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "The ad failed to show.");
                                mInterstitialAd = null;
                                try {
                                    String error = adError.toString();
                                    Log.i("Admob", "ADMOB ads: " + "onAdFailedToLoad:" + error);
                                    EventManager.sendEvent("Ads", "Admob Interstitial", "onAdFailedToShow:" + error);
                                } catch (Exception | Error e) {
                                }
                                onAdClose();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                EventManager.sendEvent("Ads", "Admob Interstitial", "Admob Ad Open");
                                // onAdsOpen resets the click count and stamps the view time, which
                                // starts a new pacing window.
                                onAdsOpen();
                                super.onAdShowedFullScreenContent();
                            }
                        });
                        Log.i("admob onAdLoaded", "Admob onAdLoaded");
                        Logger.i("admob onAdLoaded", "onAdLoaded");
                        Log.i("Admob", "ADMOB ads: " + "onAdLoad");
                        EventManager.sendEvent("Ads", "Admob Interstitial", "Admob Ad Load");
                        onAdLoad();
                        super.onAdLoaded(interstitialAd);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // Both fields are reset so that a later loadAd can retry.
                        isAdLoading = false;
                        mInterstitialAd = null;
                        try {
                            String error = loadAdError.toString();
                            Log.i("Admob", "ADMOB ads: " + "onAdFailedToLoad:" + error);
                            EventManager.sendEvent("Ads", "Admob Interstitial", "Admob Ad Fail " + error);
                        } catch (Exception | Error e) {
                        }
                        // Code 3 goes to every listener. No navigation happens on a load failure;
                        // only the close listener is told, in onAdFail.
                        onAdFail(3);
                    }
                });
                Log.i("Admob", "ADMOB ads: " + 5);
            } else {
                Log.i("Admob", "ADMOB ads: Already Loading Ads");
            }
        }
    }


    private void onAdLoad() {
        if (interStitialListners != null && interStitialListners.size() > 0) {
            for (int i = 0; i < interStitialListners.size(); i++) {
                interStitialListners.get(i).onAdLoaded();
            }
        }
    }

    private void onAdsOpen() {
        resetAdClick();
        if (interStitialListners != null && interStitialListners.size() > 0) {
            for (int i = 0; i < interStitialListners.size(); i++) {
                interStitialListners.get(i).onAdOpened();
            }
        }
    }

    /**
     * Navigation is requested before the listeners are told of the close. redirectToScreen
     * tells interStitialAdCloseListner.
     */
    private void onAdClose() {
        redirectToScreen();
        if (interStitialListners != null && interStitialListners.size() > 0) {
            for (int i = 0; i < interStitialListners.size(); i++) {
                interStitialListners.get(i).onAdClosed();
            }
        }

    }

    /**
     * Unlike onAdClose, this notifies the close listener directly and leaves any stored redirect
     * intent in place.
     */
    private void onAdFail(int error) {
        if (interStitialListners != null && interStitialListners.size() > 0) {
            for (int i = 0; i < interStitialListners.size(); i++) {
                interStitialListners.get(i).onAdFailedToLoad(error);
            }
        }
        if (interStitialAdCloseListner != null) {
            interStitialAdCloseListner.onAdClosed();
        }
    }

    /**
     * The ad is shown only when one is loaded and isTimeToAdDisplay agrees; the stored redirect
     * then runs when the ad is dismissed or fails to show. Otherwise the redirect runs at once,
     * and a click is counted only if an ad was loaded but not yet due. With the default intervals,
     * an ad loaded 10 s after the last view with click_count 2 is counted to 3 and skipped; the
     * next call finds click_count equal to 3 and shows it.
     */
    public void showInterstitial(Activity activity, Intent redirectIntent, int requestCode, boolean needToLoadAd, boolean needToFinishAct) {
        act = activity;
        this.redirectIntent = redirectIntent;
        this.needToLoadAd = needToLoadAd;
        this.needToFinishAct = needToFinishAct;
        SharedPreferenceSettings.getInstance(activity);
        boolean showingAds = (isLoaded() && isTimeToAdDisplay());
        Logger.i("DetailPage", "showingAds::: " + " " + showingAds + "Ads 1");
        if (showingAds) {
            if (isLoadedAdmob()) {
                mInterstitialAd.show(activity);
            }
        } else {
            if (isLoaded()) {
                increaseClick();
                Logger.i("DetailPage", "showingAds::: increase 1");
            } else {
                Logger.i("DetailPage", "showingAds::: increaseElse 1");
            }
            redirectToScreen();
        }
    }

    /**
     * Shows the interstitial only when needToShowOnExit is false. Otherwise it starts the intent
     * directly and finishes the activity if asked, bypassing pacing and listeners.
     */
    public static void showAdsAndRedirect(Activity activity, Intent redirectIntent, int requestCode, boolean needToLoadAd, boolean needToFinishAct) {
        if (!needToShowOnExit) {
            AdsModule.getInstance().showInterstitial(activity, redirectIntent, requestCode, needToLoadAd, needToFinishAct);
        } else {
            activity.startActivity(redirectIntent);
            if (needToFinishAct) activity.finish();
        }
    }

    /**
     * Always goes through showInterstitial, whatever needToShowOnExit holds.
     */
    public static void showAdsAndRedirectForSplash(Activity activity, Intent redirectIntent, int requestCode, boolean needToLoadAd, boolean needToFinishAct) {
        AdsModule.getInstance().showInterstitial(activity, redirectIntent, requestCode, needToLoadAd, needToFinishAct);
    }


    /**
     * Mirrors showAdsAndRedirect. It goes through showInterstitial when needToShowOnExit is true,
     * and otherwise only finishes the activity without starting redirectIntent.
     */
    public static void showAdsOnExit(Activity context, Intent redirectIntent, int requestCode, boolean needToLoadAd, boolean needToFinishAct) {
        if (needToShowOnExit) {
            AdsModule.getInstance().showInterstitial(context, redirectIntent, requestCode, needToLoadAd, needToFinishAct);
        } else {
            context.finish();
        }
    }


    public boolean isLoadedAdmob() {
        return mInterstitialAd != null;
    }

    public boolean isLoadedInMobi() {
        return false;
    }

    /**
     * isLoadedInMobi returns false, so this reduces to whether an AdMob ad is held.
     */
    public boolean isLoaded() {
        return (mInterstitialAd != null || isLoadedInMobi());
    }

    /**
     * Runs the stored navigation once. It tells the close listener, starts the intent, finishes
     * the activity and reloads if asked, then clears the fields, so a later close with no new
     * request only notifies.
     */
    private void redirectToScreen() {
        if (interStitialAdCloseListner != null) {
            interStitialAdCloseListner.onAdClosed();
        }
        if (act != null && redirectIntent != null) {
            act.startActivity(redirectIntent);
        }
        if (act != null && needToFinishAct) {
            act.finish();
        }
        // The reload is gated on Common.isInstallFromPlayStore1, the same check getInstance uses
        // before its first load.
        if (needToLoadAd && Common.isInstallFromPlayStore1(IconChangerApplication.getApplication().getApplicationContext())) {
            loadAd();
        }
        needToLoadAd = false;
        redirectIntent = null;
        needToFinishAct = false;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, which
     * is 32 characters. It returns an empty string if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An ad is due when none has been viewed yet, when more than the time interval has passed
     * since the last view, or when click_count exactly equals the click interval. If either
     * preference is missing or not numeric, both values fall back to 30000 ms and 3 clicks, since
     * the catch overwrites both.
     */
    public static boolean isTimeToAdDisplay() {
        long clickTime = Calendar.getInstance().getTimeInMillis();
        Log.i("isTimeToAdDisplay", "ADMOB ads click_count::" + click_count + " :: Total:" + (clickTime - last_time_to_view));
        if (last_time_to_view == 0) {
            return true;
        }
        int time;
        int click;
        try {
            Context context = IconChangerApplication.getApplication();
            SharedPreferenceSettings pref = SharedPreferenceSettings.getInstance(context);
            String interval = pref.getFromSharedPreference("ad_time_interval");
            String clickInterval = pref.getFromSharedPreference("ad_click_interval");
            time = Integer.parseInt(interval);
            click = Integer.parseInt(clickInterval);
        } catch (Exception e) {
            e.printStackTrace();
            time = 30000;
            click = 3;
        }
        Log.i("AdsModule", "AdClickInterval:" + click + " : AdTimeInterval:" + time);

        if ((clickTime - last_time_to_view) > time) {
            return true;
        }

        // This is an equality test, not at-least: once click_count passes the interval without an
        // ad opening, only the time test can make an ad due again.
        if (click_count == click) return true;
        else {
            return false;
        }
    }

    /**
     * Called from onAdsOpen. It starts a new pacing window from the current time.
     */
    public static void resetAdClick() {
        click_count = 0;
        last_time_to_view = Calendar.getInstance().getTimeInMillis();
    }

    public static void increaseClick() {
        click_count++;
        Log.i("click_count", "Click Count: " + click_count);
    }

    public static void clearOldValue() {
        last_time_to_view = 0;
        click_count = 0;
    }

    /**
     * Also drops the singleton, so the next getInstance builds a fresh instance and may start a
     * new load. The old instance's listeners and loaded ad are no longer reachable through
     * getInstance.
     */
    public static void clearObjects() {
        clearOldValue();
        ads = null;
    }

    /**
     * Registers the listener only when Common.isInstallFromPlayStore1 is true. It returns false
     * otherwise, or if that check or the add throws.
     */
    public boolean addListner(CustomInterstitialListener adinterstitial) {
        try {

            if (!Common.isInstallFromPlayStore1(IconChangerApplication.getApplication())) {
                return false;
            }

            interStitialListners.add(adinterstitial);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ArrayList.remove drops only the first matching occurrence, so a listener added twice stays
     * registered once.
     */
    public void removeListner(CustomInterstitialListener adinterstitial) {
        try {
            interStitialListners.remove(adinterstitial);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
