/*
 * Stand-in for the host device (the phone and its launcher) under Robolectric: installs example
 * apps on the simulated device, points the app's domain_name setting at the backend stand-in,
 * runs the main looper until a condition holds and saves screenshots.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.FileProvider;

import com.app.i2ichanger.AboutUsActivity;
import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.RewardedAdsModule;
import com.app.i2ichanger.ApiCommunications.ApiManager;
import com.app.i2ichanger.AppListActivity;
import com.app.i2ichanger.FragmentIconPacks;
import com.app.i2ichanger.IconDetailActivity;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.RemoveWatermarkActivity;
import com.app.i2ichanger.Services.AppWatcherService;
import com.app.i2ichanger.SettingActivity;
import com.app.i2ichanger.SucceedActivity;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class Device {
    public static final String[][] EXAMPLE_APPS = {
            {"com.example.weather", "Weather", "#FB8C00"},
            {"com.example.maps", "Maps", "#43A047"},
            {"com.example.camera", "camera", "#5E35B1"},
            {"com.example.notes", "Notes", "#FDD835"}};

    /** A new device: a fresh app process, a device id and the example apps installed. */
    public static void prepare(Context context) {
        newProcess();
        // frames come with the clock, as on a screen, so endless animations let the looper idle
        ShadowChoreographer.setPaused(true);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0f3c9b7d2e41");
        // the launcher pins widgets, as phone launchers do
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true);
        for (String[] app : EXAMPLE_APPS)
            installApp(context, app[0], app[1], Color.parseColor(app[2]), true);
        // the camera app takes pictures for others
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.CaptureActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        try {
            IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Installs a package whose icon is a square of the given colour with a white dot; with a
     * launcher activity it shows in launchers and has a launch intent.
     */
    public static void installApp(Context context, String pkg, String label, int color, boolean launchable) {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(color);
        Paint white = new Paint(Paint.ANTI_ALIAS_FLAG);
        white.setColor(Color.WHITE);
        new Canvas(icon).drawCircle(48, 48, 20, white);
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(context.getPackageManager()).installPackage(pi);
        shadowOf(context.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(context.getResources(), icon));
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

    /** A fresh process for the next launch: the app's static state is dropped. */
    public static void newProcess() {
        clear(SharedPreferenceSettings.class, "sharedPref");
        clear(AppListActivity.class, "Instance", "alertDialog", "isForce", "desc", "link");
        clear(IconDetailActivity.class, "Instance");
        clear(SucceedActivity.class, "Instance");
        clear(SettingActivity.class, "Instance");
        clear(AboutUsActivity.class, "Instance");
        clear(RemoveWatermarkActivity.class, "Instance");
        clear(FragmentIconPacks.class, "fragmentIconPacks");
        clear(ApiManager.class, "apiManager");
        clear(AdsModule.class, "ads", "click_count", "last_time_to_view");
        clear(RewardedAdsModule.class, "ads");
        clear(AppWatcherService.class, "instance");
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(Class<?> owner, String... fields) {
        try {
            for (String name : fields) {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                Class<?> type = field.getType();
                field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** What the view shows, drawn into a bitmap of its size. */
    public static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
