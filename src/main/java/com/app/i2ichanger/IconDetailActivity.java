/*
 * Lets the user build a customised home-screen icon for the one app passed in the "pkg" extra. The
 * preview shows that app's installed icon, which the user can swap for an icon-pack image or a
 * gallery bitmap, clip with a shape mask, place on a Palette-derived background with an adjustable
 * corner radius, and relabel. On OK, the composed preview is snapshotted into selectedBitmap and
 * showingAds may put an interstitial in front. goAheadForIcon then does one of three things:
 * returns the icon to the caller in shortcut mode, requests a pinned widget, or requests a pinned
 * shortcut. The preview state lives in fields shared by all handlers (selectedBitmap,
 * selectedPackPath, selectedShapeIds, color, radius), and the static Instance lets other screens
 * reach the live activity. Delayed runnables and the ad listener are released in onDestroy.
 */
package com.app.i2ichanger;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.palette.graphics.Palette;
import androidx.viewpager.widget.ViewPager;

import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.CustomInterstitialListener;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.AppPkg;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.CropTransparent;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Util.MaskImageView;
import com.app.i2ichanger.Widgets.IconWidget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IconDetailActivity extends BaseActivity {

    /**
     * Holds the current icon image. setUpTopIcon and setUpTopIconFromGallery set it to the bare
     * icon, and the OK handler replaces it with a snapshot of the whole preview (background, mask
     * and icon). goAheadForIconOnUiThread and createWidget read it.
     */
    private Bitmap selectedBitmap = null;

    private CustomInterstitialListener interStitialListner;
    /**
     * Comes only from the "isFromShortCut" extra. When true, the finished icon goes back to the
     * caller through setResult instead of being pinned, and the tag views are hidden.
     */
    private boolean isFromShortCut = false;
    /**
     * Read from the "appWidgetId" extra only when the intent has no "isFromShortCut" key, because
     * the two checks in onCreate are an if/else-if.
     */
    int appWidgetId = 0;
    private AppPkg pkg;
    private boolean isSetIconBg = false;
    /**
     * Created with the no-argument constructor during construction, so it posts to the main
     * thread. It delays the ad display and the pager setup, and onDestroy removes both runnables
     * from it.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    private SharedPreferenceSettings sharedPref;
    private AdManagerInterstitialAd mAdManagerInterstitialAd;
    /**
     * createWidget proceeds only while this is 0.
     */
    private int app_widget_id = 0;

    private MaskImageView ivAppiconBg;
    /**
     * radius is the background corner radius in pixels, driven by sb_bg. color is the chosen
     * background colour; -2 means no colour has been picked yet, and updateRadius ignores every
     * call while it holds that value. Dragging the seek bar before the swatches exist therefore
     * changes nothing.
     */
    private int radius = 0, color = -2;
    private SeekBar sb_bg;
    private RelativeLayout rl_bg_color_seek;
    private Runnable runnableViewPager;

    /**
     * Empty unless the current preview icon came from an icon pack. A non-empty value makes
     * goAheadForIconOnUiThread report the pack to FragmentIconPacks, and getSelectedPackPath
     * exposes it to other screens.
     */
    private String selectedPackPath = "";

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no detail screen is alive.
     */
    public static IconDetailActivity Instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_details);
        Instance = this;
        sharedPref = SharedPreferenceSettings.getInstance(IconDetailActivity.this);
        Common.changeNavigationBarColor(IconDetailActivity.this);

        // The two keys are tested as an if/else-if: when "isFromShortCut" is present, any
        // "appWidgetId" in the same bundle is ignored.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null && mBundle.containsKey("isFromShortCut")) {
            isFromShortCut = mBundle.getBoolean("isFromShortCut", false);
        } else if (mBundle != null && mBundle.containsKey("appWidgetId")) {
            appWidgetId = mBundle.getInt("appWidgetId", 0);
        }
        boolean shouldShowTag = IconChangerApplication.needToShowTag(isFromShortCut);
        // In shortcut mode the tag views are hidden whatever needToShowTag returned. Otherwise
        // they stay visible only when shouldShowTag is true, and only then does the remove-tag row
        // open RemoveWatermarkActivity.
        if (isFromShortCut) {
            findViewById(R.id.llRemoveTag).setVisibility(View.GONE);
            findViewById(R.id.ivTag).setVisibility(View.GONE);
        } else {
            if (!shouldShowTag) {
                findViewById(R.id.llRemoveTag).setVisibility(View.GONE);
                findViewById(R.id.ivTag).setVisibility(View.GONE);
            } else {
                findViewById(R.id.llRemoveTag).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent i = new Intent(IconDetailActivity.this, RemoveWatermarkActivity.class);
                        startActivity(i);
                    }
                });
            }
        }

        // The radius row stays hidden until updateRadius is called as a main selection with a
        // non-zero colour.
        rl_bg_color_seek = findViewById(R.id.rl_bg_color_seek);
        rl_bg_color_seek.setVisibility(View.GONE);

        sb_bg = findViewById(R.id.sb_bg);
        // 100 is only a starting maximum. Once the palette arrives, it is replaced by half the
        // background view's width plus 2.
        sb_bg.setMax(100);

        sb_bg.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move stores the progress as the pixel radius and redraws with the current
                // colour. isMainSelection is false, so the colour and the visibility of the views
                // stay as they are.
                radius = seekBar.getProgress();
                Logger.i("ProgressChanged", "ProgressChanged :: " + radius);
                updateRadius(color, false);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ivAppiconBg = findViewById(R.id.ivAppiconBg);

        // No banner is loaded when either the gallery lock or the installed-apps lock reports
        // true.
        if (FragmentGallery.isGalleryLock(this) || FragmentInstalled.isInstalledAppLock(this)) {
            findViewById(R.id.rlBannerAds).setVisibility(View.GONE);
        } else {
            loadBanner(IconDetailActivity.this);
        }

        // Counted once each time this screen is created, including re-creation.
        IconChangerApplication.increaseRatingCounter();

        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The caller must supply a serialisable AppPkg under "pkg". Its appName and appPkg are
        // dereferenced below without a null check.
        pkg = (AppPkg) getIntent().getSerializableExtra("pkg");

        TextView tvAppName = findViewById(R.id.tvAppName);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A non-null intent means the launcher's own shortcut permission page has to be
                // visited first. In that case the dialog is shown and no icon is generated on this
                // tap.
                Intent intent = isShortcutPermissionGranted();
                if (intent != null) {
                    showDialogForPermission(intent);
                } else {
                    try {
                        // Only when the stored "show_shortcut_permission" value is "1" is the
                        // legacy INSTALL_SHORTCUT runtime permission checked. The rationale dialog
                        // returns early. If the permission is missing but no rationale is due, or
                        // the check throws, the code falls through and generates the icon anyway.
                        String show_shortcut_permission = sharedPref.getFromSharedPreference("show_shortcut_permission");
                        if (!(Common.isEmpty(show_shortcut_permission)) && show_shortcut_permission.equals("1")) {
                            if (ActivityCompat.checkSelfPermission(IconDetailActivity.this, "com.android.launcher.permission.INSTALL_SHORTCUT") != PackageManager.PERMISSION_GRANTED) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(IconDetailActivity.this, "com.android.launcher.permission.INSTALL_SHORTCUT")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(IconDetailActivity.this);
                                    builder.setTitle("Need Permission");
                                    builder.setMessage("This app need permission to show icon on Desktop / Home Page.");
                                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.cancel();
                                            // Request code 1212 is passed with the request. The
                                            // dialog is cancelled first so it does not stay above
                                            // the system prompt.
                                            ActivityCompat.requestPermissions(IconDetailActivity.this,
                                                    new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"},
                                                    1212);
                                        }
                                    });

                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Records whether generation started in shortcut mode or normal mode.
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_GENERATE_ICON, isFromShortCut ? "From Widget" : "From Normal");
                    // When the launcher cannot pin shortcuts, only an error toast is shown. This
                    // applies in shortcut mode too, even though that mode never pins.
                    if (ShortcutManagerCompat.isRequestPinShortcutSupported(IconDetailActivity.this)) {
                        // invalidate followed by the drawing cache captures rlIcon exactly as
                        // shown: background, mask and icon together. The bitmap is copied as
                        // immutable because the cache belongs to the view. If the cache is null,
                        // selectedBitmap keeps the bare icon set earlier.
                        RelativeLayout rlIcon = findViewById(R.id.rlIcon);
                        rlIcon.invalidate();
                        rlIcon.setDrawingCacheEnabled(true);
                        Bitmap bitmap = rlIcon.getDrawingCache();
                        if (bitmap != null)
                            selectedBitmap = bitmap.copy(bitmap.getConfig(), false);

                        // showingAds decides whether an interstitial sits between this tap and
                        // goAheadForIcon. In its non-ad paths it calls goAheadForIcon directly.
                        showingAds();
                    } else {
                        Toast.makeText(IconDetailActivity.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        tvAppName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be cancelled, so only Cancel or Done closes it. Done with an
                // empty name shows a toast and leaves the dialog open.
                final Dialog dialog = new Dialog(IconDetailActivity.this);
                dialog.setContentView(R.layout.dialog_app_name);
                dialog.setCancelable(false);
                dialog.show();

                final EditText etAppName = dialog.findViewById(R.id.etAppName);
                etAppName.setText(tvAppName.getText().toString());
                Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });


                Button btn_done = dialog.findViewById(R.id.btn_done);
                btn_done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String value = etAppName.getText().toString();
                        if (TextUtils.isEmpty(value)) {
                            Toast.makeText(IconDetailActivity.this, "Please enter valid AppName!", Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            tvAppName.setText(value);
                            Common.hideKeyBoard(IconDetailActivity.this);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });


        // The preview label starts as the app's own name. Generation reads this TextView, not
        // pkg.appName, so any rename is carried into the shortcut or widget.
        tvAppName.setText(pkg.appName);

        // Posted, so the icon and palette setup run after onCreate has returned. setUpTopIcon then
        // posts again to ivAppiconBg before it reads that view's width.
        tvAppName.post(new Runnable() {
            @Override
            public void run() {

                isSetIconBg = false;
                setUpTopIcon(pkg.appPkg);
                isSetIconBg = true;
            }
        });

        // The pager is built 900 ms later through the handler, while the shape row is wired at
        // once. setupMaskLayout's first call therefore highlights shape 0 before any icon-pack
        // page exists.
        setUpViewPager();
        setupMaskLayout();
    }

    /**
     * Opens the given launcher permission activity when the dialog's OK is tapped. Failing to
     * start it, including an Error thrown on the way, becomes a short toast. The dialog is
     * dismissed either way and is cancellable, so Back closes it without starting anything.
     */
    private void showDialogForPermission(@NonNull final Intent intent) {

        final Dialog dialog = new Dialog(IconDetailActivity.this);
        dialog.setContentView(R.layout.dialog_ask_for_permission);
        dialog.setCancelable(true);
        dialog.show();

        Button btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(intent);
                } catch (Exception | Error e) {
                    Common.displayToastMessageShort(IconDetailActivity.this, "Error in opening permission page", false);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Returns null to mean "carry on" and an intent to mean "open the launcher permission page
     * first". It queries one launcher's favorites provider for rows whose title is this app's
     * name. On other launchers the query yields no cursor, no rows, or an exception; all of these
     * end with a null return, so generation proceeds.
     */
    private Intent isShortcutPermissionGranted() {
        Intent intent = null;
        Cursor cursor = null;
        try {
            String url = "content://com.bbk.launcher2.settings/favorites";
            Uri CONTENT_URI = Uri.parse(url);
            cursor = getContentResolver().query(CONTENT_URI, null, "title=? ", new String[]{getResources().getString(R.string.app_name)}, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                // getColumnIndexOrThrow throws when the provider lacks this column. The catch
                // below turns that into a null return.
                int shortcutPermisionIndex = cursor.getColumnIndexOrThrow("shortcutPermission");
                while (cursor.moveToNext()) {
                    String flattenedComponent = cursor.getString(cursor.getColumnIndexOrThrow("intent"));
                    // unflattenFromString returns null for a string it cannot parse. The following
                    // getPackageName call then throws, and the catch ends the method with null.
                    ComponentName componentName = ComponentName.unflattenFromString(flattenedComponent);
                    // Only the first row whose intent points at this app's package decides the
                    // result. Rows for other packages are skipped.
                    if (componentName.getPackageName().equals(getPackageName())) {
                        String permissionGiven = cursor.getString(shortcutPermisionIndex);
                        Logger.i(IconDetailActivity.class.getSimpleName(), "permissionGiven ::: " + permissionGiven);
                        cursor.close();
                        if (permissionGiven.equals("16")) { // permission already granted by the user, otherwise open the launcher's permission page
                            return null;
                        }
                        // Reached when this app's row holds any other value. The returned intent
                        // targets the launcher's own permission activity, which
                        // showDialogForPermission starts.
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity"));
                        return intent;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return intent;
    }

    /**
     * Checked in this order: no network, not installed from the store, then the stored
     * "ad_disable" flag. Any of these sends the user straight to goAheadForIcon. An empty or
     * absent flag counts the same as "1", so ads run only when the flag holds some other non-empty
     * value.
     */
    private void showingAds() {
        if (!Common.isNetworkAvailable(this)) {
            goAheadForIcon();
            return;
        }

        if (!Common.isInstallFromPlayStore1(IconDetailActivity.this)) {
            goAheadForIcon();
            return;
        }

        String ad_disable = sharedPref.getFromSharedPreference("ad_disable");
        if (Common.isEmpty(ad_disable) || (ad_disable.equals("1"))) {
            goAheadForIcon();
            return;
        }

        // An ad is already loaded, so this listener only has to react to the ad closing or
        // failing. Either of those continues generation.
        if (AdsModule.getInstance().isLoaded()) {
            Logger.i("DetailPage", "showingAds:::  AdsLoaded");
            interStitialListner = new CustomInterstitialListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "AdmobLoadedButFail");
                    Logger.i("DetailPage", "showingAds:::  Ads Failed To Load");
                    goAheadForIcon();
                }

                @Override
                public void onAdOpened() {
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "AdmobLoadedOpen");
                }

                @Override
                public void onAdClosed() {
                    Logger.i("DetailPage", "showingAds:::  Ads Closed");
                    goAheadForIcon();
                    // Generation is triggered first, and then the ad module's stored state is
                    // reset.
                    AdsModule.clearOldValue();
                }

                @Override
                public void onAdCloseAndRedirect(Intent intent, int requestCode, boolean isAllowRedirect, Activity adActivity) {

                }

                @Override
                public void onRewardedAdCompleted() {

                }

                @Override
                public void onAdLoadStart() {

                }
            };
            AdsModule.getInstance().addListner(interStitialListner);

            // The progress dialog stays up for 3000 ms before the loaded ad is shown. onDestroy
            // removes this runnable, so an ad is not shown over a screen that is already
            // destroyed.
            showProgressDialog(false, "Generating icon...");
            runnable = new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    AdsModule.showAdsAndRedirectForSplash(IconDetailActivity.this, null, -1, false, false);
                    Logger.i("DetailPage", "showingAds:::  Ads ShowCall");
                    Log.i("Splash Screen", "ScreenDetail :::: AdsLoad Already");
                }
            };
            handler.postDelayed(runnable, 3000);
        } else {
            showProgressDialog(false, "Generating icon...");
            Logger.i("DetailPage", "showingAds:::  AdsLoading 1");
            EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "AdmobRequest2");
            interStitialListner = new CustomInterstitialListener() {
                @Override
                public void onAdLoaded() {

                    Logger.i("DetailPage", "showingAds:::  Ads Loaded 1");
                    hideProgressDialog();
                    AdsModule.showAdsAndRedirectForSplash(IconDetailActivity.this, null, -1, false, false);
                    Log.i("Splash Screen", "ScreenDetail :::: AdsLoad");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "AdmobFail2");
                    Logger.i("DetailPage", "showingAds:::  Ads Fail 1");
                    Log.i("Splash Screen", "ScreenDetail :::: AdsFail");

                    // On load failure, a stored "show_fb_interstitial" of "1" tries the second ad
                    // source through initAdxAndLoadAds, which keeps the progress dialog up. Any
                    // other value hides the dialog and generates the icon directly.
                    String val = sharedPref.getFromSharedPreference("show_fb_interstitial");
                    if (!Common.isEmpty(val) && val.equals("1")) {
                        initAdxAndLoadAds();
                    } else {
                        hideProgressDialog();
                        goAheadForIcon();
                    }
                }

                @Override
                public void onAdOpened() {

                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "AdmobLoadedOpen2");
                }

                @Override
                public void onAdClosed() {
                    Logger.i("DetailPage", "showingAds:::  Ads Closed 1");
                    goAheadForIcon();
                    AdsModule.clearOldValue();
                }

                @Override
                public void onAdCloseAndRedirect(Intent intent, int requestCode, boolean isAllowRedirect, Activity adActivity) {

                }

                @Override
                public void onRewardedAdCompleted() {

                }

                @Override
                public void onAdLoadStart() {

                }
            };
            // The listener is registered before loadAd starts, so a load result that arrives
            // quickly still reaches it.
            AdsModule.getInstance().addListner(interStitialListner);
            AdsModule.getInstance().loadAd();
        }
    }

    /**
     * Ad callbacks may arrive from any thread, so the work is moved to the UI thread. The
     * finishing check is repeated inside the runnable because the activity can start finishing
     * between the post and its run.
     */
    private void goAheadForIcon() {

        if (IconDetailActivity.this.isFinishing()) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (IconDetailActivity.this.isFinishing()) return;
                goAheadForIconOnUiThread();
            }
        });

    }

    /**
     * Runs the final step of generation. It first reports a pack-sourced icon and unregisters this
     * screen's ad listener, so that listener's later callbacks no longer trigger another
     * generation.
     */
    private void goAheadForIconOnUiThread() {

        if (!Common.isEmpty(selectedPackPath) && FragmentIconPacks.fragmentIconPacks != null) {
            FragmentIconPacks.fragmentIconPacks.sendEvent();
        }

        if (interStitialListner != null) {
            AdsModule.getInstance().removeListner(interStitialListner);
        }

        TextView tvAppName = findViewById(R.id.tvAppName);
        // Shortcut mode returns the label, package and, if still usable, the icon bitmap to the
        // caller, then finishes. Nothing is pinned in this path.
        if (isFromShortCut) {
            if (IconChangerApplication.getApplication() != null)
                IconChangerApplication.getApplication().setAddIconDetails(selectedBitmap, pkg.appPkg, tvAppName.getText().toString(), isFromShortCut);

            Intent shortcutIntent = new Intent();
            // The icon extra is left out when the bitmap is null or recycled, so the receiver has
            // to cope with a missing "icon".
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                shortcutIntent.putExtra("icon", selectedBitmap);
            }
            shortcutIntent.putExtra("app_name", tvAppName.getText().toString());
            shortcutIntent.putExtra("pkg_name", pkg.appPkg);
            setResult(RESULT_OK, shortcutIntent);
            finish();
            return;
        }
        // Stored in normal mode as well, just before the widget-or-shortcut choice below.
        if (IconChangerApplication.getApplication() != null)
            IconChangerApplication.getApplication().setAddIconDetails(selectedBitmap, pkg.appPkg, tvAppName.getText().toString(), isFromShortCut);


        // The widget route needs the stored flag, Android 8.0 or later, and none of the four
        // device flags in IconChangerApplication. Any other combination pins a plain shortcut
        // instead.
        boolean bNeedWidgetToGenerateIcon = sharedPref.need_custom_xml_icon_generate();
        if (bNeedWidgetToGenerateIcon && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (!(IconChangerApplication.is_miui || IconChangerApplication.is_emui || IconChangerApplication.is_oppo || IconChangerApplication.is_vivo))) {
            this.createWidget();
        } else {
            Intent intent = new Intent(getApplicationContext(), WidgetRedirectActivity.class);
            intent.putExtra("pkg_name", pkg.appPkg);

            // The shortcut opens WidgetRedirectActivity with the target package and
            // duplicate=true, rather than launching the app directly.
            intent.putExtra("duplicate", true);
            // The id is the current time in milliseconds, so each request creates a new shortcut.
            // Generating the same app twice yields two separate home-screen entries instead of one
            // updated entry.
            ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(getApplicationContext(), Calendar.getInstance().getTimeInMillis() + "")
                    .setIntent(intent.setAction(Intent.ACTION_MAIN))
                    .setShortLabel(tvAppName.getText().toString())
                    .setIcon(IconCompat.createWithBitmap(selectedBitmap))
                    .build();

            // The success broadcast reuses request code 1001 with FLAG_UPDATE_CURRENT. A newer
            // request therefore replaces the extras of the previous pending intent, and the
            // callback always carries the latest icon, name and package.
            Intent shortcutIntent = new Intent(IconChangerApplication.ACTION_SHORTCUT_ADDED_CALLBACK);
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                shortcutIntent.putExtra("icon", selectedBitmap);
            }
            shortcutIntent.putExtra("app_name", tvAppName.getText().toString());
            shortcutIntent.putExtra("pkg_name", pkg.appPkg);

            // Request the pinned shortcut with a broadcast callback
            ShortcutManagerCompat.requestPinShortcut(this, shortcut,
                    PendingIntent.getBroadcast(getApplicationContext(),
                            1001,
                            shortcutIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT)
                            .getIntentSender());
        }
    }

    /**
     * Pins an IconWidget with this icon as its preview. The body also needs Android 8.0 at
     * runtime, a launcher that supports widget pinning, and app_widget_id still 0; otherwise it
     * does nothing. The icon, name and package are also saved as the last generated values.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void createWidget() {


        TextView tvAppName = findViewById(R.id.tvAppName);
        if (app_widget_id == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppWidgetManager mAppWidgetManager = this.getSystemService(AppWidgetManager.class);
            ComponentName myAppWidgetProvider = new ComponentName(this, IconWidget.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                    // Transparent margins are cropped first, so the saved copy and the preview
                    // hold only the visible icon. If cropping throws, the uncropped snapshot is
                    // used.
                    Bitmap bitmap = trimBitmap(selectedBitmap);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Lossy WEBP at quality 20 keeps the Base64 text stored in preferences small,
                    // at the cost of image quality.
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 20, stream);
                    byte[] byteArray = stream.toByteArray();
                    sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME, tvAppName.getText().toString());
                    sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME, pkg.appPkg);
                    sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON, Base64.encodeToString(byteArray, Base64.DEFAULT));

                    Intent pinnedShortcutCallbackIntent = new Intent(IconChangerApplication.ACTION_SHORTCUT_ADDED_CALLBACK);
                    // This callback carries no extras; request code 0 with FLAG_UPDATE_CURRENT
                    // keeps a single pending intent for it.
                    PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Bundle appWidgetOptions = new Bundle();

                    // The preview RemoteViews uses the same trimmed bitmap and the same label that
                    // were just stored.
                    RemoteViews views = new RemoteViews(getPackageName(), R.layout.icon_widget);

                    views.setImageViewBitmap(R.id.ivAppIconWidget, bitmap);
                    views.setTextViewText(R.id.tvAppNameWidget, tvAppName.getText().toString());
                    appWidgetOptions.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, views);
                    // A false result means the launcher refused the request. It is only logged,
                    // and the user gets no message.
                    boolean result = mAppWidgetManager.requestPinAppWidget(myAppWidgetProvider, appWidgetOptions, successCallback);
                    Logger.i("result", "result :::: " + result);
                }
            }
        }
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that same bitmap, so the caller shares it with
     * the drawable. Any other drawable is rendered at its intrinsic size. Drawables without a
     * size, which report -1 or 0, get a 1x1 canvas instead, because createBitmap rejects sizes
     * that are not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Renders the drawable at its intrinsic size, then cuts away transparent margins with
     * CropTransparent. If cropping throws, the full-size rendering is returned.
     */
    private static Bitmap drawableToTrimmedBitmap(Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        CropTransparent cropTransparent = new CropTransparent();
        try {
            bitmap = cropTransparent.crop(bitmap);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Returns the cropped bitmap, or the bitmap it was given if CropTransparent throws.
     */
    private Bitmap trimBitmap(Bitmap bitmap) {
        CropTransparent cropTransparent = new CropTransparent();
        try {
            bitmap = cropTransparent.crop(bitmap);
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Puts the installed icon of pkgName back into the preview. It clears any icon-pack selection
     * first and asks the pack list to refresh, so no pack entry stays marked. If the package is
     * not found, the exception is swallowed and the previous image remains.
     */
    public void setUpTopIcon(String pkgName) {

        selectedPackPath = "";
        if (FragmentIconPacks.fragmentIconPacks != null) {
            FragmentIconPacks.fragmentIconPacks.updateList();
        }

        MaskImageView ivAppicon = findViewById(R.id.ivAppicon);

        try {

            Drawable drawable = getPackageManager().getApplicationIcon(pkgName);


            selectedBitmap = drawableToBitmap(drawable);
            ivAppicon.setImageBitmap(selectedBitmap);

            // Palette runs asynchronously. Its result is posted to ivAppiconBg so that the view's
            // width is known when the seek maximum and the swatches are built.
            Palette.from(selectedBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(final Palette p) {


                    ivAppiconBg.post(new Runnable() {
                        @Override
                        public void run() {

                            // Half the width, plus 2, lets the radius round a square background
                            // into a circle. For example, a 180 px view gives a maximum of 92, and
                            // a radius of 90 already makes the background a full circle.
                            sb_bg.setMax((ivAppiconBg.getWidth() / 2) + 2);
                            int color = p.getDarkVibrantColor(0);
                            Bitmap bitmapCopy = Bitmap.createBitmap(ivAppiconBg.getWidth(), ivAppiconBg.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapCopy);
                            canvas.drawColor(color);

                            addColorList(p);
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Redraws the background with the given colour and the current radius. Only when
     * isMainSelection is true does the colour become the stored choice and change what is visible.
     * The parameter hides the field of the same name, so the seek bar passes the field in
     * explicitly.
     */
    private void updateRadius(int color, boolean isMainSelection) {

        // -2 is the "nothing chosen yet" marker, so seek moves made before any swatch exists are
        // ignored.
        if (color == -2) return;

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        ivAppiconBg.setBackground(gradientDrawable);

        if (isMainSelection) {
            this.color = color;
            // Colour 0 is the "no background" swatch. It hides the radius row and makes the
            // background INVISIBLE, which keeps its layout space so the icon does not shift.
            if (color == 0) {
                rl_bg_color_seek.setVisibility(View.GONE);
                ivAppiconBg.setVisibility(View.INVISIBLE);
            } else {
                rl_bg_color_seek.setVisibility(View.VISIBLE);
                ivAppiconBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the swatch row: 0 ("no background") first, then six palette colours in fixed order,
     * then opaque white, with duplicates dropped. Each palette getter falls back to 0, so a
     * missing swatch collapses into the leading 0. For example, a palette with only vibrant and
     * muted colours produces [0, vibrant, muted, white]. The list therefore always holds at least
     * 0 and white.
     */
    private void addColorList(Palette palette) {

        final List<Integer> list = new ArrayList<>();
        try {
            if (!list.contains(0))
                list.add(0);
        } catch (Exception e) {
        }
        try {
            int darkVibratnColor = palette.getDarkVibrantColor(0);
            if (!list.contains(darkVibratnColor))
                list.add(darkVibratnColor);
        } catch (Exception e) {
        }
        try {
            int darkMutedColor = palette.getDarkMutedColor(0);
            if (!list.contains(darkMutedColor))
                list.add(darkMutedColor);
        } catch (Exception e) {
        }
        try {
            int vibrantColor = palette.getVibrantColor(0);
            if (!list.contains(vibrantColor))
                list.add(vibrantColor);
        } catch (Exception e) {
        }
        try {
            int lightVibrantColor = palette.getLightVibrantColor(0);
            if (!list.contains(lightVibrantColor))
                list.add(lightVibrantColor);
        } catch (Exception e) {
        }
        try {
            int mutedColor = palette.getMutedColor(0);
            if (!list.contains(mutedColor))
                list.add(mutedColor);
        } catch (Exception e) {
        }
        try {
            int lightMutedColor = palette.getLightMutedColor(0);
            if (!list.contains(lightMutedColor))
                list.add(lightMutedColor);
        } catch (Exception e) {
        }
        try {
            if (!list.contains(0xFFFFFFFF))
                list.add(0xFFFFFFFF);
        } catch (Exception e) {
        }


        // Clearing first matters because this runs again each time the preview icon changes.
        // Without it, swatches from earlier icons would pile up.
        final LinearLayout container = findViewById(R.id.ll_bg_color);
        try {
            container.removeAllViews();
            container.removeAllViewsInLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final RelativeLayout rl_bg_color = findViewById(R.id.rl_bg_color);

        if (list.size() > 0) {
            rl_bg_color.setVisibility(View.VISIBLE);

            // Posted, so inflation and the initial selection run after the row has been made
            // visible.
            rl_bg_color.post(new Runnable() {
                @Override
                public void run() {

                    LayoutInflater mInflater = (LayoutInflater) IconDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    for (int i = 0; i < list.size(); i++) {

                        View view = mInflater.inflate(R.layout.item_bg_color, null);
                        ImageView imageView = view.findViewById(R.id.ivColor);
                        final int color = list.get(i);
                        // The 0 entry shows a placeholder thumbnail; every other entry is the same
                        // image tinted to its colour.
                        if (color == 0)
                            imageView.setImageResource(R.drawable.ic_shape_default_thumb);
                        else
                            imageView.setColorFilter(color);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateRadius(color, true);
                            }
                        });
                        container.addView(view);
                    }
                    // Every new icon starts on entry 0. The background and the radius row are
                    // therefore hidden until the user picks a colour.
                    updateRadius(list.get(0), true);
                }
            });
        } else {
            rl_bg_color.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the current pack path, or "" when the preview icon did not come from a pack.
     */
    public String getSelectedPackPath() {
        return selectedPackPath;
    }

    /**
     * Stores the path before the load begins, so getSelectedPackPath reports it immediately.
     * submit() loads on Glide's worker thread. Returning false from both callbacks leaves Glide's
     * normal handling in place. If the load fails, the preview keeps its previous icon while the
     * new path stays recorded.
     */
    public void setUpTopIconFromIconPacks(String packPath) {
        selectedPackPath = packPath;
        Glide.with(getApplicationContext())
                .asBitmap().load(packPath)
                .listener(new RequestListener<Bitmap>() {
                              @Override
                              public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                  return false;
                              }

                              @Override
                              public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                  if (resource != null) {
                                      try {
                                          // Zeroing the shape id first makes
                                          // transparentShapeSelection the single place that sets
                                          // the shape state for pack icons. A submitted load
                                          // answers on Glide's worker thread, so the views change
                                          // on the main thread.
                                          runOnUiThread(new Runnable() {
                                              @Override
                                              public void run() {
                                                  selectedShapeIds = 0;
                                                  setUpTopIconFromGallery(resource, true);
                                                  transparentShapeSelection();
                                              }
                                          });
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      } catch (Error x) {
                                          x.printStackTrace();
                                      }
                                  }
                                  return false;
                              }
                          }
                )
                .submit();
    }

    /**
     * Sets a ready bitmap as the preview icon and rebuilds the colour swatches from it. Gallery
     * callers pass false, which clears the pack path and refreshes the pack list. The icon-pack
     * path passes true so the path it just stored survives.
     */
    public void setUpTopIconFromGallery(Bitmap image, boolean isIconPacks) {

        if (!isIconPacks) {
            selectedPackPath = "";
            if (FragmentIconPacks.fragmentIconPacks != null) {
                FragmentIconPacks.fragmentIconPacks.updateList();
            }
        }

        MaskImageView ivAppicon = findViewById(R.id.ivAppicon);

        try {

            selectedBitmap = image;
            ivAppicon.setImageBitmap(selectedBitmap);

            Palette.from(selectedBitmap).generate(new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(final Palette p) {

                    ivAppiconBg.post(new Runnable() {
                        @Override
                        public void run() {
                            sb_bg.setMax((ivAppiconBg.getWidth() / 2) + 2);
                            int color = p.getDarkVibrantColor(0);
                            Bitmap bitmapCopy = Bitmap.createBitmap(ivAppiconBg.getWidth(), ivAppiconBg.getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmapCopy);
                            canvas.drawColor(color);

                            addColorList(p);
                        }
                    });
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Builds the three-page pager 900 ms after creation. onDestroy removes the runnable, so it
     * never runs against a destroyed activity. With an offscreen limit of 3 and only 3 pages, all
     * three fragments stay alive once created.
     */
    private void setUpViewPager() {
        runnableViewPager = new Runnable() {
            @Override
            public void run() {

                TabLayout tabLayout = findViewById(R.id.tab_layout);
                ViewPager viewPager = findViewById(R.id.view_pager);
                MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);

                viewPager.setOffscreenPageLimit(3);
            }
        };
        handler.postDelayed(runnableViewPager, 900);
    }

    /**
     * Positions 0, 1 and 2 map to icon packs, gallery and installed apps, in both getItem and
     * getPageTitle. Any position above 1 falls through to the installed page, so getCount must
     * stay in step with both methods.
     */
    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            if (position == 0) {
                return new FragmentIconPacks();
            } else if (position == 1) {
                return new FragmentGallery();
            } else {
                return new FragmentInstalled();
            }


        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            if (position == 0) {
                return "ICON PACKS";
            } else if (position == 1) {
                return "GALLERY";
            } else {
                return "INSTALLED";
            }
        }
    }

    /**
     * Wires the seven shape buttons. Shape 0 removes the mask; every other shape decodes its mask
     * drawable and applies it to the preview icon. On the first run selectedShapeIds is 0, so
     * shape 0 is highlighted without any other change.
     */
    private void setupMaskLayout() {
        final MaskImageView ivAppicon = findViewById(R.id.ivAppicon);
        final LinearLayout ll_shape0 = findViewById(R.id.ll_shape0);
        final LinearLayout ll_shape1 = findViewById(R.id.ll_shape1);
        final LinearLayout ll_shape2 = findViewById(R.id.ll_shape2);
        final LinearLayout ll_shape3 = findViewById(R.id.ll_shape3);
        final LinearLayout ll_shape4 = findViewById(R.id.ll_shape4);
        final LinearLayout ll_shape5 = findViewById(R.id.ll_shape5);
        final LinearLayout ll_shape6 = findViewById(R.id.ll_shape6);


        if (selectedShapeIds == 0) {
            selectedShapeIds = ll_shape0.getId();
            updateShapeSelection();
        }

        ll_shape0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the mask shapes, choosing "Transparent" also resets the seek bar to 50
                // through transparentShapeSelection.
                transparentShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Transparent");
            }
        });
        ll_shape1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The clicked row's view id becomes the selection that updateShapeSelection
                // compares against.
                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_circle);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Circle");
            }
        });

        ll_shape2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_star);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Star");
            }
        });
        ll_shape3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_rounded);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Round Square");
            }
        });

        ll_shape4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_squricle);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Squircle");
            }
        });

        ll_shape5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_tear_drop);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "TearDrop");
            }
        });

        ll_shape6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedShapeIds = view.getId();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mask_drop);
                ivAppicon.setImageMask(bitmap);
                ivAppicon.invalidate();

                updateShapeSelection();
                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_SHAPE_SELECTION, "Drop");
            }
        });
    }

    /**
     * Selects shape 0, removes the mask and sets the seek bar to 50. setProgress fires
     * onProgressChanged, which sets the radius to 50 and redraws the background if a colour is
     * set. If the current maximum is below 50, the progress is clamped to that maximum.
     */
    private void transparentShapeSelection() {
        final MaskImageView ivAppicon = findViewById(R.id.ivAppicon);
        final LinearLayout ll_shape0 = findViewById(R.id.ll_shape0);

        selectedShapeIds = ll_shape0.getId();

        ivAppicon.clearMask();
        ivAppicon.invalidate();

        updateShapeSelection();
        sb_bg.setProgress(50);
    }

    /**
     * Holds the view id of the highlighted shape row; 0 means none has been chosen.
     * setUpTopIconFromIconPacks sets it back to 0 before it calls transparentShapeSelection.
     */
    private int selectedShapeIds = 0;

    /**
     * Requires every child of llShape to be a LinearLayout whose first child is an ImageView and
     * whose second is a TextView; any other layout throws ClassCastException. Only the row whose
     * id equals selectedShapeIds gets the selected style.
     */
    private void updateShapeSelection() {

        LinearLayout llShape = findViewById(R.id.llShape);

        for (int i = 0; i < llShape.getChildCount(); i++) {

            LinearLayout root = (LinearLayout) llShape.getChildAt(i);

            ImageView backgorund = (ImageView) root.getChildAt(0);
            TextView textShape = (TextView) root.getChildAt(1);

            if (root.getId() == selectedShapeIds) {
                backgorund.setBackgroundResource(R.drawable.round_btn_bg_selected);
                textShape.setTextColor(getResources().getColor(R.color.color_main));
            } else {
                textShape.setTextColor(getResources().getColor(R.color.color_dark_gray));
                backgorund.setBackgroundResource(R.drawable.round_btn_bg);
            }
        }
    }

    /**
     * Removes both delayed runnables and the ad listener, so no ad is shown, no pager is built and
     * generation is not restarted after destruction. Instance is cleared before the parent
     * teardown runs.
     */
    @Override
    protected void onDestroy() {

        if (runnable != null && handler != null) {
            handler.removeCallbacks(runnable);
        }

        if (handler != null && runnableViewPager != null) {
            handler.removeCallbacks(runnableViewPager);
        }

        if (interStitialListner != null) {
            AdsModule.getInstance().removeListner(interStitialListner);
        }

        Instance = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The second ad source, reached only after the first ad fails to load. A missing
     * "adx_interstitial_id" skips straight to generation. Otherwise each outcome (loaded and
     * dismissed, failed to show, failed to load) ends in goAheadForIcon.
     */
    private void initAdxAndLoadAds() {
        String adxId = sharedPref.getFromSharedPreference("adx_interstitial_id");
        if (Common.isEmpty(adxId)) {
            hideProgressDialog();
            goAheadForIcon();
            AdsModule.clearOldValue();
            return;
        }
        EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "Adx_Ads_Request");
        final AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        AdManagerInterstitialAd.load(IconDetailActivity.this, adxId, adRequest, new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                // The reference is kept so showFBAds can show the ad. It is nulled once the ad has
                // been shown or has failed.
                mAdManagerInterstitialAd = interstitialAd;
                mAdManagerInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d("TAG", "The ad was dismissed.");
                        // Dismissing the ad is what continues generation in this path.
                        goAheadForIcon();
                        AdsModule.clearOldValue();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d("TAG", "The ad failed to show.");
                        // An ad that failed to show is dropped, and generation continues without
                        // it.
                        mAdManagerInterstitialAd = null;
                        goAheadForIcon();
                        try {
                            EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "Adx_Show_Error_" + adError.getMessage());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown; drop the reference so it isn't shown twice.
                        mAdManagerInterstitialAd = null;

                        EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "Adx_Ads_Open");

                        Log.d("TAG", "The ad was shown.");
                    }
                });

                EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "Adx_Ads_Loaded");

                Logger.i("DetailPage", "showingAds:::  Ads Loaded 1");
                // The progress dialog kept up from showingAds is hidden only now, just before the
                // ad appears.
                hideProgressDialog();
                showFBAds();
                Log.i("Splash Screen", "ScreenDetail :::: AdsLoad");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // On load failure the dialog is hidden and the icon is generated without an ad.
                // The error message is added to the event label.
                mAdManagerInterstitialAd = null;
                hideProgressDialog();
                goAheadForIcon();
                try {
                    EventManager.sendEvent(EventManager.LBL_DETAIL_PAGE, EventManager.ATR_KEY_DETAILS_FB_ADS, "Adx_Ads_Error_" + loadAdError.getMessage());
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Shows the Ad Manager interstitial kept by initAdxAndLoadAds. It does nothing once that
     * reference has been cleared.
     */
    private void showFBAds() {
        if (mAdManagerInterstitialAd != null) {
            mAdManagerInterstitialAd.show(IconDetailActivity.this);
        }
    }

    /**
     * Request code used by checkAndRequestPermissions.
     */
    int REQUEST_ID_MULTIPLE_PERMISSIONS = 999;

    /**
     * Asks for the legacy INSTALL_SHORTCUT permission under request code 999 and returns false
     * after making the request. The secure launcher setting is read but does not change the
     * outcome.
     */
    private boolean checkAndRequestPermissions() {

        final String SHORTCUT_PERMISSION_SETTING = "launcher_shortcut_permission_settings";

        String globalSetting = Settings.Secure.getString(getContentResolver(), SHORTCUT_PERMISSION_SETTING);
        if (!TextUtils.isEmpty(globalSetting)) {

        }
        int permissionInstallShortcut = ContextCompat.checkSelfPermission(getApplicationContext(), "com.android.launcher.permission.INSTALL_SHORTCUT");
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionInstallShortcut != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        }
        listPermissionsNeeded.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }


        return true;
    }


    /**
     * Lets code outside this class show a "Loading Ads..." dialog on this screen. It does nothing
     * when the activity is null, finishing, or of another type, and it swallows any exception.
     */
    public static void showProgressDialogForReward(Activity context) {

        try {
            if (context != null && !context.isFinishing()) {
                if (context instanceof IconDetailActivity) {
                    ((IconDetailActivity) context).showProgressDialog(false, "Loading Ads...");
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The matching hide, with the same guards as the show: null, finishing and other activity
     * types are ignored.
     */
    public static void dismissProgressDialogForReward(Activity context) {
        try {
            if (context != null && !context.isFinishing()) {
                if (context instanceof IconDetailActivity) {
                    ((IconDetailActivity) context).hideProgressDialog();
                }
            }
        } catch (Exception e) {
        }
    }
}
