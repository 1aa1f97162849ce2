/*
 * Robolectric tests of the icon editor's four sources for a new top icon: packs served by a stub
 * backend, installed apps, a gallery pick and a camera shot. Every test reaches the editor the
 * same way, through the app list, and then drives one source by clicking views and handing
 * activity results back by hand. A fresh backend is started before each test and stopped after it.
 * Gallery and camera tests first register content providers and grant permissions, because the
 * editor reads the picked or captured file through them.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import host.Device;

/**
 * Native graphics mode makes the pixels read from bitmaps real drawing results, so the colour
 * checks depend on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class IconSourcesTest {
    private Application app;
    /**
     * Built from the stub files for each test and stopped in tearDown, so no server outlives its
     * test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Order matters: the device is prepared before the backend starts, and the app is pointed
        // at the backend's URL only once it exists.
        Device.prepare(app);
        backend = new Backend(0, new File("stubs/backend"));
        Device.useBackend(app, backend.getBaseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Opens the app list, waits for at least three rows, and clicks the third. It then builds the
     * editor from the intent that click started. It returns only after the colour swatches (more
     * than one) and all three pager pages exist, so callers can look pages up at once.
     */
    private IconDetailActivity openEditor() {
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        assertTrue(Device.waitFor(() -> grid.getChildCount() > 2, 10000));
        grid.getChildAt(2).performClick();
        IconDetailActivity editor = Robolectric.buildActivity(IconDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
        assertTrue(Device.waitFor(() -> swatches.getChildCount() > 1, 10000));
        ViewPager pager = editor.findViewById(R.id.view_pager);
        assertTrue(Device.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() == 3, 5000));
        return editor;
    }

    private static Bitmap topIcon(IconDetailActivity editor) {
        // Throws ClassCastException if the top image is not a BitmapDrawable, which fails the
        // calling test.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivAppicon)).getDrawable()).getBitmap();
    }

    /** The grid of the pager's page that holds the view with the given id. */
    private static RecyclerView grid(IconDetailActivity editor, int pageViewId) {
        // Pages are told apart by a view only one of them holds: R.id.tabs marks the pack page and
        // R.id.rlLock the installed-app page. Each page keeps its own rvInstall grid.
        ViewPager pager = editor.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(pageViewId) != null)
                return child.findViewById(R.id.rvInstall);
        }
        throw new AssertionError("no such page");
    }

    @Test
    public void packIconFromBackendGoesOnTop() {
        IconDetailActivity editor = openEditor();
        TabLayout tabs = editor.findViewById(R.id.tabs);
        // The stub pack list gives two packs, one tab each, in the order checked below.
        assertTrue(Device.waitFor(() -> tabs.getTabCount() == 2, 10000));
        assertEquals("Basic", tabs.getTabAt(0).getText().toString());
        assertEquals("Bright", tabs.getTabAt(1).getText().toString());
        RecyclerView icons = grid(editor, R.id.tabs);
        // The same grid is reused across tabs: Basic fills it with three icons, and selecting
        // Bright refills it with two.
        assertTrue(Device.waitFor(() -> icons.getChildCount() == 3, 5000));
        tabs.getTabAt(1).select();
        assertTrue(Device.waitFor(() -> icons.getChildCount() == 2, 5000));

        icons.getChildAt(0).findViewById(R.id.ivAppicon).performClick();
        // The selected path is the backend base URL plus the pack folder and file, so it proves
        // the first Bright icon was taken.
        assertEquals(backend.getBaseUrl() + "packs/02_Bright/1_circle.png", editor.getSelectedPackPath());
        // The icon is downloaded, so the test polls until the top icon's pixel at (32, 32) has the
        // expected colour.
        assertTrue(Device.waitFor(() -> topIcon(editor).getPixel(32, 32) == Color.parseColor("#FDD835"), 10000));
        // The picked cell gets a bitmap background as its highlight once the selection lands.
        assertTrue(Device.waitFor(() -> icons.getChildAt(0).getBackground() instanceof BitmapDrawable, 2000));
        // the swatches are rebuilt from the pack icon: one of them shows its dominant colour
        int packColour = Palette.from(topIcon(editor)).generate().getDominantColor(0);
        LinearLayout swatches = editor.findViewById(R.id.ll_bg_color);
        assertTrue(Device.waitFor(() -> {
            for (int i = 0; i < swatches.getChildCount(); i++) {
                View swatch = swatches.getChildAt(i).findViewById(R.id.ivColor);
                // Each swatch is rendered to a bitmap and only its centre pixel is compared, so
                // borders or rounded corners do not matter.
                if (Device.draw(swatch).getPixel(swatch.getWidth() / 2, swatch.getHeight() / 2) == packColour)
                    return true;
            }
            return false;
        }, 5000));
    }

    @Test
    public void emptyCachedPackListShowsNoTabsAndStopsTheSpinner() {
        // A cached pack-list response whose list is empty is stored before the editor opens.
        SharedPreferenceSettings.getInstance(app).setInSharedPreference(SharedPreferenceSettings.ICON_PACKS_LIST_RESPONSE, "{\"result\":true,\"list\":[]}");
        IconDetailActivity editor = openEditor();
        // The loading spinner sits beside the pack grid in the same parent view.
        View spinner = ((View) grid(editor, R.id.tabs).getParent()).findViewById(R.id.pbLoading);
        assertTrue(Device.waitFor(() -> spinner.getVisibility() == View.GONE, 5000));
        assertEquals(0, ((TabLayout) editor.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void installedAppIconGoesOnTop() {
        IconDetailActivity editor = openEditor();
        RecyclerView apps = grid(editor, R.id.rlLock);
        // The installed-app page needs at least four rows before the notes app can be looked for.
        assertTrue(Device.waitFor(() -> apps.getChildCount() >= 4, 5000));
        Object notesIcon;
        try {
            notesIcon = app.getPackageManager().getApplicationIcon("com.example.notes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < apps.getChildCount(); i++) {
            ImageView icon = apps.getChildAt(i).findViewById(R.id.ivAppicon);
            // Identity comparison: the row must show the very drawable object the package manager
            // returns for that app.
            if (icon.getDrawable() == notesIcon)
                icon.performClick();
        }
        // No wait is needed here; the top icon is already replaced when the click returns.
        assertEquals(Color.parseColor("#FDD835"), topIcon(editor).getPixel(2, 2));
    }

    /** The gallery app's side: the picked picture is a row of the media store with its file path. */
    public static class MediaStoreProvider extends ContentProvider {
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Solid blue, so after JPEG compression and cropping the centre stays strongly blue.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The app's FileProvider as its manifest declares it. */
    private void fileProvider() {
        // Creates the FileProvider from the provider info the manifest declares, so the content
        // URIs the editor hands out for files resolve during the test.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.arcinfoway.livewallpaper.jesus.provider", android.content.pm.PackageManager.GET_META_DATA));
    }

    /** Runs the crop screen the editor started and hands its result back; returns the new top icon. */
    private static Bitmap cropAndReturn(IconDetailActivity editor) {
        // The crop screen is started for a result, so it is taken from the editor's for-result
        // queue.
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        // Creating the crop activity is enough for it to set a result here; that result code and
        // intent are delivered back to the editor as onActivityResult.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap top = topIcon(editor);
        assertEquals(top.getWidth(), top.getHeight());
        // Above 240 rather than exactly 255, since JPEG compression shifts the blue slightly.
        assertTrue(Color.blue(top.getPixel(top.getWidth() / 2, top.getHeight() / 2)) > 240);
        return top;
    }

    @Test
    public void pickedPictureIsCompressedCroppedAndGoesOnTop() throws Exception {
        MediaStoreProvider.path = picture(new File(app.getFilesDir(), "holiday.jpg"), 1200, 800).getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        fileProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IconDetailActivity editor = openEditor();

        editor.findViewById(R.id.GalleryIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // a picture whose provider gives no file path can't be cropped: the user is told, and picks again
        String path = MediaStoreProvider.path;
        // The path is saved and nulled for the first pick only, then restored for the second.
        MediaStoreProvider.path = null;
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        assertEquals("Error in loading the picture. Please pick another one", ShadowToast.getTextOfLatestToast());
        MediaStoreProvider.path = path;
        editor.findViewById(R.id.GalleryIcon).performClick();
        pick = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // 1200 x 800 compressed to 600 wide, then cropped square
        assertEquals(400, cropAndReturn(editor).getWidth());
    }

    @Test
    public void cameraPictureIsCroppedAndGoesOnTop() throws Exception {
        fileProvider();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        IconDetailActivity editor = openEditor();

        editor.findViewById(R.id.cameraIcon).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera intent names the file the picture must be written to. The test writes its own
        // JPEG bytes there, which is why the result below carries no data intent.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = picture(new File(app.getFilesDir(), "shot.jpg"), 300, 200);
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        shadowOf(editor).receiveResult(capture.intent, Activity.RESULT_OK, null);

        // The 300 x 200 shot is cropped to a square of its shorter side, 200.
        assertEquals(200, cropAndReturn(editor).getWidth());
    }

    @Test
    public void refusedStoragePermissionOpensNoGallery() {
        IconDetailActivity editor = openEditor();
        editor.findViewById(R.id.GalleryIcon).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // The permission request runs through Dexter's own activity, which is built from the
        // started intent. Every requested permission is then answered as denied.
        Activity dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        // The condition never holds, so this only lets 300 ms pass for the denial callback to post
        // its toast.
        Device.waitFor(() -> false, 300);

        assertEquals("Please allow permission", ShadowToast.getTextOfLatestToast());
        assertNotEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void lockedTabsStayLockedWhenNoRewardedAdFills() {
        SharedPreferenceSettings prefs = SharedPreferenceSettings.getInstance(app);
        // A rewarded ad unit and both reward flags lock the gallery and installed-app sources, so
        // both lock views show on opening.
        prefs.setInSharedPreference("admob_rewarded_id", "reward-unit");
        prefs.setInSharedPreference("need_to_show_reward_gallery", "1");
        prefs.setInSharedPreference("need_to_show_reward_apps", "1");
        IconDetailActivity editor = openEditor();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivLock).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rlLock).getVisibility());

        editor.findViewById(R.id.GalleryIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch).performClick();
        // No rewarded ad fills under test, so the watch button ends in the error toast and the
        // lock stays visible.
        assertTrue(Device.waitFor(() -> "Error in loading Ads. Please try again later".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ivLock).getVisibility());
    }
}
