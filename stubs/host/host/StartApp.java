/*
 * The start: the host's part and no more. Starts the backend stand-in on a free loopback port,
 * points the app's domain_name setting at it, installs example apps on the simulated device and
 * launches the app from its launcher activity under Robolectric, as a user would; it prints what
 * each screen shows and saves a screenshot of each under target/screens/.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.AboutUsActivity;
import com.app.i2ichanger.AppListActivity;
import com.app.i2ichanger.IconDetailActivity;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.R;
import com.app.i2ichanger.RemoveWatermarkActivity;
import com.app.i2ichanger.SettingActivity;
import com.app.i2ichanger.Shape_Demo_Activity;
import com.app.i2ichanger.SplashActivity;
import com.app.i2ichanger.SucceedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = new Backend(0, new File("stubs/backend"));
        System.out.println("Backend stand-in on " + backend.getBaseUrl());
        try {
            Device.prepare(app);
            Device.useBackend(app, backend.getBaseUrl());

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Device.waitFor(() -> false, 900);
            show(splash, "splash", "title: " + ((TextView) splash.findViewById(R.id.hTextView)).getText());
            Intent next = started(app);
            SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
            System.out.println("signed in: u_id=" + prefs.getFromSharedPreference("u_id")
                    + ", version_code=" + prefs.getFromSharedPreference("version_code")
                    + ", ad_disable=" + prefs.getFromSharedPreference("ad_disable"));

            AppListActivity list = Robolectric.buildActivity(AppListActivity.class, next).setup().get();
            RecyclerView grid = list.findViewById(R.id.rvApplist);
            Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0, 10000);
            Device.waitFor(() -> false, 1000);
            StringBuilder apps = new StringBuilder();
            View maps = null;
            for (int i = 0; i < grid.getChildCount(); i++) {
                String label = ((TextView) grid.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString();
                apps.append(i == 0 ? "" : ", ").append(label);
                if (label.equals("Maps")) maps = grid.getChildAt(i);
            }
            show(list, "app_list", "apps: " + apps);

            maps.performClick();
            IconDetailActivity editor = Robolectric.buildActivity(IconDetailActivity.class, started(app)).setup().get();
            LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
            Device.waitFor(() -> swatches.getChildCount() > 1, 10000);
            Device.waitFor(() -> false, 3000);
            swatches.getChildAt(swatches.getChildCount() - 1).findViewById(R.id.ivColor).performClick();
            editor.findViewById(R.id.ll_shape1).performClick();
            Device.waitFor(() -> false, 500);
            show(editor, "icon_editor", "editing: " + ((TextView) editor.findViewById(R.id.tvAppName)).getText()
                    + ", " + swatches.getChildCount() + " colour swatches, circle mask");

            editor.findViewById(R.id.llRemoveTag).performClick();
            RemoveWatermarkActivity tag = Robolectric.buildActivity(RemoveWatermarkActivity.class, started(app)).setup().get();
            show(tag, "remove_watermark", "tag explained, preview button");

            editor.findViewById(R.id.btn_ok).performClick();
            Device.waitFor(() -> false, 500);
            SucceedActivity succeed = Robolectric.buildActivity(SucceedActivity.class, started(app)).setup().get();
            Device.waitFor(() -> false, 1000);
            show(succeed, "success", "new icon: " + ((TextView) succeed.findViewById(R.id.tvAppName)).getText());

            list.findViewById(R.id.iv_more).performClick();
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started(app)).setup().get();
            show(settings, "settings", "new-app alert on: " + ((android.widget.Switch) settings.findViewById(R.id.swAppAlert)).isChecked());
            settings.findViewById(R.id.llAboutUs).performClick();
            AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, started(app)).setup().get();
            show(about, "about", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

            Shape_Demo_Activity demo = Robolectric.buildActivity(Shape_Demo_Activity.class).setup().get();
            demo.findViewById(R.id.btn_shape).performClick();
            show(demo, "shape_demo", "star mask over the picture");
        } finally {
            backend.stop();
        }
    }

    /** The activity the app started last, skipping services. */
    private static Intent started(Application app) {
        Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void show(Activity activity, String name, String what) throws Exception {
        Device.waitFor(() -> activity.getWindow().getDecorView().getWidth() > 0, 1000);
        File shot = Device.screenshot(activity, name);
        System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + what + " [" + shot + "]");
    }
}
