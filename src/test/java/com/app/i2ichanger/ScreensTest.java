/*
 * Robolectric tests of three smaller screens: the settings screen's alert switch and About link,
 * the watermark screen's preview button, and the shape demo's mask buttons. Each test builds its
 * activity directly, clicks views and checks preferences, started intents, toasts or drawn pixels.
 * The shape test needs native graphics to read real pixels.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Services.AppWatcherService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
    }

    @Test
    public void settingsSwitchStopsAndStartsWatcherAndOpensAbout() {
        // The watcher service is created first so its stopping itself can be observed when the
        // switch turns off.
        AppWatcherService watcher = Robolectric.buildService(AppWatcherService.class).create().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch alert = settings.findViewById(R.id.swAppAlert);
        assertTrue(alert.isChecked());

        // Turning the switch off clears the start flag and makes the running watcher stop itself.
        // Turning it back on sets the flag and starts the service again.
        alert.performClick();
        assertFalse(SharedPreferenceSettings.getInstance(app).needToStartService());
        assertTrue(shadowOf(watcher).isStoppedBySelf());

        alert.performClick();
        assertTrue(SharedPreferenceSettings.getInstance(app).needToStartService());
        assertEquals(AppWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.llAboutUs).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // The About screen shows the app's version label in tvVersion.
        assertEquals("Version 1.1.9", ((TextView) aboutUs.findViewById(R.id.tvVersion)).getText().toString());
    }

    @Test
    public void removeWatermarkOpensPreviewOrSaysItIsMissing() {
        RemoveWatermarkActivity screen = Robolectric.buildActivity(RemoveWatermarkActivity.class).setup().get();
        // With no preview URL stored, the button only shows a toast. Once the URL preference is
        // set, it starts an activity whose data is that URL.
        screen.findViewById(R.id.btn_preview).performClick();
        assertEquals("Preview URL not available", ShadowToast.getTextOfLatestToast());

        SharedPreferenceSettings.getInstance(app).setInSharedPreference(SharedPreferenceSettings.PREVIEW_WIDGET_URL, "http://127.0.0.1/preview");
        screen.findViewById(R.id.btn_preview).performClick();
        assertEquals("http://127.0.0.1/preview", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void shapeDemoMaskButtonChangesWhatTheImageShows() {
        Shape_Demo_Activity demo = Robolectric.buildActivity(Shape_Demo_Activity.class).setup().get();
        View image = demo.findViewById(R.id.ivMask);
        // Drawing needs a laid-out view, so the test waits for a width first.
        assertTrue(Device.waitFor(() -> image.getWidth() > 0, 1000));
        Bitmap before = Device.draw(image);
        demo.findViewById(R.id.btn_shape2).performClick();
        Bitmap circle = Device.draw(image);
        // Shifting by 24 leaves the alpha byte. The corner pixel is opaque before the circle mask
        // and fully transparent after it, while the centre pixel stays unchanged.
        assertNotEquals(0, before.getPixel(1, 1) >>> 24);
        assertEquals(0, circle.getPixel(1, 1) >>> 24);
        assertEquals(before.getPixel(image.getWidth() / 2, image.getHeight() / 2), circle.getPixel(image.getWidth() / 2, image.getHeight() / 2));

        demo.findViewById(R.id.btn).performClick();
        // The other button changes what the centre pixel shows, unlike the mask.
        assertNotEquals(circle.getPixel(image.getWidth() / 2, image.getHeight() / 2), Device.draw(image).getPixel(image.getWidth() / 2, image.getHeight() / 2));
    }
}
