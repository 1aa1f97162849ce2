/*
 * Robolectric tests for the app list screen. They cover sorting and search, and opening the icon
 * editor for a tapped app or for a package passed in the launch intent. They also cover the update
 * tag and the forced-update dialog, house ads served from a local backend over stub files, and
 * when the rating dialog appears. Each test sets preference keys first, and those values decide
 * which branch the screen takes.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.AppPkg;
import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppListActivityTest {
    private Application app;
    private SharedPreferenceSettings prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        // Fetched through the same getInstance call the screens use, so values written here are
        // what the next built screen reads.
        prefs = SharedPreferenceSettings.getInstance(app);
    }

    /**
     * Reads only the rows currently laid out as children, which is why loaded also waits for the
     * child count.
     */
    private List<String> labels(RecyclerView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvAppName)).getText().toString());
        return labels;
    }

    private boolean loaded(RecyclerView grid, int count) {
        // True once the adapter holds count items and as many rows are laid out; gives up after
        // 10000 ms.
        return Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == count && grid.getChildCount() == count, 10000);
    }

    @Test
    public void listsSortedAppsSearchesAndOpensEditor() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        assertTrue(loaded(grid, 5));
        // camera sorting before Icon Changer shows that the sort ignores letter case.
        assertEquals(List.of("camera", "Icon Changer", "Maps", "Notes", "Weather"), labels(grid));
        assertEquals(View.GONE, list.findViewById(R.id.tvPleaseWait).getVisibility());

        EditText search = list.findViewById(R.id.etAppName);
        // Upper-case MAP still matches Maps, so the filter ignores case too.
        search.setText("MAP");
        list.findViewById(R.id.ivSearch).performClick();
        assertTrue(loaded(grid, 1));
        assertEquals(List.of("Maps"), labels(grid));

        search.setText("zzz");
        // The keyboard search action filters the same way as the search icon; a query with no
        // match leaves an empty grid.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(loaded(grid, 0));

        // An empty query brings all five apps back.
        search.setText("");
        list.findViewById(R.id.ivSearch).performClick();
        assertTrue(loaded(grid, 5));
        // Child 3 of the sorted list is Notes; the editor receives its AppPkg under the pkg extra.
        grid.getChildAt(3).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(IconDetailActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("com.example.notes", ((AppPkg) editor.getSerializableExtra("pkg")).appPkg);

        // The more icon leads to the settings screen.
        list.findViewById(R.id.iv_more).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationPackageOpensItsEditorOnceLoaded() {
        // A pkg_name extra makes the list open that app's editor by itself once the apps are
        // loaded.
        Intent intent = new Intent(app, AppListActivity.class).putExtra("pkg_name", "com.example.weather");
        Robolectric.buildActivity(AppListActivity.class, intent).setup();
        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.weather", ((AppPkg) editor.getSerializableExtra("pkg")).appPkg);
        // Waiting on a condition that never holds acts as a 1500 ms pause, after which no second
        // editor start may have followed.
        Device.waitFor(() -> false, 1500);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updateCheckShowsTagForcedDialogOrNothing() {
        // A stored version_code of 21 keeps the update tag hidden, while 22 below shows it.
        prefs.setInSharedPreference("version_code", "21");
        AppListActivity same = Robolectric.buildActivity(AppListActivity.class).setup().get();
        assertEquals(View.GONE, same.findViewById(R.id.tvUpdateNow).getVisibility());

        prefs.setInSharedPreference("version_code", "22");
        // needToForceUpdate 0 chooses the tag over the dialog; tapping the tag opens
        // update_redirect_link.
        prefs.setInSharedPreference("needToForceUpdate", "0");
        prefs.setInSharedPreference("update_redirect_link", "http://127.0.0.1/update");
        ActivityController<AppListActivity> tagScreen = Robolectric.buildActivity(AppListActivity.class).setup();
        TextView tvUpdate = tagScreen.get().findViewById(R.id.tvUpdateNow);
        assertEquals(View.VISIBLE, tvUpdate.getVisibility());
        tvUpdate.performClick();
        assertEquals("http://127.0.0.1/update", shadowOf(app).getNextStartedActivity().getDataString());
        // the tag pulses until its screen is destroyed
        Device.waitFor(() -> false, 500);
        // The alpha is sampled after destruction and must not change over 1.5 s, so the pulse
        // animation stops together with its screen.
        tagScreen.pause().stop().destroy();
        float alpha = tvUpdate.getAlpha();
        Device.waitFor(() -> false, 1500);
        assertEquals(alpha, tvUpdate.getAlpha(), 0f);

        // With needToForceUpdate 1 a dialog shows at once.
        prefs.setInSharedPreference("needToForceUpdate", "1");
        ActivityController<AppListActivity> forced = Robolectric.buildActivity(AppListActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The dialog is held in a static field. Clearing it lets the resume below build and show a
        // new dialog, which must differ from the dismissed one.
        AppListActivity.alertDialog = null;
        forced.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void houseAdsFromBackendSettings() throws Exception {
        // Backend serves files from stubs/backend; the finally block stops it even when an
        // assertion fails.
        Backend backend = new Backend(0, new File("stubs/backend"));
        try {
            Device.useBackend(app, backend.getBaseUrl());
            // custom_ads names one round ad, with round ads switched on. Its image folder and
            // redirect page both sit on the stub backend.
            prefs.setInSharedPreference("custom_ads", "{\"img_path\":\"" + backend.getBaseUrl() + "static/\",\"r_ads_active\":\"1\",\"round_ads\":[{\"id\":\"1\",\"img_name\":\"round_ad.png\",\"redirect_url\":\"" + backend.getBaseUrl() + "static/house_ad.html\"}]}");
            prefs.setInSharedPreference("custom_ad_enable", "1");
            prefs.setInSharedPreference("custom_ad_video_url", backend.getBaseUrl() + "static/house_ad.png");
            AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();

            View bubble = list.findViewById(R.id.ivBubbleAds);
            // The bubble becomes visible once its ad is ready, within 5 s.
            assertTrue(Device.waitFor(() -> bubble.getVisibility() == View.VISIBLE, 5000));
            bubble.performClick();
            assertEquals(backend.getBaseUrl() + "static/house_ad.html", shadowOf(app).getNextStartedActivity().getDataString());

            // The video url is downloaded into the cache's Videos folder under its own file name,
            // and its length must equal the stub file's.
            File video = new File(app.getCacheDir(), "Videos/house_ad.png");
            assertTrue(Device.waitFor(video::exists, 10000));
            assertEquals(new File("stubs/backend/static/house_ad.png").length(), video.length());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void ratingDialogAfterThreeCountedActions() {
        ActivityController<AppListActivity> list = Robolectric.buildActivity(AppListActivity.class).setup();
        // Two increments, then a pause and resume, are enough here for RatingDialog to appear.
        IconChangerApplication.increaseRatingCounter();
        IconChangerApplication.increaseRatingCounter();
        list.pause().resume();
        Device.waitFor(() -> false, 300);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // After dismissal, further increments and a resume show no new dialog: the latest dialog
        // is still the dismissed one.
        IconChangerApplication.increaseRatingCounter();
        IconChangerApplication.increaseRatingCounter();
        IconChangerApplication.increaseRatingCounter();
        list.pause().resume();
        Device.waitFor(() -> false, 300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
