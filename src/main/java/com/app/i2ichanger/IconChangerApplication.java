/*
 * Application object that sets up process-wide services at startup and holds state that other
 * screens reach through the static instance. onCreate stores the instance and creates the network
 * checker. It gives WebView a separate data directory in secondary processes and registers the
 * shortcut-added receiver. It then creates two notification channels and starts the ads and
 * analytics SDKs. The static helpers for the rating prompt and the tag check read and write fields
 * on that instance; when it is null, they do nothing or return a default. ShortcutAddedReceiver
 * copies the last generated shortcut preferences under a widget-id suffix and opens
 * SucceedActivity.
 */
package com.app.i2ichanger;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Util.NetworkChecker;
import com.app.i2ichanger.Widgets.IconWidget;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class IconChangerApplication extends MultiDexApplication {
    /**
     * The new name, package name and icon of the pending icon change; setAddIconDetails sets all
     * of them together.
     */
    public String newAppName;
    public String pkg_name;
    public Bitmap icon;
    private NetworkChecker _networkChecker;
    /**
     * Set first thing in onCreate, so static callers see null before the application has been
     * created.
     */
    public static IconChangerApplication instance;
    public boolean isFromShortCut;
    public static boolean isAppRunning = false;
    /**
     * Device skin flags, computed once when the class loads; each is true when the property lookup
     * returns non-empty text. needToShowTag reads them.
     */
    public static boolean is_emui = !TextUtils.isEmpty(Common.getSystemProperty("ro.build.version.emui"));
    public static boolean is_miui = !TextUtils.isEmpty(Common.getSystemProperty("ro.miui.ui.version.name"));
    public static boolean is_oppo = !TextUtils.isEmpty(Common.getSystemProperty("ro.build.version.opporom"));
    public static boolean is_vivo = !TextUtils.isEmpty(Common.getSystemProperty("ro.vivo.os.version"));
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Creates the Firebase instance lazily and caches it; if creation throws, it returns null and
     * tries again on the next call.
     */
    public FirebaseAnalytics getFirebaseAnalytics() {
        try {
            if (mFirebaseAnalytics == null)
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mFirebaseAnalytics;
    }

    private ShortcutAddedReceiver shortcutAddedReceiver;
    /**
     * Action of the broadcast the receiver listens for; the sender must use the same string.
     */
    public static String ACTION_SHORTCUT_ADDED_CALLBACK = "action_shortcut_3245";

    public static IconChangerApplication getApplication() {
        return instance;
    }

    public static String initStatus;
    public NetworkChecker getNetworkChecker() {
        return _networkChecker;
    }


    /**
     * Ids of the two channels created in onCreate; notifications must be posted with these exact
     * strings.
     */
    public static String APP_INSTALL_RECEIVER_CHANNEL_ID = "App Install Receiver";
    public static String NEW_APP_INSTALL_CHANNEL_ID = "App Install Alert";


    @Override
    public void onCreate() {
        instance = this;
        _networkChecker = new NetworkChecker(this);

        try {
            // From API 28, WebView needs its own data directory in each process that uses it. Only
            // processes whose name differs from the package name, meaning not the main process,
            // get a suffix.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = getProcessName(this);
                if (!getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e){}

        registerShortcutAddedReceiver();
        // Notification channels exist only from API 26. Creating a channel with an existing id on
        // every launch does not make a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = "App Install Checker";
            // LOW importance makes no sound, and lights and vibration are also turned off for this
            // channel.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(APP_INSTALL_RECEIVER_CHANNEL_ID, name, importance);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);

            CharSequence alertName = "App Install Alert";
            // HIGH importance lets alerts appear as heads-up notifications, with lights and
            // vibration enabled.
            int alertImportance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mAlertChannel = new NotificationChannel(NEW_APP_INSTALL_CHANNEL_ID, alertName, alertImportance);
            mAlertChannel.enableLights(true);
            mAlertChannel.setLightColor(Color.RED);
            mAlertChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mAlertChannel);
        }

        // Installs a VM policy built with no checks enabled, replacing whatever VM policy was in
        // place.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
        StrictMode.setVmPolicy(vmPolicy);

        // The if guards only the MobileAds.initialize call, so ads start only when
        // Common.isInstallFromPlayStore1 returns true.
        if (Common.isInstallFromPlayStore1(this))
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Logger.i("ADMOB Initialization", "ADMOB Initialization Completed");
            }
        });

        // The Flurry log level is set, but logging itself is disabled.
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .withLogLevel(Log.VERBOSE)
                .build(this, "YOUR_FLURRY_API_KEY");


        super.onCreate();
    }

    /**
     * Finds this process's name by matching the current pid against the running processes. It
     * returns null for a null context, when no entry matches, or when anything throws, including a
     * null process list.
     */
    public static String getProcessName(Context context) {
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e){}
        return null;
    }
    /**
     * Rating prompt state: displayRated marks that the prompt was already granted, and
     * ratingCounter counts calls to increaseRatingCounter.
     */
    public boolean displayRated;
    public int ratingCounter;
    private int MAX_RATING_COUNT = 3;
    /**
     * Returns true at most once per reset. When the counter reaches 3, the first call sets
     * displayRated, zeroes the counter and returns true. Later calls return false until
     * resetRatingValue clears displayRated. Example: three increments bring the counter to 3, so
     * the next call returns true; three more bring it back to 3, but the call returns false.
     */
    public static boolean isRatingShow() {
        if (IconChangerApplication.instance != null) {
            Log.i("isRatingShow", IconChangerApplication.instance.ratingCounter + "");
            if (IconChangerApplication.instance.ratingCounter >= IconChangerApplication.instance.MAX_RATING_COUNT) {
                if (!IconChangerApplication.instance.displayRated) {
                    IconChangerApplication.instance.displayRated = true;
                    IconChangerApplication.instance.ratingCounter = 0;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Does nothing before onCreate has set the instance.
     */
    public static void increaseRatingCounter() {
        if (IconChangerApplication.instance != null) {
            IconChangerApplication.instance.ratingCounter++;
        }
    }

    public static void resetRatingValue() {
        if (IconChangerApplication.instance != null) {
            IconChangerApplication.instance.ratingCounter = 0;
            IconChangerApplication.instance.displayRated = false;
        }
    }


    /**
     * Reuses the existing receiver object. From API 33 it is registered as not exported, so
     * broadcasts from other apps do not reach it.
     */
    private void registerShortcutAddedReceiver() {
        if (shortcutAddedReceiver == null)
            shortcutAddedReceiver = new ShortcutAddedReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_SHORTCUT_ADDED_CALLBACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(shortcutAddedReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(shortcutAddedReceiver, intentFilter);
    }

    private class ShortcutAddedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The preference move runs only from API 23, the first level with the Class overload
            // of getSystemService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // move the last generated shortcut data under the newest widget id
                int notifyId = 0;
                // notifyId becomes the last id returned for IconWidget, or 0 when there is none.
                // Example: ids [12, 17] give 17, so the keys become base plus "_17".
                int[] ids = context.getSystemService(AppWidgetManager.class).getAppWidgetIds(new ComponentName(context, IconWidget.class));
                if (ids.length > 0)
                    notifyId = ids[ids.length - 1];

                Logger.i("n2", "N2 :: " + notifyId);
                SharedPreferenceSettings sharedPref = SharedPreferenceSettings.getInstance(context);

                String lastAppName = sharedPref.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME);
                String lastPkgName = sharedPref.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME);
                String lastAppIcon = sharedPref.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON);

                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME + "_" + notifyId, lastAppName);
                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME + "_" + notifyId, lastPkgName);
                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON + "_" + notifyId, lastAppIcon);

                // Clears the unsuffixed keys so the next generated shortcut starts from empty
                // values.
                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME, "");
                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME, "");
                sharedPref.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON, "");
            }

            // The toast and the activity launch happen on every API level, even when the
            // preference move was skipped.
            Toast.makeText(context, "Shortcut added", Toast.LENGTH_SHORT).show();

            Intent activityIntent = new Intent(getApplicationContext(), SucceedActivity.class);
            // Passes the broadcast's extras on to SucceedActivity.
            if (intent.getExtras() != null)
                activityIntent.putExtras(intent.getExtras());
            // NEW_TASK is required when starting an activity from a non-activity context such as
            // this receiver.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activityIntent);

        }
    }

    /**
     * Overwrites all four pending-change fields at once, including with nulls.
     */
    public void setAddIconDetails(Bitmap icon, String pkg_name, String newAppName, boolean isFromShortCut) {
        this.pkg_name = pkg_name;
        this.icon = icon;
        this.newAppName = newAppName;
        this.isFromShortCut = isFromShortCut;
    }

    /**
     * Returns false when the argument is true, below API 26, or on any flagged skin. On other
     * devices it returns the inverse of need_custom_xml_icon_generate. It returns true if the
     * instance is not set yet. Example: API 30, no skin flag and need_custom false gives true.
     */
    public static boolean needToShowTag(boolean is_disable_spoofing_for_old_version) {
        if (is_disable_spoofing_for_old_version)
            return false;
        if (getApplication() != null) {
            SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(getApplication());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || is_miui || is_emui || is_oppo || is_vivo) {
                // Un-Whitelisted devices
                return false;
            } else
                return !prefs.need_custom_xml_icon_generate() ;
        }
        return true;
    }
}
