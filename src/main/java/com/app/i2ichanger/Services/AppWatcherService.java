/*
 * Runs as a foreground service that keeps an ongoing notification on screen and listens for newly
 * added packages. onCreate stores the running instance in a static field, registers the install
 * receiver and posts the foreground notification. onStartCommand posts the notification again and
 * asks the system to recreate the service if it is killed. onDestroy removes the notification,
 * unregisters the receiver and clears the instance. When a fresh install that has a launcher entry
 * arrives, the receiver reads the app's label and icon and posts an alert that opens the splash
 * screen with the new package name.
 */
package com.app.i2ichanger.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.R;
import com.app.i2ichanger.SplashActivity;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;

public class AppWatcherService extends Service {
    /**
     * Id of the ongoing foreground notification; install alerts use a separate fixed id, 1000.
     */
    public static final int ALERT_NOTIFICATION_ID = 9999;
    /**
     * Set in onCreate and onStartCommand and cleared in onDestroy, so getInstance returns null
     * while no service is alive.
     */
    private static AppWatcherService instance;
    private AppInstallBroadcastReceiver mReceiver = null;
    SharedPreferenceSettings sharedPreferenceManager;

    public static AppWatcherService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sharedPreferenceManager = SharedPreferenceSettings.getInstance(getApplicationContext());
        // The receiver is registered before the foreground notification is shown, and both run on
        // every create.
        registerReceiver();
        showNotification();
    }

    @Override
    public void onDestroy() {
        dismissNotification();
        // Unregistering is wrapped so that a receiver that was never registered, or is already
        // gone, cannot stop onDestroy from clearing the instance and calling super.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.i("onTaskRemoved", "onTaskRemoved From Service:::");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start request posts the foreground notification again. START_STICKY makes the
        // system recreate the service after it is killed, delivering a null intent, which this
        // method ignores.
        instance = this;
        showNotification();
        return START_STICKY;
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void registerReceiver() {
        // ACTION_PACKAGE_ADDED carries the package as a package: URI, so the filter needs the
        // package data scheme or no broadcast would match.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        mReceiver = new AppInstallBroadcastReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inner class, so it can reach the service's application context when building the pending
     * intent.
     */
    public class AppInstallBroadcastReceiver extends BroadcastReceiver {
        public static final String TAG = "AppInstallBroadcastReceiver";
        Context context;

        public void onReceive(Context context, Intent intent) {
            this.context = context;
            // Logs the package extra; the name actually used comes from the data string below.
            Logger.i(TAG, "AppInstall ::::: " + intent.getStringExtra("package"));

            // The data string is, for example, package:com.example.app; stripping the package:
            // prefix leaves com.example.app. A null or empty value is kept as it is, and the
            // method then returns early if Common.isEmpty reports it empty.
            String packageName = intent.getDataString();
            String pckname = packageName;
            if (packageName != null && !packageName.equals("")) {
                pckname = packageName.replace("package:", "");
            }

            Logger.i(TAG, "AppInstall ::::: " + pckname);
            if (Common.isEmpty(pckname))
                return;
            // An update of an installed app sends the same broadcast with EXTRA_REPLACING.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))
                return;
            // Packages without a launcher entry return null here, so apps that cannot be opened
            // from the launcher get no alert. Any Exception or Error during the lookup also ends
            // handling.
            Intent launchintent = null;
            try {
                launchintent = context.getPackageManager().getLaunchIntentForPackage(pckname);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } catch (Error e) {
                e.printStackTrace();
                return;
            }
            if (launchintent == null)
                return;
            try {
                String installedAppName = "";
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = null;
                // A failed lookup leaves the label empty, and an empty label skips the alert
                // below.
                try {
                    applicationInfo = packageManager.getApplicationInfo(pckname, 0);
                } catch (final Exception e) {
                    applicationInfo = null;
                }
                if (applicationInfo != null) {
                    installedAppName = packageManager.getApplicationLabel(applicationInfo).toString();
                }
                if (!Common.isEmpty(installedAppName)) {
                    Drawable icon = context.getPackageManager().getApplicationIcon(pckname);
                    Bitmap icon_bmp = null;

                    try {
                        // Adaptive and vector icons are not BitmapDrawable, so the cast throws
                        // ClassCastException and the icon is drawn onto a canvas instead.
                        icon_bmp = ((BitmapDrawable) icon).getBitmap();
                    } catch (Exception e) {
                        e.printStackTrace();
                        icon_bmp = getBitmapFromDrawable(icon);
                    }

                    // Falls back to the app's own round launcher icon when drawing also failed.
                    if (icon_bmp == null)
                        icon_bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round_);

                    NotificationCompat.Builder noti = null;
                    // From Android O a notification needs a channel, whose id comes from the
                    // application class. The setPriority call later in the builder chain sets the
                    // value that is finally used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String CHANNEL_ID = IconChangerApplication.NEW_APP_INSTALL_CHANNEL_ID;
                        noti = new NotificationCompat.Builder(context, CHANNEL_ID);
                        noti.setPriority(NotificationManager.IMPORTANCE_HIGH);
                    } else {
                        noti = new NotificationCompat.Builder(context);
                    }

                    Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);

                    // The splash screen receives the new app's package under pkg_name.
                    splashIntent.putExtra("pkg_name", pckname);

                    // Casting the current time to int gives a request code that differs between
                    // calls. Each alert therefore gets its own PendingIntent, instead of reusing
                    // an earlier one that carries another package extra.
                    int requestCode = (int) System.currentTimeMillis();
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, splashIntent, 0);

                    String contentText = "Click to change App Logo with '" + context.getResources().getString(R.string.app_name) + "'";

                    // Auto-cancel dismisses the alert once it is tapped, and DEFAULT_ALL adds the
                    // default sound, vibration and lights.
                    noti.setAutoCancel(true)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setWhen(System.currentTimeMillis()).setLargeIcon(icon_bmp)
                            .setSmallIcon(R.mipmap.ic_white_icon)
                            .setContentTitle("New App Installed ('" + installedAppName + "')")
                            .setTicker(contentText)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                            .setContentIntent(contentIntent).setContentText(contentText)
                            .setContentInfo("INFO");

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Because the id 1000 is fixed, a newer install alert replaces the previous
                    // one instead of stacking.
                    nm.notify(1000, noti.build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an ongoing notification from a custom small layout that opens the splash screen. The
     * two branches differ only in whether the builder is given a channel id.
     */
    private void showNotification() {
        Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class);

        int requestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, splashIntent, 0);

        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_small);

        NotificationCompat.Builder noti = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = IconChangerApplication.APP_INSTALL_RECEIVER_CHANNEL_ID;
            noti = new NotificationCompat.Builder(this, CHANNEL_ID);
            noti.setSmallIcon(R.mipmap.ic_white_icon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setContent(remoteViews);
            // startForeground promotes the service and shows this notification under
            // ALERT_NOTIFICATION_ID, and a repeat call from onStartCommand updates the same
            // notification.
            startForeground(ALERT_NOTIFICATION_ID, noti.build());
        } else {
            noti = new NotificationCompat.Builder(this);
            noti.setSmallIcon(R.mipmap.ic_white_icon)
                    .setColor(getApplicationContext().getResources().getColor(R.color.colorPrimary))
                    .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setContent(remoteViews);
            startForeground(ALERT_NOTIFICATION_ID, noti.build());
        }
    }

    private void dismissNotification() {
        // Passing true also removes the notification when the service leaves the foreground state.
        stopForeground(true);

    }

    /**
     * Draws the drawable at its intrinsic size onto a new ARGB_8888 bitmap. A drawable with no
     * intrinsic size reports -1, which makes createBitmap throw. That exception, like any other,
     * yields null, and the caller then uses the launcher icon instead.
     */
    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        try {

            final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);

            // Bounds must match the canvas, because a drawable's default bounds are empty and
            // would leave the bitmap blank.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

}
