/*
 * Picks custom house ads from a JSON config kept in shared preferences under "custom_ads", rotates
 * through them with counters saved in shared preferences, and shows them in views.
 * getRandomQuizBanners and getRandomQuizRound build a "#"-joined string: image URL, redirect URL
 * and, for round ads, a title. showBannerAds and showRoundedAds post work to the view's message
 * queue, split that string, load the image through the Glide helpers below, and set a click
 * handler. The click handler opens the redirect through openUrl and, if that succeeds, shows the
 * next ad in the same views. openUrl prefers a browser package found by getAlternative, which is
 * kept in a static field once found.
 */
package com.app.i2ichanger.AdsModule.CustomAds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.R;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * Custom Ads
 */
public class CustomAdsHelper {

    /**
     * Reports the outcome of showBannerAds. onLoaded fires once the image request is issued and
     * the click handler is set. In this class onError is always passed null: for a missing
     * container, no ad, or a failure while setting up the view.
     */
    public interface CustomBannerAdsListener {

        void onLoaded();

        void onError(Object error);
    }

    //Ads Display Count Key
    public static final String PREDCHAMP_RECTANGLE_DISPLAY_COUNT = "predchamp_rectangle_display_count";
    /**
     * Shared-preference keys holding the next index into an ad array; the round and banner keys
     * are read and advanced by the two selection methods below.
     */
    public static final String QUIZ_ROUND_DISPLAY_COUNT = "quiz_round_display_count";
    public static final String QUIZ_RECTANGLE_DISPLAY_COUNT = "quiz_rectangle_display_count";
    public static final String QUIZ_BANNER_DISPLAY_COUNT = "quiz_banner_display_count";

    /**
     * Despite the name, selection is round-robin, not random: the saved counter is the index of
     * the ad to show, and it is advanced on each call. For example, with 3 ads and a saved count
     * of 3, getJSONObject throws, ad 0 is used and the count is set to 1. The result is
     * "imageUrl#redirectUrl", or null when ads are inactive, fields are missing, or anything
     * throws, since the outer catch swallows every exception.
     */
    public static String getRandomQuizBanners(Context context) {
        String selectedItem = null;
        try {
            if (context != null) {

                SharedPreferenceSettings mSharedHelper = SharedPreferenceSettings.getInstance(context);
                String customHomeAds = mSharedHelper.getFromSharedPreference("custom_ads");

                // If the stored value is not valid JSON the constructor throws and the method ends
                // up returning null through the outer catch.
                JSONObject res = new JSONObject(customHomeAds);
                String parentPath = res.optString("img_path", "");
                String strIsActive = res.optString("b_ads_active", "");

                // Any non-empty flag value other than "0" turns banner ads on.
                if (!Common.isEmpty(strIsActive) && !strIsActive.equals("0")) {

                    // If "b_ads" is absent this is null, so both the lookup and its fallback
                    // throw, and the outer catch yields null.
                    JSONArray jsonArray = res.optJSONArray("b_ads");
                    int displayCount = mSharedHelper.getFromSharedPreferenceInt(QUIZ_BANNER_DISPLAY_COUNT);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(displayCount);
                        mSharedHelper.setInSharedPreferenceInt(QUIZ_BANNER_DISPLAY_COUNT, displayCount + 1);
                    } catch (Exception e) {
                        // Restarts the cycle at 0 and stores 1, so the next call takes index 1; an
                        // empty array throws here too and yields null.
                        jsonObject = jsonArray.getJSONObject(0);
                        mSharedHelper.setInSharedPreferenceInt(QUIZ_BANNER_DISPLAY_COUNT, 1);
                    }

                    if (jsonObject != null) {
                        String gameId = jsonObject.optString("id", "");

                        // An ad with no id is skipped and the method returns null, but the display
                        // counter has already advanced.
                        if (!Common.isEmpty(gameId)) {

                            String imgName = jsonObject.optString("img_name", "");
                            // An optional "img_name1" array overrides img_name with a per-ad
                            // rotating image. Its counter key includes the ad id, e.g.
                            // "banner_7_img", so each ad cycles its own images. With 2 images the
                            // sequence of indexes is 0, 1, then 2 throws and falls back to 0 with
                            // 1 saved.
                            JSONArray jsonImgArray = jsonObject.optJSONArray("img_name1");
                            if (jsonImgArray != null && jsonImgArray.length() > 0) {

                                String imgCountKey = "banner_" + gameId + "_img";
                                int imgCount = mSharedHelper.getFromSharedPreferenceInt(imgCountKey);
                                try {
                                    imgName = jsonImgArray.getString(imgCount);
                                    mSharedHelper.setInSharedPreferenceInt(imgCountKey, (imgCount + 1));
                                } catch (Exception e) {
                                    imgName = jsonImgArray.getString(0);
                                    mSharedHelper.setInSharedPreferenceInt(imgCountKey, 1);
                                }
                            }

                            String redirectUrl = jsonObject.optString("redirect_url", "");
                            // All three parts are needed. Neither the image URL nor the redirect
                            // URL may contain "#", because callers split on it to recover them.
                            if (!Common.isEmpty(parentPath) && !Common.isEmpty(imgName) && !Common.isEmpty(redirectUrl)) {

                                String url = parentPath + imgName;
                                selectedItem = url + "#" + redirectUrl;
                            }
                        }
                    }
                } else {
                    // Inactive ads return at once, skipping the log below.
                    return null;
                }
            }
            Logger.i("selected_banner", "selected_banner :: " + selectedItem);
        } catch (Exception e) {
        }

        return selectedItem;
    }

    /**
     * Same round-robin scheme as getRandomQuizBanners, using "r_ads_active", "round_ads" and
     * QUIZ_ROUND_DISPLAY_COUNT. It also picks a title, and returns "imageUrl#redirectUrl#title" or
     * null.
     */
    public static String getRandomQuizRound(Context context) {
        String selectedItem = null;
        try {
            if (context != null) {

                SharedPreferenceSettings mSharedHelper = SharedPreferenceSettings.getInstance(context);
                String customHomeAds = mSharedHelper.getFromSharedPreference("custom_ads");

                JSONObject res = new JSONObject(customHomeAds);
                String parentPath = res.optString("img_path", "");
                String strIsActive = res.optString("r_ads_active", "");

                if (!Common.isEmpty(strIsActive) && !strIsActive.equals("0")) {

                    JSONArray jsonArray = res.optJSONArray("round_ads");
                    int displayCount = mSharedHelper.getFromSharedPreferenceInt(QUIZ_ROUND_DISPLAY_COUNT);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = jsonArray.getJSONObject(displayCount);
                        mSharedHelper.setInSharedPreferenceInt(QUIZ_ROUND_DISPLAY_COUNT, displayCount + 1);
                    } catch (Exception e) {
                        jsonObject = jsonArray.getJSONObject(0);
                        mSharedHelper.setInSharedPreferenceInt(QUIZ_ROUND_DISPLAY_COUNT, 1);
                    }

                    if (jsonObject != null) {
                        String gameId = jsonObject.optString("id", "");

                        if (!Common.isEmpty(gameId)) {

                            String imgName = jsonObject.optString("img_name", "");
                            JSONArray jsonImgArray = jsonObject.optJSONArray("img_name1");
                            if (jsonImgArray != null && jsonImgArray.length() > 0) {

                                // The "round_" prefix keeps these image counters apart from banner
                                // counters for an ad with the same id.
                                String imgCountKey = "round_" + gameId + "_img";
                                int imgCount = mSharedHelper.getFromSharedPreferenceInt(imgCountKey);
                                try {
                                    imgName = jsonImgArray.getString(imgCount);
                                    mSharedHelper.setInSharedPreferenceInt(imgCountKey, (imgCount + 1));
                                } catch (Exception e) {
                                    imgName = jsonImgArray.getString(0);
                                    mSharedHelper.setInSharedPreferenceInt(imgCountKey, 1);
                                }
                            }

                            String title = jsonObject.optString("title", "");
                            if (Common.isEmpty(title)) {
                                title = "";
                            }

                            JSONArray jsonTitleArray = jsonObject.optJSONArray("title1");
                            if (jsonTitleArray != null && jsonTitleArray.length() > 0) {

                                // The title counter is independent of the image counter, so arrays
                                // of different lengths cycle separately. With 2 images and 3
                                // titles, the pairs go (0,0), (1,1), (0,2), (1,0).
                                String titleCountKey = "round_" + gameId + "_title";
                                int titleCount = mSharedHelper.getFromSharedPreferenceInt(titleCountKey);
                                try {
                                    title = jsonTitleArray.getString(titleCount);
                                    mSharedHelper.setInSharedPreferenceInt(titleCountKey, (titleCount + 1));
                                } catch (Exception e) {
                                    title = jsonTitleArray.getString(0);
                                    mSharedHelper.setInSharedPreferenceInt(titleCountKey, 1);
                                }
                            }

                            String redirectUrl = jsonObject.optString("redirect_url", "");
                            if (!Common.isEmpty(parentPath) && !Common.isEmpty(imgName) && !Common.isEmpty(redirectUrl)) {

                                String url = parentPath + imgName;
                                selectedItem = url + "#" + redirectUrl + "#" + title;
                            }
                        }
                        // Logged even when no ad qualified, in which case selectedItem is null.
                        Logger.i("selected_banner", "banner :: " + gameId + " :: " + selectedItem);
                    }
                }
            }
        } catch (Exception e) {
        }

        return selectedItem;
    }

    /**
     * Runs inside imageView.post so the work happens on the UI thread after pending view work.
     * Every call advances the rotation counters in getRandomQuizRound. When no ad is available,
     * the image view and the optional parent are hidden.
     */
    public static void showRoundedAds(final Context context, final View parentView, final ImageView imageView,final TextView tvTitle,final String pageName) {
        try {
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    String selectedItem = "";
                    final String[] paths;

                    try {
                        // Without network, selectedItem stays empty and the views are hidden,
                        // without touching the counters.
                        if (Common.isNetworkAvailable(context)) {
                            selectedItem = getRandomQuizRound(context);
                        }
                        if (Common.isEmpty(selectedItem)) {
                            imageView.setVisibility(View.GONE);
                            if (parentView != null) {
                                parentView.setVisibility(View.GONE);
                            }
                            return;
                        }

                        try {
                            paths = selectedItem.split("#");
                        } catch (Exception e) {
                            imageView.setVisibility(View.GONE);
                            if (parentView != null) {
                                parentView.setVisibility(View.GONE);
                            }
                            return;
                        }

                        try{
                            if(tvTitle!=null){
                                // With an empty title, paths has 2 elements and the title is
                                // cleared.
                                tvTitle.setText(paths.length > 2 ? paths[2] : "");
                            }
                        }catch (Exception e){}

                        //load roundAds Banner URL
                        try {
                            Logger.i("Img Path", "Gif Img Path : " + paths[0]);
                            // paths[0] is the full image URL built from img_path plus the image
                            // name.
                            if (!Common.isEmpty(paths[0])) {
                                CustomAdsHelper.loadImageRoundedCorner(context, R.drawable.placeholder_transparent, paths[0], imageView);
                                imageView.setVisibility(View.VISIBLE);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //Send Event
                                        EventManager.sendEvent("RoundedAds", "Clicks", pageName);
                                        // paths[1] is the redirect URL captured when this ad was
                                        // shown, not re-read at click time.
                                        boolean isRedirected = onCustomBannerAdsClick(context, paths[1]);
                                        // After a successful open, the same views are refilled
                                        // with the next rotated ad, which replaces this click
                                        // listener.
                                        if (isRedirected) {
                                            //show Rounded New Ads
                                            showRoundedAds(context, parentView, imageView,tvTitle,pageName);
                                        }
                                    }
                                });
                            } else {
                                imageView.setVisibility(View.GONE);
                                if (parentView != null) {
                                    parentView.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while loading or wiring the image hides the ad views.
                            imageView.setVisibility(View.GONE);
                            if (parentView != null) {
                                parentView.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception | Error ex) {
        }
    }

    /**
     * A non-empty bannerAdsPath ("imageUrl#redirectUrl") is shown as given; otherwise
     * getRandomQuizBanners picks the next rotated banner. The container must hold an ImageView
     * with id ivCustomAds. If it doesn't, findViewById returns null, the calls on it throw, and
     * the inner catch reports onError and hides the container.
     */
    public static void showBannerAds(final Context context, final ViewGroup llQuizBanner, final String pageName, final String bannerAdsPath, final CustomBannerAdsListener customBannerAdsListener) {

        // A null container is reported at once, before anything is posted.
        if(llQuizBanner == null){
            if(customBannerAdsListener != null){
                customBannerAdsListener.onError(null);
            }
            return;
        }

        // Shown before the posted work runs; it is hidden again if no ad turns out to be
        // available.
        llQuizBanner.setVisibility(View.VISIBLE);

        llQuizBanner.post(new Runnable() {
            @Override
            public void run() {
                String selectedItem;
                final String[] paths;

                try {
                    selectedItem = bannerAdsPath;
                    if(Common.isEmpty(selectedItem)){
                        selectedItem = getRandomQuizBanners(context);
                    }

                    if (!Common.isEmpty(selectedItem)) {
                        try {
                            ImageView ivCustomAds = llQuizBanner.findViewById(R.id.ivCustomAds);
                            paths = selectedItem.split("#");

                            llQuizBanner.setVisibility(View.VISIBLE);
                            ivCustomAds.setVisibility(View.VISIBLE);

                            // For ".gif" URLs loadImage ignores this placeholder and uses a
                            // transparent one.
                            CustomAdsHelper.loadImage(context, R.drawable.ic_banner_ad_placement, paths[0], ivCustomAds);
                            ivCustomAds.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Send Event
                                    EventManager.sendEvent("BannerAds", "Clicks", pageName);

                                    boolean isRedirected = onCustomBannerAdsClick(context, paths[1]);
                                    // Calls again with the same arguments. A fixed bannerAdsPath
                                    // therefore shows the same ad again, while an empty one
                                    // advances the rotation.
                                    if (isRedirected) {
                                        //show Banner New Ads
                                        showBannerAds(context, llQuizBanner, pageName, bannerAdsPath, customBannerAdsListener);
                                    }
                                }
                            });

                            // Fires when the Glide request is queued; the image may still be
                            // downloading.
                            if(customBannerAdsListener != null){
                                customBannerAdsListener.onLoaded();
                            }
                        } catch (Exception e) {

                            if(customBannerAdsListener != null){
                                customBannerAdsListener.onError(null);
                            }

                            llQuizBanner.setVisibility(View.GONE);
                        }

                    } else {

                        if(customBannerAdsListener != null){
                            customBannerAdsListener.onError(null);
                        }

                        // No ad was passed or selected, so the caller is told and the container is
                        // hidden.
                        llQuizBanner.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Any URL containing ".gif" anywhere, query included, takes the animated path. Other URLs are
     * cropped to a circle with the given placeholder.
     */
    public static void loadImageRoundedCorner(Context context, int placeholderDrawable, String url, ImageView imageView) {
        if (url.contains(".gif")) {
            loadImageGifRounded(context, placeholderDrawable, url, imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .transition(withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderDrawable))
                    .into(imageView);
        }
    }

    public static void loadImageGifRounded(Context context, int placeholderDrawable, String url, ImageView imageView) {

        if (url.contains("file://")) {
            Glide.with(context)
                    .asGif()
                    .load(Uri.parse(url))
                    .transition(withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(imageView);
        } else {

            Glide.with(context)
                    .asGif()
                    .load(url)
                    .transition(withCrossFade())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(placeholderDrawable))
                    .into(imageView);
        }
    }

    /**
     * A placeholderDrawable of -1 means no placeholder. For GIFs the passed placeholder is
     * replaced by placeholder_transparent.
     */
    public static void loadImage(Context context, int placeholderDrawable, String url, ImageView imageView) {
        if (url.contains(".gif")) {
            loadImageGif(context, R.drawable.placeholder_transparent, url, imageView);
        } else if (placeholderDrawable == -1) {
            Glide.with(context)
                    .load(url)
                    .transition(withCrossFade())
                    .into(imageView);
        } else {
            Glide.with(context)
                    .load(url)
                    .transition(withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(placeholderDrawable))
                    .into(imageView);
        }
    }

    public static void loadImageGif(Context context, int placeholderDrawable, String url, ImageView imageView) {
        if (url.contains("file://")) {
            // The placeholder is applied only to local files; remote GIFs load with empty options.
            Glide.with(context)
                    .asGif()
                    .load(Uri.parse(url))
                    .transition(withCrossFade())
                    .apply(new RequestOptions()
                            .placeholder(placeholderDrawable))
                    .into(imageView);
        } else {
            Glide.with(context)
                    .asGif()
                    .load(url)
                    .transition(withCrossFade())
                    .apply(new RequestOptions())
                    .into(imageView);
        }
    }

    public static boolean onCustomBannerAdsClick(Context context, String url) {
        return openUrl(context, url);
    }

    /**
     * First tries the browser package returned by getAlternative. A null package leaves the intent
     * unrestricted. If starting fails, it retries without a package, and if that fails it shows a
     * toast and returns false. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
     * viewer. A null url makes both attempts throw, so the result is false.
     */
    public static boolean openUrl(Context context, String url) {
        boolean isSuccess = true;
        try {
            Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            launcher.setPackage(getAlternative(context));
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launcher);

        } catch (Exception e) {
            try {

                Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launcher);
            } catch (Exception e1) {
                Toast.makeText(context, "Error in opening url", Toast.LENGTH_SHORT).show();
                isSuccess = false;
            }
        }
        return isSuccess;
    }



    /**
     * The first enabled installed app from this list wins, in the order the package manager
     * returns apps, not the order of this array.
     */
    protected static final String[] ALTERNATIVE_BROWSERS = {"org.mozilla.firefox", "com.android.chrome", "com.opera.browser", "org.mozilla.firefox_beta", "com.chrome.beta", "com.opera.browser.beta"};
    /**
     * Only a found package is cached; when none is found, each call scans the installed apps
     * again.
     */
    private static String mAlternativePackage = null;

    public static String getAlternative(Context context) {
        if (mAlternativePackage != null) {
            return mAlternativePackage;
        }
        List<String> alternativeBrowserList = Arrays.asList(ALTERNATIVE_BROWSERS);
        List<ApplicationInfo> allInstalledApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo app : allInstalledApps) {
            if (app.enabled && alternativeBrowserList.contains(app.packageName)) {
                mAlternativePackage = app.packageName;
                return app.packageName;
            }
        }
        return null;
    }

}
