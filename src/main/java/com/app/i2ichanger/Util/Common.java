/*
 * Collects static helpers shared by the app's screens and services. They cover text checks, screen
 * inset sizes, connectivity, device and signing identifiers, hashing, toasts, the rating dialog,
 * starting and stopping the app-watching service, closing open screens, and cache and asset file
 * access. Most methods catch their own exceptions and return a fallback such as false, null, an
 * empty string or 0. Several read values through the SharedPreferenceSettings singleton, so nav
 * bar height, service start and the API domain depend on what other code stored there first.
 */
package com.app.i2ichanger.Util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.AboutUsActivity;
import com.app.i2ichanger.AppListActivity;
import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.IconDetailActivity;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.R;
import com.app.i2ichanger.RemoveWatermarkActivity;
import com.app.i2ichanger.Services.AppWatcherService;
import com.app.i2ichanger.SettingActivity;
import com.app.i2ichanger.SucceedActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Common {

    /**
     * A leading dot marks the folder as hidden on Unix-style file systems; createBaseDirectory
     * creates it when the app cache directory cannot be read.
     */
    public static String NEW_FOLDER_NAME = ".X-IconEditor";

    /**
     * Any failure is ignored, including getCurrentFocus returning null when no view has focus.
     */
    public static void hideKeyBoard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }


    /**
     * Capitalizes the first letter of each run of ASCII letters and lowercases the rest; any
     * non-letter ends a word and is kept. Example: "hELLO wORLD-abc" becomes "Hello World-Abc",
     * and "a1b" becomes "A1B". Null or empty input gives "".
     */
    public static String capitalizeSentence(String s) {
        try {
            if (TextUtils.isEmpty(s)) {
                return "";
            }
            Pattern p = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(s);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // Groups hold only letters, so the replacement never contains the "$" or "\"
                // characters that appendReplacement treats specially.
                m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2).toLowerCase());
            }
            return m.appendTail(sb).toString();
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * getIdentifier returns 0 when no such platform dimen exists, and the height is then reported
     * as 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    /**
     * A stored flag string counts as on unless it is null, empty, "0" or "false" in any letter
     * case. So "1", "true" and "2" all return true.
     */
    public static boolean isStringValueEnable(String value) {

        if (TextUtils.isEmpty(value))
            return false;

        if (value.equals("0"))
            return false;

        if (value.toLowerCase().equals("false"))
            return false;

        return true;
    }

    /**
     * Returns true when the recorded installer of this app is the package "com.android.vending".
     * useAdxOnly returns false, so only the installer check decides. A null installer, or an
     * exception during lookup, gives false.
     */
    public static boolean isInstallFromPlayStore1(Context mContext) {
        if (Common.useAdxOnly(mContext))
            return true;

        boolean isMy = false;
        String packageName = "com.android.vending";
        try {
            String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
            isMy = packageName.equals(installer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isMy;
    }

    public static boolean useAdxOnly(Context mContext) {

        return false;

    }

    /**
     * Uses the stored flag, not hasSystemNavBar, so the height is 0 whenever that flag is not set.
     */
    public static int getNavigationBarHeight(Context context) {

        if (!hasNavBar(context))
            return 0;

        int navBarHeight = 0;
        // If the flag is set but the platform dimen is missing, the result is still 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return navBarHeight;
    }

    /**
     * Reads the saved "HasNavigationbar" preference, which defaults to whatever
     * SharedPreferenceSettings returns for a missing key; it is not a live check.
     */
    public static boolean hasNavBar(Context context) {
        return SharedPreferenceSettings.getInstance(context).getFromSharedPreferenceBoolean("HasNavigationbar");
    }

    /**
     * Prefers the framework bool config_showNavigationBar. When that resource is absent, it
     * assumes a software bar exactly when the device has neither a permanent menu key nor a
     * hardware back key.
     */
    public static boolean hasSystemNavBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return resources.getBoolean(id);
        } else { // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            return !hasMenuKey && !hasBackKey;
        }
    }

    /**
     * Window.setNavigationBarColor exists only from API 21, hence the version check; older devices
     * keep their default bar color.
     */
    public static void changeNavigationBarColor(final AppCompatActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    public static void updateWindow(final AppCompatActivity activity) {
    }

    /**
     * requestFeature must run before the activity sets its content, or the window throws, so call
     * this early in onCreate.
     */
    public static void setOverlayAction(Activity activity) {
        if (activity.getWindow() != null)
            activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }


    /**
     * First asks the application's network checker, and any exception there is skipped. Otherwise
     * it needs the active NetworkInfo to be both connected and available. If the
     * ConnectivityManager lookup itself throws, the method returns true.
     */
    public static boolean isNetworkAvailable(Context context) {

        boolean isNetworkAvailable = false;
        try {
            if (IconChangerApplication.getApplication().getNetworkChecker().isNetworkAvailable())
                isNetworkAvailable = true;
        } catch (Exception e) {}

        if (isNetworkAvailable)
            return true;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected() && netInfo.isAvailable()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }


    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads hidden SystemProperties by reflection. It tries gsm.sn1, ril.serialnumber, ro.serialno
     * and sys.serialnumber in that order, stops at the first non-empty value, and then falls back
     * to Build.SERIAL. Any exception, including a null value reaching equals, leaves "", and a
     * null result is turned into "", so callers always get a non-null string.
     */
    @SuppressLint("PrivateApi")
    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String sret = (String) get.invoke(c, "gsm.sn1");
            if (sret.equals("")) {
                sret = (String) get.invoke(c, "ril.serialnumber");
            }

            if (sret.equals("")) {
                sret = (String) get.invoke(c, "ro.serialno");
            }

            if (sret.equals("")) {
                sret = (String) get.invoke(c, "sys.serialnumber");
            }

            if (sret.equals("")) {
                sret = Build.SERIAL;
            }

            if (!isEmpty(sret)) {
                // Example: if ro.serialno reads "unknown" and Build.SERIAL is "ABC123", the result
                // is "ABC123"; if Build.SERIAL is empty, "unknown" is kept.
                if (sret.toLowerCase().contains("unknown"))
                    if (!isEmpty(Build.SERIAL))
                        sret = Build.SERIAL;
            }

            serialNumber = sret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isEmpty(serialNumber))
            serialNumber = "";
        Log.i("Serial Number", "Serial Number:" + serialNumber);
        return serialNumber;
    }

    /**
     * Hashes only the first signing certificate, using SHA-1 ("SHA"). The 20-byte digest becomes
     * 28 Base64 characters. Base64.DEFAULT appends a newline, hence trim().
     * Returns null on any failure or when there are no signatures.
     */
    public static String getHashKey(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return new String(Base64.encode(md.digest(), Base64.DEFAULT)).trim();
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return null;
    }

    /**
     * Returns the MD5 of the string's bytes, in the platform default charset, as 32 lowercase hex
     * digits. Each byte is masked to 0..255 and left-padded, so 0x0A becomes "0a", not "a".
     * Returns "" only when MD5 is unavailable; a null argument throws NullPointerException, which
     * is not caught.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * A null context does nothing. Any Exception or Error from showing the toast is swallowed,
     * such as a call from a thread without a Looper. isShort selects LENGTH_SHORT, otherwise
     * LENGTH_LONG.
     */
    public static void displayToastMessageShort(Context mContext, String message, boolean isShort) {

        if (mContext == null)
            return;

        try {
            Toast.makeText(mContext, message, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
        } catch (Exception | Error ignore) {
        }
    }

    /**
     * Builds and shows the rating dialog with session(1) and threshold(4), the app icon, and a
     * store link built from this app's package name. Submitted feedback is only logged. Any
     * failure while building or showing the dialog is caught and printed.
     */
    public static void rateUs(Context mContext) {
        try {
            RatingDialog ratingDialog = new RatingDialog.Builder(mContext)
                    .icon(mContext.getResources().getDrawable(R.mipmap.ic_launcher_round_))
                    .session(1)
                    .threshold(4)
                    .positiveButtonTextColor(R.color.black)
                    .ratingBarColor(R.color.color_main)
                    .playstoreUrl("https://play.google.com/store/apps/details?id=" + mContext.getPackageName())
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                            Log.i("MainBotttomAct", "Feedback:" + feedback);
                        }
                    }).build();
            ratingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts AppWatcherService only when the preferences say it is needed, tagging the intent with
     * isFromBroadcast "1". From Android 8, startForegroundService is required for starts from the
     * background, and the service must then call startForeground promptly.
     */
    public static void startWatcherService(Context mContext) {
        try {
            if (SharedPreferenceSettings.getInstance(mContext).needToStartService()) {
                Intent serviceIntent = new Intent(mContext, AppWatcherService.class);
                serviceIntent.putExtra("isFromBroadcast", "1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(serviceIntent);
                } else {
                    mContext.startService(serviceIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First stops the live instance through its static reference. Then, if the preferences no
     * longer ask for the service, it also calls stopService by intent, which stops a started
     * service even when getInstance returns null.
     */
    public static void stopWatcherService(Context mContext) {
        try {
            if (AppWatcherService.getInstance() != null) {
                AppWatcherService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!SharedPreferenceSettings.getInstance(mContext).needToStartService()) {
            Intent serviceIntent = new Intent(mContext, AppWatcherService.class);
            mContext.stopService(serviceIntent);
        }
    }

    /**
     * Finishes each tracked screen whose static Instance is set and not already finishing, in this
     * order: AppList, IconDetail, AboutUs, RemoveWatermark, Succeed, Setting. When
     * isForceEventSend is true, one event naming the page is sent for each screen finished here;
     * screens already finishing send nothing.
     */
    public static void finishAllActivities(boolean isForceEventSend) {
        if (AppListActivity.Instance != null) {
            if (!AppListActivity.Instance.isFinishing()) {
                AppListActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "AppList");
            }
        }

        if (IconDetailActivity.Instance != null) {
            if (!IconDetailActivity.Instance.isFinishing()) {
                IconDetailActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "DetailPage");
            }
        }

        if (AboutUsActivity.Instance != null) {
            if (!AboutUsActivity.Instance.isFinishing()) {
                AboutUsActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "AboutUs");
            }
        }

        if (RemoveWatermarkActivity.Instance != null) {
            if (!RemoveWatermarkActivity.Instance.isFinishing()) {
                RemoveWatermarkActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "RemoveWaterMarkPage");
            }
        }

        if (SucceedActivity.Instance != null) {
            if (!SucceedActivity.Instance.isFinishing()) {
                SucceedActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "SucceedPage");
            }
        }

        if (SettingActivity.Instance != null) {
            if (!SettingActivity.Instance.isFinishing()) {
                SettingActivity.Instance.finish();
                if (isForceEventSend)
                    EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_OPEN_ACTIVITY, "SettingPage");
            }
        }
    }

    public static boolean isProUser(Context mContext) {

        return false;
    }


    /**
     * Returns the text after the last "/", so "a/b/icon.png" gives "icon.png". With no slash,
     * lastIndexOf is -1 and the whole string comes back. A null url throws inside the try, and
     * null is returned.
     */
    public static String getFileNameFromURL(String url) {
        try {
            return url.substring(url.lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }


    /**
     * Makes sure a "Videos" folder exists in the internal cache directory and returns its absolute
     * path. The path is returned even when mkdirs fails, which is only logged.
     */
    public static String createBaseDirectoryCacheNew() {

        File file = new File(getInternalCacheDir(), "Videos");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("getReceiveFilePath :: ", "Problem creating Image folder");
            }
        }
        Logger.e("file.getAbsolutePath()", file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Uses the application's cache directory. If getting the application or its cache directory
     * throws, it falls back to the hidden external folder from createBaseDirectory.
     */
    public static String getInternalCacheDir() {
        String cacheDir;
        try {
            cacheDir = IconChangerApplication.getApplication().getCacheDir().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            cacheDir = createBaseDirectory();
        }
        return cacheDir;
    }

    /**
     * Creates NEW_FOLDER_NAME at the external storage root if it is absent. The path is returned
     * whether or not creation worked, so callers must handle a missing folder.
     */
    public static String createBaseDirectory() {
        File file = new File(Environment.getExternalStorageDirectory(), NEW_FOLDER_NAME);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("getReceiveFilePath :: ", "Problem creating Image folder");
            }
        }
        Logger.e("file.getAbsolutePath()", file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Logs a click event, then opens the uri in a pinned app. Links containing "play.google.com"
     * go to com.android.vending when installed, else com.android.chrome; other links go to
     * com.android.chrome when installed. If that launch throws, for example because no activity
     * matches, it retries once with an unpinned VIEW intent and ignores a second failure.
     */
    public static void redirectToCustomAds(Context mContext, String uri) {
        EventManager.sendEvent("CustomAds", "CustomAds", "Clicks");
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            if (uri.contains("play.google.com")) {
                if (isAppInstalled("com.android.vending", mContext)) {
                    intent.setPackage("com.android.vending");
                } else if (isAppInstalled("com.android.chrome", mContext))
                    intent.setPackage("com.android.chrome");
            } else {
                if (isAppInstalled("com.android.chrome", mContext))
                    intent.setPackage("com.android.chrome");
            }

            mContext.startActivity(intent);
        } catch (Exception e) {
            try {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Treats uri as a package name. Returns true when PackageManager returns info for it; any
     * Exception or Error, including NameNotFoundException, gives false.
     */
    public static boolean isAppInstalled(String uri, Context mContext) {
        try {
            mContext.getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception | Error ignore) {
        }
        return false;
    }

    /**
     * Returns the stored "domain_name" preference, or BASE_URL when that value is null or empty.
     */
    public static String getDomainName(Context mContext) {
        String base_url = SharedPreferenceSettings.getInstance(mContext).getFromSharedPreference("domain_name");
        if (Common.isEmpty(base_url))
            base_url = ApplicationConstant.BASE_URL;
        return base_url;
    }


    /**
     * Runs getprop as a child process and returns the first line of its output. It returns null on
     * any failure or when there is no output; both readers are closed in finally.
     */
    public static String getSystemProperty(String property) {
        BufferedReader reader = null;
        InputStreamReader is = null;
        try {
            java.lang.Process p = Runtime.getRuntime().exec(new String[]{
                    "/system/bin/getprop", property});
            is = new InputStreamReader(p.getInputStream());
            reader = new BufferedReader(is);
            return reader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            Common.closeQuietly(is);
            Common.closeQuietly(reader);
        }
    }

    /**
     * Closes a possibly null Closeable and ignores any error, for use in finally blocks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignore) {}
    }


    /**
     * Reads a text asset line by line and joins the lines with no separator, so line breaks are
     * dropped. Any Exception or Error stops reading, and whatever was read so far is returned,
     * possibly "".
     */
    public static String ReadFromfile(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        InputStreamReader inputreader = null;
        try {
            in = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            inputreader = new InputStreamReader(in);
            reader = new BufferedReader(inputreader);
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } catch (Error e1) {
            e1.getMessage();
        } finally {
            try {
                if (inputreader != null)
                    inputreader.close();
                if (in != null)
                    in.close();
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return builder.toString();
    }

}
