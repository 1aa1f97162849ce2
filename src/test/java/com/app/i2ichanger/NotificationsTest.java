/*
 * Tests the app's two notification paths: the watcher service that alerts on newly installed apps,
 * and the push messaging service. The watcher is started by the boot broadcast and then run as a
 * foreground service. It reacts to package-added broadcasts, which only run after the main looper
 * is idled. Push messages are handed straight to onMessageReceived as RemoteMessage bundles.
 */
package com.app.i2ichanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.app.i2ichanger.Services.AppWatcherService;
import com.app.i2ichanger.gcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Device.prepare(app);
        notifications = app.getSystemService(NotificationManager.class);
    }

    /**
     * Registers a fake app, sends the package-added broadcast, and idles the main looper so the
     * watcher's receiver actually runs before the caller asserts.
     */
    private void install(String pkg, String label, boolean launchable) {
        Device.installApp(app, pkg, label, Color.CYAN, launchable);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void watcherAlertsOnceForANewLaunchableApp() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppWatcherService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The second start command checks that a repeated start does not register the install
        // receiver twice.
        ServiceController<AppWatcherService> watcher = Robolectric.buildService(AppWatcherService.class).create().startCommand(0, 1);
        assertTrue((shadowOf(watcher.get()).getLastForegroundNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0);
        watcher.startCommand(0, 2);

        install("com.example.widgetkit", "Widget Kit", false);
        // A non-launchable app raises no alert with id 1000.
        assertNull(shadowOf(notifications).getNotification(1000));
        // an update of an installed app comes as the same broadcast, marked as replacing
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maps")).putExtra(Intent.EXTRA_REPLACING, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(1000));

        install("com.example.chess", "Chess", true);
        // Only one notification is counted beyond one already posted, so a single alert is raised,
        // for Chess.
        assertEquals(1, shadowOf(notifications).size() - 1);
        Notification alert = shadowOf(notifications).getNotification(1000);
        assertEquals("New App Installed ('Chess')", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(IconChangerApplication.NEW_APP_INSTALL_CHANNEL_ID, alert.getChannelId());
        // Tapping the alert opens the splash screen with the new package name as the "pkg_name"
        // extra.
        Intent open = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("com.example.chess", open.getStringExtra("pkg_name"));
        // started twice, the receiver is registered once
        long receivers = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(Intent.ACTION_PACKAGE_ADDED)).count();
        assertEquals(1, receivers);

        watcher.destroy();
        // Destroying the service clears its static instance.
        assertNull(AppWatcherService.getInstance());
    }

    @Test
    public void pushWithTitleAndBodyNotifiesAndDataOnlyDoesNot() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("offer", "1");
        // A data-only message carries no title or body, so no notification with id 989898 appears.
        service.onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(notifications).getNotification(989898));

        Bundle push = new Bundle();
        // The "gcm.n." keys are how RemoteMessage carries a notification payload, so
        // getNotification() yields this title and body.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "New packs");
        push.putString("gcm.n.body", "Ten new icon packs are in.");
        service.onMessageReceived(new RemoteMessage(push));
        Notification shown = shadowOf(notifications).getNotification(989898);
        assertEquals("New packs", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ten new icon packs are in.", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("X_IconEditor", shown.getChannelId());
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
