/*
 * Adds banner ads to an activity: one AdMob banner and one Ad Manager ("Adx") banner, kept in two
 * fields and paused, resumed and destroyed with the activity's lifecycle. loadBanner reads the ad
 * unit ids from shared preferences and checks the install source. It then either goes straight to
 * the Adx banner or requests an AdMob banner first and falls back to Adx if that fails.
 * resetBannerAdsHeight shows or collapses the banner area based on the height it is given. The
 * activity's layout must contain the rlBannerAds and AdContainer1 views, with AdContainer inside
 * AdContainer1.
 */
package com.app.i2ichanger;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

public class BaseAdsActivity extends AppCompatActivity {

    /**
     * Set by loadBanner and loadAdxBanner, and set back to null after destroy, so a second
     * onDestroyAds does nothing.
     */
    private AdView adView;
    private AdManagerAdView adManagerAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Ads Pause
     */
    public void onPauseAds() {

        // Each ad is handled in its own try block, so an error from one does not skip the other.
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception ignored) {
        }

        try {
            if (adManagerAdView != null)
                adManagerAdView.pause();
        } catch (Exception ignored) {
        }

    }

    /**
     * Ads Resume
     */
    public void onResumeAds() {

        try {
            if (adView != null)
                adView.resume();
        } catch (Exception ignored) {
        }

        try {
            if (adManagerAdView != null)
                adManagerAdView.resume();
        } catch (Exception ignored) {
        }
    }

    /**
     * Destroy ADS
     */
    public void onDestroyAds() {

        // After an AdMob failure both fields can hold views, and both are destroyed here.
        try {
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        } catch (Exception ignored) {
        }

        try {
            if (adManagerAdView != null) {
                adManagerAdView.destroy();
                adManagerAdView = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // Ads are paused before the activity's own pause runs.
        onPauseAds();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Ads resume before the activity's own resume runs.
        onResumeAds();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Ad views are released before the activity's own teardown.
        onDestroyAds();
        super.onDestroy();
    }

    /** Banner **/

    /**
     * Load Banner in RelativeLayout
     */
    public void loadBanner(final Activity activity) {

        // Returns quietly when the layout has no banner slot, so any activity can call this.
        final LinearLayout bannerContainer = findViewById(R.id.AdContainer1);
        if (bannerContainer == null)
            return;

        final RelativeLayout layout = findViewById(R.id.rlBannerAds);
        if (layout == null)
            return;

        final FrameLayout adContainerView = bannerContainer.findViewById(R.id.AdContainer);

        // With no AdMob id stored, the whole banner area is collapsed (-1) and Adx is not tried
        // either.
        String ADMOB_ADS_ID = SharedPreferenceSettings.getInstance(activity).getFromSharedPreference("admob_banner_id");
        if (Common.isEmpty(ADMOB_ADS_ID)) {
            resetBannerAdsHeight(layout, -1, bannerContainer);
            return;
        }

        // Not installed from the Play Store, as Common judges it, means no ads: the area is
        // collapsed.
        if (!Common.isInstallFromPlayStore1(activity)) {
            resetBannerAdsHeight(layout, -1, bannerContainer);
            return;
        }

        bannerContainer.setBackgroundColor(activity.getResources().getColor(R.color.color_gray_light));

        // In Adx-only mode, AdMob is skipped and the Adx banner takes its place.
        if (Common.useAdxOnly(activity)) {
            loadAdxBanner(activity, bannerContainer, adContainerView, layout);
            return;
        }

        adView = new AdView(activity);
        adView.setAdUnitId(ADMOB_ADS_ID);
        adContainerView.removeAllViews();
        adContainerView.addView(adView);

        AdSize adSize = getAdSize(activity);
        // The container gets the adaptive banner's height before the request, so space is reserved
        // before the ad arrives.
        bannerContainer.getLayoutParams().height = adSize.getHeightInPixels(activity);
        adView.setAdSize(adSize);

        if (Common.isInstallFromPlayStore1(activity)) {
            AdRequest.Builder builder = new AdRequest.Builder();
            // These extras ask the Facebook mediation adapter for its native banner format.
            builder.addNetworkExtrasBundle(FacebookAdapter.class, new FacebookExtras().setNativeBanner(true).build());
            AdRequest adRequest = builder.build();

            // A positive height makes rlBannerAds visible, with the ad height as its minimum.
            resetBannerAdsHeight(layout, adSize.getHeightInPixels(activity), bannerContainer);
            bannerContainer.invalidate();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdmobLoaded");
                    bannerContainer.invalidate();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adRequestError) {
                    EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdmobFailed");
                    // On failure the Adx banner replaces this view in the same container, but
                    // adView still refers to the old view for pause, resume and destroy.
                    loadAdxBanner(activity, bannerContainer, adContainerView, layout);
                }

                @Override
                public void onAdOpened() {
                    EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdmobOpen");
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                    EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdmobClick");
                }
            });

            adView.loadAd(adRequest);
            // The request is only issued here; load and failure events arrive later through the
            // listener.
            EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "Admob Request");
        }
    }

    public void loadAdxBanner(final Activity activity, final LinearLayout bannerContainer, final FrameLayout adContainerView, final RelativeLayout layout) {

        // Clears any AdMob view first, so the fallback never stacks two ad views.
        adContainerView.removeAllViews();

        String ADX_ADS_ID = SharedPreferenceSettings.getInstance(activity).getFromSharedPreference("adx_banner_id");
        if (Common.isEmpty(ADX_ADS_ID)) {
            resetBannerAdsHeight(layout, -1, bannerContainer);
            return;
        }

        String adx_banner_enable = SharedPreferenceSettings.getInstance(activity).getFromSharedPreference("adx_banner_enable");
        // An empty flag or "0" disables Adx, and any other stored value, for example "1", enables
        // it.
        if (Common.isEmpty(adx_banner_enable) || adx_banner_enable.equals("0"))
            resetBannerAdsHeight(layout, -1, bannerContainer);
        else if (!Common.isInstallFromPlayStore1(activity)) {
            resetBannerAdsHeight(layout, -1, bannerContainer);
        } else {

            adManagerAdView = new AdManagerAdView(activity);
            Log.i("loadAdxBanner", "loadAdxBanner :::: banner_id : " + ADX_ADS_ID);
            adManagerAdView.setAdUnitId(ADX_ADS_ID);
            adContainerView.removeAllViews();
            adContainerView.addView(adManagerAdView);

            AdSize adSize = getAdSize(activity);
            bannerContainer.getLayoutParams().height = adSize.getHeightInPixels(activity);
            // The adaptive size and the fixed BANNER size are both allowed, so the server may fill
            // either one.
            adManagerAdView.setAdSizes(adSize, AdSize.BANNER);

            if (Common.isInstallFromPlayStore1(activity)) {

                AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

                resetBannerAdsHeight(layout, adSize.getHeightInPixels(activity), bannerContainer);

                bannerContainer.invalidate();

                adManagerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Log.i("loadAdxBanner", "loadAdxBanner :::: Loaded");
                        EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdxLoaded");
                        bannerContainer.invalidate();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adRequestError) {
                        Log.i("loadAdxBanner", "loadAdxBanner :::: Fail : " + adRequestError.toString());
                        EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdxFailed :: " + adRequestError.toString());
                        // An Adx failure collapses the banner area, with no further fallback.
                        resetBannerAdsHeight(layout, -1, bannerContainer);
                    }

                    @Override
                    public void onAdOpened() {
                        EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdxOpen");
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                        EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "AdxClick");
                    }
                });

                adManagerAdView.loadAd(adRequest);
                Log.i("loadAdxBanner", "loadAdxBanner :::: Requested");
                EventManager.sendEvent(EventManager.LBL_Advertise, EventManager.ATR_KEY_MAIN_BANNER, "Adx Request");
            }
        }
    }

    /**
     * The ad width in dp is the screen width in pixels divided by density, truncated: 1080 px at
     * density 2.625 gives 411 dp. That width yields an anchored adaptive banner for the current
     * orientation.
     */
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive banner for the ad width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * The height value selects the case: 0 collapses the layout and makes the container invisible
     * but still space-taking, -1 collapses both, and any other value such as 150 shows the layout
     * with a minimum height of 150 px, leaving the container's visibility unchanged.
     */
    public static void resetBannerAdsHeight(ViewGroup layout, int height, ViewGroup bannerContainer) {

        if (layout == null)
            return;

        if (height == 0) {
            layout.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.INVISIBLE);
        } else if (height == -1) {
            layout.setVisibility(View.GONE);
            bannerContainer.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            layout.setMinimumHeight(height);
        }
    }

}
