package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import backend.Backend;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        backend = new Backend(0, new File("stubs/backend"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void launchSignsInAndOpensAppList() {
        Device.useBackend(app, backend.getBaseUrl());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPreferenceSettingsValue("u_id").isEmpty());
        assertEquals("1", SharedPreferenceSettingsValue("ad_disable"));

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, next).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == Device.EXAMPLE_APPS.length + 1, 10000));
    }

    private String SharedPreferenceSettingsValue(String key) {
        return com.app.i2ichanger.Managers.SharedPreferenceSettings.getInstance(app).getFromSharedPreference(key);
    }
}
