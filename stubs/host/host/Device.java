/*
 * Stand-in for the host device (the phone and its launcher) under Robolectric: installs example
 * apps on the simulated device, points the app's domain_name setting at the backend stand-in,
 * runs the main looper until a condition holds and saves screenshots.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Device {
    public static final String[][] EXAMPLE_APPS = {
            {"com.example.weather", "Weather"},
            {"com.example.maps", "Maps"},
            {"com.example.camera", "camera"},
            {"com.example.notes", "Notes"}};

    /** A new device: a fresh app process, a device id and the example apps installed. */
    public static void prepare(Context context) {
        newProcess();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0f3c9b7d2e41");
        for (String[] app : EXAMPLE_APPS)
            installApp(context, app[0], app[1], true);
    }

    /** Installs a package; with a launcher activity it shows in launchers and has a launch intent. */
    public static void installApp(Context context, String pkg, String label, boolean launchable) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Points the app at the backend stand-in, as the stored domain_name setting. */
    public static void useBackend(Context context, String baseUrl) {
        SharedPreferenceSettings.getInstance(context).setInSharedPreference(SharedPreferenceSettings.DOMAIN_NAME, baseUrl);
    }

    /** A fresh process for the next launch: the app's static singletons are dropped. */
    public static void newProcess() {
        SharedPreferenceSettings.sharedPref = null;
    }

    /** Runs the main looper (advancing its clock) until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
