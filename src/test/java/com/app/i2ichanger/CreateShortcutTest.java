/*
 * Robolectric tests for the launcher shortcut flow. The launcher's create-shortcut intent opens
 * WidgetAppListActivity, which starts the app list for result with code 1111. The list then starts
 * the editor for result with code 1000. Each result is handed back by hand with receiveResult
 * until the picker returns a name, icon and launch intent to the launcher. setUp runs the first
 * hop against a stub backend, which tearDown stops.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import backend.Backend;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutTest {
    private Application app;
    private Backend backend;
    private WidgetAppListActivity picker;
    private ShadowActivity.IntentForResult listRequest;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        backend = new Backend(0, new File("stubs/backend"));
        Device.useBackend(app, backend.getBaseUrl());
        // the launcher's "add shortcut" list resolves to the picker screen
        Intent launcher = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // Asserts that the manifest routes ACTION_CREATE_SHORTCUT, restricted to this package, to
        // the picker.
        assertEquals(WidgetAppListActivity.class.getName(),
                app.getPackageManager().queryIntentActivities(launcher.setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        picker = Robolectric.buildActivity(WidgetAppListActivity.class, launcher).setup().get();
        // The picker starts the list by itself within 5 s; the captured request is what the tests
        // feed into AppListActivity.
        assertTrue(Device.waitFor(() -> shadowOf(picker).peekNextStartedActivityForResult() != null, 5000));
        listRequest = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(1111, listRequest.requestCode);
        assertTrue(listRequest.intent.getBooleanExtra("isFromShortCut", false));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void launcherGetsNamedIconAndShortcutIntent() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, listRequest.intent).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        assertTrue(Device.waitFor(() -> grid.getChildCount() == 5, 10000));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Taps the cell labelled Maps wherever the sort puts it.
            if ("Maps".equals(((TextView) cell.findViewById(R.id.tvAppName)).getText().toString()))
                cell.performClick();
        }
        ShadowActivity.IntentForResult editorRequest = shadowOf(list).getNextStartedActivityForResult();
        // Request code 1000 is also the code editorResultWithoutExtrasReturnsTheHeldIcon passes to
        // onActivityResult directly.
        assertEquals(1000, editorRequest.requestCode);
        IconDetailActivity editor = Robolectric.buildActivity(IconDetailActivity.class, editorRequest.intent).setup().get();
        // In this flow the remove-tag option stays hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.llRemoveTag).getVisibility());
        LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
        // Swatches load asynchronously; more than one child means the colour row is filled.
        assertTrue(Device.waitFor(() -> swatches.getChildCount() > 1, 10000));
        editor.findViewById(R.id.btn_ok).performClick();
        Device.waitFor(editor::isFinishing, 2000);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Robolectric does not route results between activities, so each hop is replayed with
        // receiveResult. The list finishes once it gets the editor's result.
        shadowOf(list).receiveResult(editorRequest.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(picker).receiveResult(listRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Maps", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The returned icon is scaled to the platform's app icon size dimension.
        int size = (int) app.getResources().getDimension(android.R.dimen.app_icon_size);
        assertEquals(size, ((Bitmap) result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut launches WidgetRedirectActivity with the chosen package in pkg_name, not
        // the app itself.
        assertEquals(WidgetRedirectActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("com.example.maps", shortcut.getStringExtra("pkg_name"));
        // After answering the launcher, the success screen is started as well.
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));
        assertEquals(SucceedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the picker signed in on the backend meanwhile
        assertTrue(Device.waitFor(() -> !SharedPreferenceSettings.getInstance(app).getFromSharedPreference("u_id").isEmpty(), 5000));
    }

    @Test
    public void appOpenAdThatDoesNotFillLetsTheFlowGoOn() {
        // The process lifecycle owner is initialised by hand, as a normal app start would do
        // through its content provider.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        // The installer name and the two admob_open_ads keys switch the open ad on. Its unit
        // cannot fill, yet the picker must still start the list.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        prefs.setInSharedPreference("admob_open_ads_enable", "1");
        prefs.setInSharedPreference("admob_open_ads_id", "open-ad-unit");
        WidgetAppListActivity withAd = Robolectric.buildActivity(WidgetAppListActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertNotNull(shadowOf(withAd).getNextStartedActivityForResult());
    }

    @Test
    public void editorResultWithoutExtrasReturnsTheHeldIcon() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, listRequest.intent).setup().get();
        ((IconChangerApplication) app).icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Called directly with code 1000 and an empty intent; the list must finish with RESULT_OK
        // and an icon extra.
        list.onActivityResult(1000, Activity.RESULT_OK, new Intent());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertNotNull(shadowOf(list).getResultIntent().getParcelableExtra("icon"));
    }

    @Test
    public void backFromListAnswersWithoutResultAndPickerIgnoresBack() {
        // Back on the picker is ignored, so it stays open while the list is up.
        picker.onBackPressed();
        assertFalse(picker.isFinishing());

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, listRequest.intent).setup().get();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // The list's back gives no result data; passed on, it makes the picker finish with
        // RESULT_CANCELED.
        shadowOf(picker).receiveResult(listRequest.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
