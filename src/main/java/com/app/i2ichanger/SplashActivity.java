/*
 * Runs a splash screen on two tracks that must both finish before moving on: a delayed title
 * animation, and a chain of startup work. The chain runs advertising-ID fetch, then
 * install-referrer lookup, then a user check against the server or a bundled JSON file, then an
 * optional splash interstitial. startNewActivity is the join point: it proceeds only once
 * isAnimationCompleted and isDataLoaded are both true, and isRedirected lets at most one redirect
 * through. A redirect that falls due while paused is deferred to onResume. Unrecoverable failures
 * show a retry dialog that restarts this activity, or show a toast and finish.
 */
package com.app.i2ichanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.CustomInterstitialListener;
import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.ApiCommunications.ApiManager;
import com.app.i2ichanger.ApiCommunications.WebServices.SilentLoginOperation;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.DomainInfo;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Model.UserInfo;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.CustomAlertDialog;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Util.TextAnimation.htextview.HTextView;
import com.app.i2ichanger.Util.TextAnimation.htextview.HTextViewType;
import com.app.i2ichanger.Util.TextAnimation.htextview.animatetext.LineText;
import com.app.i2ichanger.interfaces.ApiCallListner;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * advertising-ID worker thread run back on the UI thread; it also times runSkipAds.
     */
    Handler handler = new Handler();
    public static int REQUEST_CODE_TERMS_OF_USE = 121;
    /**
     * showLoader displays its progress dialog only when this is true.
     */
    boolean needToShowDialog = false;
    private ProgressDialog dialog;
    /**
     * Checked by showRetryDialog so a dialog is only built for an activity that is still alive;
     * onDestroy clears it.
     */
    private WeakReference<SplashActivity> activityWeakRef;
    private SharedPreferenceSettings sharedPreference;
    boolean adsLoaded = false;
    private boolean isAnimationCompleted = false;
    boolean isFromShortCut = false;
    /**
     * Read in checkUser's onFail to decide whether to fetch a new domain; reset in onCreate and
     * before every check so an earlier run's value cannot trigger a refetch.
     */
    public static boolean unknown_host_error = false;
    public static boolean NEED_TO_STOP_ADS = false;
    /**
     * Counts checkUser starts. The domain refresh is allowed only while it is at most 1: the first
     * call makes it 1, so an unknown-host failure fetches a domain; the retried call makes it 2,
     * so a second such failure falls through to the stored u_id fallback.
     */
    public int retry_count = 0;
    private boolean isPaused = false;
    /**
     * Set by startNewActivity when the redirect falls due while the activity is paused.
     */
    private boolean needToRedirectOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before redirectOnResume so that a deferred redirect is not held back again.
        isPaused = false;
        redirectOnResume();
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * Redirect to home page if the redirect was deferred while paused
     */
    private void redirectOnResume() {
        // Reset first so a later resume cannot redirect twice; passing false skips the splash-ad
        // path and starts the next screen directly.
        if (needToRedirectOnResume) {
            needToRedirectOnResume = false;
            redirectToHomePage(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setOverlayAction(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityWeakRef = new WeakReference<>(this);
        adsLoaded = false;
        unknown_host_error = false;
        Common.changeNavigationBarColor(this);

        // The resulting flag is forwarded to AppListActivity as the "isFromShortCut" extra.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())){
             isFromShortCut = true;
        }

        IconChangerApplication.resetRatingValue();
        AdsModule.clearObjects();
        AudienceNetworkAds.initialize(getApplicationContext());
        sharedPreference = SharedPreferenceSettings.getInstance(this);
        setContentView(R.layout.splash_screen);

        // Starts the data track; its last step, goAheadAfterAds, sets isDataLoaded.
        getGoogleAdvertId(this);

        final HTextView hTextView = findViewById(R.id.hTextView);
        isAnimationCompleted = false;
        // The title animation starts 500 ms after layout. The inner post marks it complete after
        // LineText.ANIMA_DURATION and calls startNewActivity, so whichever track finishes last
        // triggers the redirect.
        hTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/LCALLIG.TTF");
                hTextView.setTypeface(typeface, Typeface.BOLD_ITALIC);
                hTextView.setAnimateType(HTextViewType.LINE);
                hTextView.animateText(getResources().getString(R.string.app_name));
                hTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimationCompleted = true;
                        startNewActivity();
                    }
                }, LineText.ANIMA_DURATION);

            }
        }, 500);

        // Clears the cached icon-pack list on every launch.
        sharedPreference.setInSharedPreference(SharedPreferenceSettings.ICON_PACKS_LIST_RESPONSE, "");

    }

    private void showLoader() {
        try {
            if (needToShowDialog) {
                dialog = new ProgressDialog(this);
                dialog.setMessage("Please wait...");
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception | Error e) {
        }
    }

    private void dismissLoader() {
        try {
            // Called from goAheadAfterAds; any Exception or Error thrown while dismissing is
            // ignored.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception | Error e) {
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void redirectToActivity(Intent intent, int requestCode, boolean finishCurrent, boolean showInterstitial) {
        // Only starts the intent; requestCode, finishCurrent and showInterstitial are not read
        // here.
        startActivity(intent);
    }

    public void getGoogleAdvertId(Context context) {
        // A cached "google_aid" skips the lookup and goes straight to the referrer step.
        if (!TextUtils.isEmpty(sharedPreference.getFromSharedPreference("google_aid"))) {
            getReferrerClient();
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // getAdvertisingIdInfo blocks and must not run on the main thread, hence
                        // the worker thread; on any failure no ID is stored.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashActivity.this);
                        String adId = adInfo.getId();
                        sharedPreference.setInSharedPreference("google_aid", adId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Posted whether or not the ID was obtained, so the startup chain always
                    // continues on the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getReferrerClient();
                        }
                    });
                }
            });
            thread.start();
        }

    }

    private InstallReferrerClient referrerClient = null;

    public void getReferrerClient() {
        // Once IS_REFFERER_EVENT_SEND is true, later launches skip the referrer service entirely.
        if (sharedPreference.getFromSharedPreferenceBoolean(SharedPreferenceSettings.IS_REFFERER_EVENT_SEND)) {
            callSilentLoginAPI();
        } else {
            try {
                referrerClient = InstallReferrerClient.newBuilder(this).build();
                referrerClient.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            try {
                                // Undoes percent-encoding; if decoding throws, the raw string is
                                // kept.
                                referrerUrl = URLDecoder.decode(referrerUrl, "UTF-8");
                            } catch (Exception e) {
                            }
                            //check referrerUrl is null or empty
                            if (referrerUrl != null && !referrerUrl.equals("")) {
                                sharedPreference.setInSharedPreference(SharedPreferenceSettings.REFFERER_VALUE, referrerUrl);
                                // The first matching test wins. For example,
                                // "utm_source=google-play&utm_medium=organic" contains "organic"
                                // and becomes "Organic". An unmatched string longer than 22
                                // characters is reported as its first 21 characters. An unmatched
                                // string of exactly 22 characters stays "Other".
                                String type = "Other";
                                if (referrerUrl.contains("FMR_")) {
                                    type = "FMR Referrer";
                                } else if (referrerUrl.contains("organic")) {
                                    type = "Organic";
                                } else if (referrerUrl.contains("not set")) {
                                    type = "Not Set";
                                } else if (referrerUrl.contains("adsplayload")) {
                                    type = "Ads playload";
                                } else if (referrerUrl.length() > 22) {
                                    type = referrerUrl.substring(0, 21);
                                }
                                EventManager.sendEvent("Referrer Details", "Referrer Details", type);
                            }
                            // Marked even when the referrer is empty, so the lookup and event
                            // happen once rather than on every launch.
                            sharedPreference.setInSharedPreferenceBoolean(SharedPreferenceSettings.IS_REFFERER_EVENT_SEND, true);
                            referrerClient.endConnection();
                        } catch (Exception e) {
                            e.printStackTrace();
                            referrerClient.endConnection();
                        }


                        callSilentLoginAPI();
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {

                    }
                });
            } catch (Exception e) {
                EventManager.sendEvent("Referrer Details", "Referrer Details", "Bind Exception");
                sharedPreference.setInSharedPreferenceBoolean(SharedPreferenceSettings.IS_REFFERER_EVENT_SEND, true);
                e.printStackTrace();
                callSilentLoginAPI();
            }


        }

    }


    private void callSilentLoginAPI() {
        // When offline, a stored u_id lets the user proceed without the server; with none, the
        // bundled static_json.json stands in for the server response.
        if (!Common.isNetworkAvailable(this)) {
            String u_id = sharedPreference.getFromSharedPreference("u_id");
            if (!Common.isEmpty(u_id)) {
                goAhead();
            } else if (Common.isEmpty(u_id)) {
                callFromLocal();
            }
            return;
        }
        // Cleared before each request so only this request's failure can set it.
        unknown_host_error = false;
        ApiManager.getInstance(this).checkUser(new ApiCallListner() {

            @Override
            public void onStartLoading(int operType) {
                retry_count++;
            }

            @Override
            public void onSuccess(int operType, IModel model) {
                // false means the response had no u_id and none was stored, or the activity is
                // finishing; either way the retry dialog is offered.
                boolean isSuccessFull = onSuccessAfterAPIcall(operType, model);
                if (!isSuccessFull) {
                    adsLoaded = true;
                    showRetryDialog();
                }

            }

            @Override
            public void onFail(int operType, IModel model) {
                // On an unknown-host failure during the first attempt, a fresh domain is fetched
                // and the check is repeated once.
                if (unknown_host_error && retry_count <= 1) {
                    unknown_host_error = false;
                    getDomainNameFromServer();
                } else {
                    // A stored u_id from an earlier run lets the user in despite the failure;
                    // otherwise the app shows a toast and closes.
                    String u_id = sharedPreference.getFromSharedPreference("u_id");
                    if (!Common.isEmpty(u_id)) {
                        EventManager.sendEvent("SplashAPI", "API_Call", "FailGoAhead");
                        goAhead();
                    } else {
                        EventManager.sendEvent("SplashAPI", "API_Call", "FailFinish");
                        adsLoaded = true;
                        Common.displayToastMessageShort(SplashActivity.this, "Error in server. Please try again later.", false);
                        finish();
                    }
                }

            }

            @Override
            public void onProgress(int operType, int counter) {

            }
        });
    }

    /**
     * Reads the bundled static_json.json and parses it with the same SilentLoginOperation parser
     * as the network reply, then feeds the result through the same success path. Any exception
     * along the way leaves isSuccessFull false and shows the retry dialog.
     */
    private void callFromLocal() {
        boolean isSuccessFull = false;
        try {
            String response = Common.ReadFromfile("static_json.json", SplashActivity.this);
            IModel model;
            SilentLoginOperation operation = new SilentLoginOperation(this, null);
            model = operation.parseResponse(response);
            if (model != null) {
                isSuccessFull = onSuccessAfterAPIcall(APIcall.OPERATION_ID_CHECK_USER, model);
            }
        } catch (Exception e) {
            //Do nothing
        }
        if (!isSuccessFull) {
            adsLoaded = true;
            showRetryDialog();
        }
    }

    /**
     * Handles only CHECK_USER results and returns true exactly when it has called goAhead. A
     * response carrying a u_id proceeds. A response without one proceeds only if a u_id is already
     * stored.
     */
    private boolean onSuccessAfterAPIcall(int operType, IModel model) {
        boolean isSuccessFull = false;
        if (model != null && !isFinishing() && operType == APIcall.OPERATION_ID_CHECK_USER) {

            UserInfo userinfo = (UserInfo) model;

            String u_id = userinfo.getUId();
            if (!TextUtils.isEmpty(u_id)) {
                isSuccessFull = true;
                // An empty IS_FIRST_TIME_INSTALL marks the first successful check on this install;
                // setting it to "false" ensures the three user-creation events are sent only once.
                if (Common.isEmpty(sharedPreference.getFromSharedPreference(SharedPreferenceSettings.IS_FIRST_TIME_INSTALL))) {
                    sharedPreference.setInSharedPreference(SharedPreferenceSettings.IS_FIRST_TIME_INSTALL, "false");
                    String country = userinfo.getCountry_code();

                    // A missing country code is reported as "Unknown" rather than left empty.
                    if (Common.isEmpty(country)) {
                        country = "Unknown";
                    }


                    EventManager.sendEvent("SplashAPI", "API_Call", "Success");
                    EventManager.sendEvent("IsFromStore", "FromPlayStore",
                            (Common.isInstallFromPlayStore1(this) ? "true" : "false"));
                    EventManager.sendEvent("UserCreate", "Country", country);
                }
                goAhead();

            } else {
                u_id = sharedPreference.getFromSharedPreference("u_id");
                if (!Common.isEmpty(u_id)) {
                    EventManager.sendEvent("SplashAPI", "API_Call", "UserNotServerGoAhead");
                    goAhead();
                    isSuccessFull = true;
                }
            }
        }
        return isSuccessFull;
    }

    private void getDomainNameFromServer() {
        // Success with a DomainInfo whose isResult() is true repeats the user check. By then
        // retry_count has passed 1, so this cannot loop. Any other success result falls back to
        // the bundled JSON. A network failure ends the activity with a toast.
        ApiManager.getInstance(this).getDomainName(new ApiCallListner() {

            @Override
            public void onStartLoading(int operationId) {

            }

            @Override
            public void onSuccess(int operType, IModel model) {
                boolean isFail = false;
                if (model != null) {
                    if (model instanceof DomainInfo && ((DomainInfo) model).isResult()) {
                        callSilentLoginAPI();
                    } else {
                        isFail = true;
                    }
                } else {
                    isFail = true;
                }

                if (isFail) {
                    callFromLocal();
                }

            }

            @Override
            public void onFail(int operType, IModel model) {
                adsLoaded = true;
                Common.displayToastMessageShort(SplashActivity.this, "Error in server. Please try again later.", false);
                finish();
            }

            @Override
            public void onProgress(int operType, int counter) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending ad timeout so it cannot fire after destruction.
        if (handler != null && runSkipAds != null) {
            handler.removeCallbacks(runSkipAds);
        }
        try {
            if (activityWeakRef != null)
                activityWeakRef.clear();
        } catch (Exception | Error e) {

        }
        // Nulling the reference makes showRetryDialog return early for a destroyed activity.
        activityWeakRef = null;
        super.onDestroy();
    }

    /**
     * Ad timeout: proceeds without the ad once the skip time elapses, and unregisters the listener
     * through goAheadAfterAdsLoad.
     */
    private Runnable runSkipAds = new Runnable() {
        @Override
        public void run() {
            Log.i("Splash Screen", "Splash Screen :::: AdsTimeOut Skip");
            goAheadAfterAdsLoad(interStitialListner);
        }
    };

    private CustomInterstitialListener interStitialListner;
    private AdManagerInterstitialAd mAdManagerInterstitialAd;

    /**
     * A splash ad is attempted only when "ad_splash" equals "1", the user is not a pro user, and a
     * network is available. Otherwise it proceeds straight to goAheadAfterAdsLoad.
     */
    private void goAhead() {
        String showAdsFlag = sharedPreference.getFromSharedPreference("ad_splash");
        Log.i("show_start_up_ads", "show_start_up_ads:::: " + showAdsFlag);
        boolean isAdsEnable = !Common.isEmpty(showAdsFlag) && showAdsFlag.equals("1");
        if (isAdsEnable) {
            if (!Common.isProUser(this)) {
                isAdsEnable = true;
            } else {
                isAdsEnable = false;
            }
        }

        if (!Common.isNetworkAvailable(this)) {
            isAdsEnable = false;
        }

        if (isAdsEnable) {
            Log.i("Splash Screen", "Splash Screen :::: AdsLoadRequest");
            // Only load success and load failure are acted on. Success proceeds. Failure may try
            // the Ad Manager fallback in goAheadAfterAdsFail.
            interStitialListner = new CustomInterstitialListener() {
                @Override
                public void onAdLoadStart() {

                }

                @Override
                public void onAdLoaded() {
                    Log.i("Splash Screen", "Splash Screen :::: AdsLoad");
                    goAheadAfterAdsLoad(interStitialListner);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.i("Splash Screen", "Splash Screen :::: AdsFail");
                    goAheadAfterAdsFail(interStitialListner);
                }

                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdCloseAndRedirect(Intent intent, int requestCode, boolean finishActivity, Activity activity) {

                }

                @Override
                public void onRewardedAdCompleted() {

                }


            };
            // When the AdsModule does not accept the listener, no callback will come, so the code
            // proceeds at once instead of waiting for the timeout.
            boolean isAddedToList = AdsModule.getInstance().addListner(interStitialListner);

            // The skip time is in milliseconds because it is passed to postDelayed. A stored
            // "3000" waits 3 seconds; a missing or non-numeric value keeps the 5000 ms default.
            int skip_ads_time_count = 5 * 1000;
            try {
                String skipTime = sharedPreference.getFromSharedPreference("start_ads_skip_time");
                skip_ads_time_count = Integer.parseInt(skipTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isAddedToList) {
                Log.i("Splash Screen", "Splash Screen :::: Skip TIme:" + skip_ads_time_count);
                handler.postDelayed(runSkipAds, skip_ads_time_count);
            } else {
                adsLoaded = false;
                goAheadAfterAdsLoad(interStitialListner);
            }

        } else {
            adsLoaded = false;
            // interStitialListner may still be null here; goAheadAfterAdsLoad skips unregistering
            // a null listener.
            goAheadAfterAdsLoad(interStitialListner);
        }
    }

    private void goAheadAfterAdsFail(CustomInterstitialListener interStitialListner) {
        // The fallback runs only when "adx_splash_enable" is enabled and "adx_splash_id" is
        // non-empty.
        String adxAdsEnable = sharedPreference.getFromSharedPreference("adx_splash_enable");
        String adxAdsId = sharedPreference.getFromSharedPreference("adx_splash_id");
        if (Common.isStringValueEnable(adxAdsEnable) && !Common.isEmpty(adxAdsId)) {
            if (interStitialListner != null) {
                // Unregistered before the fallback so the first ad source sends no further
                // callbacks.
                AdsModule.getInstance().removeListner(interStitialListner);
            }
            // The fallback load is run on the UI thread and dropped if the activity is already
            // finishing. The pending skip timeout is replaced inside loadAdManagerAds.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    loadAdManagerAds(adxAdsId);
                }
            });
        } else {
            goAheadAfterAdsLoad(interStitialListner);
        }

    }

    /**
     * Every ad path ends here, whether load, failure, timeout, dismissal or failed show. It
     * cancels the timeout, unregisters the listener, and stops if the activity is finishing. Later
     * calls, for example a dismissal after a timeout, reach startNewActivity and stop at
     * isRedirected.
     */
    private void goAheadAfterAdsLoad(CustomInterstitialListener myInterStitialListner) {
        if (handler != null && runSkipAds != null) {
            handler.removeCallbacks(runSkipAds);
        }

        if (myInterStitialListner != null) {
            AdsModule.getInstance().removeListner(myInterStitialListner);
        }

        if (isFinishing()) {
            return;
        }
        goAheadAfterAds();
    }

    /**
     * Go Ahead After Ads Listener Redirect to Home Page
     */
    private void goAheadAfterAds() {
        adsLoaded = true;
        // Marks the data track complete for startNewActivity.
        isDataLoaded = true;
        interStitialListner = null;
        dismissLoader();
        startNewActivity();
    }

    private boolean isDataLoaded = false;

    /**
     * Called from both tracks; only the call that finds both flags true goes on.
     */
    private void startNewActivity() {
        Logger.i("SplashActivity", "startNewActivity :::: " + isAnimationCompleted + " : isDataLoaded:" + isDataLoaded);
        if (!isAnimationCompleted) {
            return;
        }

        if (!isDataLoaded) {
            return;
        }

        if (isRedirected) {
            return;
        }

        // Set before the pause check so that a deferred redirect also blocks any further attempt;
        // onResume then finishes it through redirectToHomePage(false).
        isRedirected = true;

        if (isPaused) {
            needToRedirectOnResume = true;
            Log.i("admob onAdLoaded", "Avoid to Show Ads");
            return;
        }

        redirectToHomePage(true);
    }

    boolean isRedirected = false;

    /**
     * Redirect to home page
     */
    private void redirectToHomePage(boolean isSplash) {
        // Carries the incoming extras forward and adds isFromShortCut, creating a bundle when
        // there were no extras.
        final Intent intent = new Intent(SplashActivity.this, AppListActivity.class);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            b.putBoolean("isFromShortCut", isFromShortCut);
            intent.putExtras(b);
        } else {
            b = new Bundle();
            b.putBoolean("isFromShortCut", isFromShortCut);
            intent.putExtras(b);
        }

        if (isSplash) {
            // On the normal splash path the redirect is handed to
            // AdsModule.showAdsAndRedirectForSplash.
            AdsModule.showAdsAndRedirectForSplash(SplashActivity.this,
                    intent, -1, false, true);
        } else {
            startActivity(intent);
            finish();
        }

    }

    /**
     * Skipped when this activity is finishing or its weak reference is gone.
     */
    private void showRetryDialog() {
        if (isFinishing()) {
            return;
        }
        if (activityWeakRef == null || activityWeakRef.get() == null
                || activityWeakRef.get().isFinishing()) {
            return;
        }
        CustomAlertDialog builder = new CustomAlertDialog(activityWeakRef.get());
        builder.setTitle("Internet error");
        builder.setMsg("Please connect with your internet or wifi and Click on 'RE-TRY'");
        builder.setPositiveButton("RE-TRY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // RE-TRY starts a fresh SplashActivity with the same extras and finishes this one,
                // so the whole startup chain runs again.
                Intent intent = new Intent(SplashActivity.this, SplashActivity.class);
                Bundle b = getIntent().getExtras();
                if (b != null)
                    intent.putExtras(b);
                startActivity(intent);
                finish();
            }
        });

        // The dialog cannot be dismissed without pressing RE-TRY.
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setView(null);

        builder.show();

    }


    private void loadAdManagerAds(String adUnitId) {
        // Replaces the earlier timeout with a fresh full-length one, parsed the same way, so the
        // Ad Manager load gets its own window.
        if (handler != null && runSkipAds != null) {
            handler.removeCallbacks(runSkipAds);
        }

        int skip_ads_time_count = 5 * 1000;
        try {
            String skipTime = sharedPreference.getFromSharedPreference("start_ads_skip_time");
            skip_ads_time_count = Integer.parseInt(skipTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.postDelayed(runSkipAds, skip_ads_time_count);

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdManagerInterstitialAd.load(this, adUnitId, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        // The mAdManagerInterstitialAd reference will be null until
                        // an ad is loaded.
                        mAdManagerInterstitialAd = interstitialAd;
                        // Dismissal and failure to show both continue to the next screen through
                        // goAheadAfterAdsLoad. The "shown" callback only drops the reference.
                        mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                                goAheadAfterAdsLoad(null);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                                goAheadAfterAdsLoad(null);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mAdManagerInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                            }
                        });

                        // If the ad is not shown here because of a pause or an earlier redirect,
                        // the still-pending runSkipAds later moves on.
                        showAdManagerAds();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mAdManagerInterstitialAd = null;
                        // A load failure proceeds immediately instead of waiting for the timeout.
                        goAheadAfterAdsLoad(null);
                    }
                });
    }

    private void showAdManagerAds() {
        // An ad arriving after the redirect, for example after the timeout fired, is not shown.
        if (isRedirected) {
            return;
        }
        if (mAdManagerInterstitialAd != null) {
            // An ad is not shown over a paused activity; the pending timeout handles progress
            // instead.
            if (!isPaused) {
                mAdManagerInterstitialAd.show(SplashActivity.this);
            } else {
                Logger.i("showAdManagerAds", "showAdManagerAds :::  Skip AdManagerAds");
            }
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

}
