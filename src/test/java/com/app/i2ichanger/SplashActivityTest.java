package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.ApiCommunications.WebServices.GetDomainNameOperation;
import com.app.i2ichanger.Model.DomainInfo;
import com.app.i2ichanger.Util.Common;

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
        launch();

        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(SharedPreferenceSettingsValue("u_id").isEmpty());
        assertEquals("1", SharedPreferenceSettingsValue("ad_disable"));

        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, next).setup().get();
        RecyclerView grid = list.findViewById(R.id.rvApplist);
        assertTrue(Device.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == Device.EXAMPLE_APPS.length + 1, 10000));
    }

    @Test
    public void offlineFirstRunSignsInFromStaticJson() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch();

        assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        assertEquals(AppListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("guest", SharedPreferenceSettingsValue("u_id"));
    }

    @Test
    public void replyWithoutUidShowsRetryDialogThatRelaunches() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"result\":false,\"error_msg\":\"no user\",\"extra\":{}}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            Device.useBackend(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            SplashActivity splash = launch().get();

            assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(Device.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 2000));
            assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void serverFailureWithoutUidToastsAndFinishes() {
        Device.useBackend(app, backend.getBaseUrl());
        backend.stop();
        SplashActivity splash = launch().get();

        assertTrue(Device.waitFor(splash::isFinishing, 20000));
        assertEquals("Error in server. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void domainLookupReplyStoresOnlyAnHttpDomain() throws Exception {
        GetDomainNameOperation lookup = new GetDomainNameOperation(app, null);
        lookup.parseResponse(APIcall.OPERATION_ID_GET_DOMAIN_NAME, "{\"result\":true,\"domain_name\":\"mirror.example/\"}");
        assertTrue(Common.isEmpty(SharedPreferenceSettingsValue("domain_name")));

        java.net.URL url = new java.net.URL(backend.getBaseUrl() + "get_updated_domain.php?pkg_name=" + app.getPackageName());
        String reply = new String(url.openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        DomainInfo info = (DomainInfo) lookup.parseResponse(APIcall.OPERATION_ID_GET_DOMAIN_NAME, reply);
        assertTrue(info.isResult());
        assertEquals(backend.getBaseUrl(), SharedPreferenceSettingsValue("domain_name"));
    }

    private ActivityController<SplashActivity> launch() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private String SharedPreferenceSettingsValue(String key) {
        return com.app.i2ichanger.Managers.SharedPreferenceSettings.getInstance(app).getFromSharedPreference(key);
    }
}
