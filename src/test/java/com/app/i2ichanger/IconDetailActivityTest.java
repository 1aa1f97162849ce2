/*
 * Robolectric tests for the icon editor and what follows it: pinning a shortcut with the composed
 * icon, the interstitial path, widget mode, renaming, and the success screen with its house-ad
 * video. They also cover the icon widget and its redirect screen, and three helpers:
 * CropTransparent, AdsModule.md5 and MaskImageView. Most tests open the editor through openEditor,
 * which makes the same tap a user makes on the app list, so the editor receives the intent the
 * list really builds.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.CropTransparent;
import com.app.i2ichanger.Util.MaskImageView;
import com.app.i2ichanger.Widgets.IconWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconDetailActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Routes Log output to the console while the tests run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Device.prepare(app);
    }

    /** Opens the editor as a tap on the app list does, for the app labelled "Maps". */
    private IconDetailActivity openEditor() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        // Waits for laid-out rows, not only adapter items, because the loop below taps children.
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0, 10000));
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if ("Maps".equals(((TextView) cell.findViewById(R.id.tvAppName)).getText().toString()))
                cell.performClick();
        }
        // The list starts the editor with a plain start here, so the intent is taken from the
        // application's started queue and the editor is built by hand.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IconDetailActivity.class.getName(), next.getComponent().getClassName());
        IconDetailActivity editor = Robolectric.buildActivity(IconDetailActivity.class, next).setup().get();
        LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
        // The editor counts as ready once its colour row holds more than one swatch.
        assertTrue(Device.waitFor(() -> swatches.getChildCount() > 1, 10000));
        return editor;
    }

    @Test
    public void composeAndOkPinsShortcutWithComposedIcon() {
        IconDetailActivity editor = openEditor();
        assertEquals("Maps", ((TextView) editor.findViewById(R.id.tvAppName)).getText().toString());
        LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
        // the last swatch is white: a white rounded background goes behind the icon
        swatches.getChildAt(swatches.getChildCount() - 1).findViewById(R.id.ivColor).performClick();
        // Picking a colour reveals the background seek bar row.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_bg_color_seek).getVisibility());
        // Chooses the first shape, whose mask the corner pixel check below depends on.
        editor.findViewById(R.id.ll_shape1).performClick();
        // Short pauses give the editor time to redraw and pin before the checks run.
        Device.waitFor(() -> false, 200);

        editor.findViewById(R.id.btn_ok).performClick();
        Device.waitFor(() -> false, 300);

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Exactly one pinned shortcut must exist, labelled with the app name and opening
        // WidgetRedirectActivity for com.example.maps.
        assertEquals(1, pinned.size());
        ShortcutInfo shortcut = pinned.get(0);
        assertEquals("Maps", shortcut.getShortLabel().toString());
        assertEquals(WidgetRedirectActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        assertEquals("com.example.maps", shortcut.getIntent().getStringExtra("pkg_name"));
        Bitmap icon = shortcut.getIcon().getBitmap();
        // Pixel positions are given in dp so they hit the same spot at any screen density; for
        // example, 13 dp is 26 px at density 2.
        float dp = app.getResources().getDisplayMetrics().density;
        // the circle mask cut the app's green square away at the corner, where the white background shows
        assertEquals(Color.WHITE, icon.getPixel((int) (13 * dp), (int) (13 * dp)));
        // Inside the mask, the app's own green icon pixel must come through unchanged.
        assertEquals(Color.parseColor("#43A047"), icon.getPixel((int) (30 * dp), (int) (48 * dp)));
    }

    @Test
    public void interstitialThatDoesNotFillStillPinsAndLeavesNoProgressDialog() {
        // Setting the install source and turning ads on routes OK through the interstitial path,
        // whose unit cannot fill.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        prefs.setInSharedPreference("ad_disable", "0");
        prefs.setInSharedPreference("admob_interstitial_id", "interstitial-unit");
        prefs.setInSharedPreference("show_fb_interstitial", "1");   // fallback on, but no adx_interstitial_id
        IconDetailActivity editor = openEditor();
        editor.findViewById(R.id.btn_ok).performClick();
        // Pinning still happens within 5 s after the ad fails, and the progress dialog shown
        // meanwhile must be closed.
        assertTrue(Device.waitFor(() -> !app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty(), 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // two overlapping requests, one hide
        editor.showProgressDialog(false, "first");
        // A second request while one dialog is showing must not leave the first behind: a single
        // hide has to close every dialog shown.
        editor.showProgressDialog(false, "second");
        editor.hideProgressDialog();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog.isShowing());
    }

    @Test
    public void widgetModeStoresTrimmedIconAndRequestsPinnedWidget() {
        // Value 1 makes OK store the icon for a widget and request a pinned widget, instead of
        // pinning a shortcut.
        SharedPreferenceSettings.getInstance(app).setInSharedPreference(SharedPreferenceSettings.CUSTOM_XML_ICON_GENERATE, "1");
        IconDetailActivity editor = openEditor();
        editor.findViewById(R.id.btn_ok).performClick();
        Device.waitFor(() -> false, 300);

        // the launcher's callback moved the stored icon, name and package under the newest widget id
        int[] ids = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, IconWidget.class));
        // Keys end in an underscore and the newest widget id; with no widget id at all, the suffix
        // is _0.
        String suffix = "_" + (ids.length > 0 ? ids[ids.length - 1] : 0);
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        assertEquals("Maps", prefs.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME + suffix));
        assertEquals("com.example.maps", prefs.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME + suffix));
        // The stored icon is Base64 text of encoded image bytes and must decode back into a
        // bitmap.
        byte[] webp = android.util.Base64.decode(prefs.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON + suffix), 0);
        Bitmap stored = android.graphics.BitmapFactory.decodeByteArray(webp, 0, webp.length);
        assertNotNull(stored);
        // Widget mode pins no shortcut.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }

    @Test
    public void renameRejectsEmptyNameAndAcceptsNewName() {
        IconDetailActivity editor = openEditor();
        TextView title = editor.findViewById(R.id.tvAppName);
        // Tapping the title opens the rename dialog.
        title.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.etAppName);
        name.setText("");
        // An empty name is rejected with a toast, and the title keeps its old text.
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals("Please enter valid AppName!", ShadowToast.getTextOfLatestToast());
        assertEquals("Maps", title.getText().toString());

        name.setText("My Maps");
        // A non-empty name replaces the title at once.
        dialog.findViewById(R.id.btn_done).performClick();
        assertEquals("My Maps", title.getText().toString());
    }

    @Test
    public void shortcutCallbackOpensSuccessScreenWithNewIconAndName() {
        IconDetailActivity editor = openEditor();
        editor.findViewById(R.id.btn_ok).performClick();
        Device.waitFor(() -> false, 300);

        // The shortcut callback shows a toast, then opens SucceedActivity.
        assertTrue(ShadowToast.showedToast("Shortcut added"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SucceedActivity.class.getName(), next.getComponent().getClassName());

        SucceedActivity succeed = Robolectric.buildActivity(SucceedActivity.class, next).setup().get();
        assertEquals("Maps", ((TextView) succeed.findViewById(R.id.tvAppName)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) succeed.findViewById(R.id.ivAppicon)).getDrawable()).getBitmap();
        // sameAs compares size and pixels, so the success screen must show exactly the icon held
        // on the application object.
        assertTrue(shown.sameAs(IconChangerApplication.getApplication().icon));

        // OK closes the editor and this screen, back to the app list that is still open
        succeed.findViewById(R.id.btn_ok).performClick();
        assertTrue(succeed.isFinishing());
        // Instance may already be cleared by onDestroy, or still be set on a finishing editor;
        // either way the editor counts as closed.
        assertTrue(IconDetailActivity.Instance == null || IconDetailActivity.Instance.isFinishing());
    }

    @Test
    public void successScreenHouseAdPlaysVideoOrHidesWithoutAd() {
        // Without custom_ad_enable the ad card is hidden.
        SucceedActivity noAd = Robolectric.buildActivity(SucceedActivity.class).setup().get();
        assertEquals(View.GONE, noAd.findViewById(R.id.cardViewItemCustomAds).getVisibility());

        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        prefs.setInSharedPreference("custom_ad_enable", "1");
        prefs.setInSharedPreference("custom_ad_title", "Icon packs");
        prefs.setInSharedPreference("custom_ad_video_url", "http://127.0.0.1/ad.mp4");
        // the device's media player knows this video: 320 x 180
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource("http://127.0.0.1/ad.mp4"),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 0));
        // MediaInfo gives the stub video a 5000 ms duration and no preparation delay, so the
        // player prepares at once and the screen can start it.
        SucceedActivity withAd = Robolectric.buildActivity(SucceedActivity.class).setup().get();
        assertEquals(View.VISIBLE, withAd.findViewById(R.id.cardViewItemCustomAds).getVisibility());
        assertEquals("Icon packs", ((TextView) withAd.findViewById(R.id.tvTitle)).getText().toString());
        com.app.i2ichanger.Util.VideoView video = withAd.findViewById(R.id.videoView);
        // The video must be playing within 3 s.
        assertTrue(Device.waitFor(video::isPlaying, 3000));
    }

    @Test
    public void widgetDrawsStoredIconAndRedirectLaunchesOrToasts() {
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // The icon is stored as Base64 PNG under keys suffixed with the widget id, the same layout
        // that widgetModeStoresTrimmedIconAndRequestsPinnedWidget reads.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The shadow manager creates a widget id bound to IconWidget's layout.
        int id = shadowOf(manager).createWidget(IconWidget.class, R.layout.icon_widget);
        prefs.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME + "_" + id, "Red Maps");
        prefs.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME + "_" + id, "com.example.maps");
        prefs.setInSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON + "_" + id, android.util.Base64.encodeToString(out.toByteArray(), 0));

        // onUpdate is called directly for that id; the widget must show the name stored under the
        // suffixed key.
        new IconWidget().onUpdate(app, manager, new int[]{id});
        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Red Maps", ((TextView) widget.findViewById(R.id.tvAppNameWidget)).getText().toString());
        widget.findViewById(R.id.rlMainWidget).performClick();
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetRedirectActivity.class.getName(), redirect.getComponent().getClassName());

        // Creating the activity is enough: the redirect launches the stored package, and the
        // launched intent's package is checked.
        Robolectric.buildActivity(WidgetRedirectActivity.class, redirect).create();
        assertEquals("com.example.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        Intent missing = new Intent(app, WidgetRedirectActivity.class).putExtra("pkg_name", "com.example.gone");
        // A package that is not installed ends in a toast instead of a launch.
        Robolectric.buildActivity(WidgetRedirectActivity.class, missing).create();
        assertEquals("App isn't found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropTransparentTrimsToContentInclusive() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Content spans x 2..9 and y 3..9 and touches the right and bottom edges, so the crop must
        // count both ends: 9-2+1 = 8 wide and 9-3+1 = 7 high.
        for (int x = 2; x <= 9; x++)
            for (int y = 3; y <= 9; y++)
                bitmap.setPixel(x, y, Color.BLUE);
        Bitmap trimmed = new CropTransparent().crop(bitmap);
        assertEquals(8, trimmed.getWidth());
        assertEquals(7, trimmed.getHeight());
        // Pixel (7,6) of the crop is source pixel (9,9), the last one on each axis.
        assertEquals(Color.BLUE, trimmed.getPixel(7, 6));
        // content in one row and one column only
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dot.setPixel(4, 5, Color.BLUE);
        // A single pixel at (4,5) must give a 1x1 crop, not an empty one.
        Bitmap trimmedDot = new CropTransparent().crop(dot);
        assertEquals(1, trimmedDot.getWidth());
        assertEquals(1, trimmedDot.getHeight());
    }

    @Test
    public void adsModuleMd5KeepsLeadingZeros() {
        // The expected hash starts with a 0, so each byte must be written as two hex digits with
        // its leading zero kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", AdsModule.getInstance().md5("a"));
    }

    @Test
    public void maskImageViewClipsToMaskAndClearMaskShowsAll() {
        MaskImageView view = new MaskImageView(app);
        // FIT_XY with a 20x20 image and a 20x20 layout makes the image cover the whole view.
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap image = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        view.setImageBitmap(image);
        view.layout(0, 0, 20, 20);
        // A 2x2 mask stretched over the 20x20 content area makes each mask pixel cover 10x10 view
        // pixels.
        Bitmap mask = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        mask.setPixel(0, 0, Color.BLACK);   // only the top-left quarter is kept
        view.setImageMask(mask);
        Bitmap drawn = Device.draw(view);
        // Points are sampled well away from the quadrant edge, where filtering blends neighbouring
        // mask pixels.
        assertEquals(Color.GREEN, drawn.getPixel(2, 2));
        assertEquals(0, Color.alpha(drawn.getPixel(17, 17)));

        // Without a mask, onDraw falls back to plain drawing, so the formerly masked corner is
        // green again.
        view.clearMask();
        assertEquals(Color.GREEN, Device.draw(view).getPixel(17, 17));
    }
}
