/*
 * Receives Firebase Cloud Messaging callbacks. New registration tokens are only logged. Incoming
 * messages with a notification payload become a local system notification. onMessageReceived pulls
 * the title and body and hands them to the static displayNotification, which can also be called
 * directly with any context. displayNotification builds the notification, uses getNotificationIcon
 * to set the builder's color and pick the small icon, and posts under one fixed ID, so a new
 * message replaces the previous one. Tapping the notification opens SplashActivity.
 */
package com.app.i2ichanger.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.i2ichanger.R;
import com.app.i2ichanger.SplashActivity;
import com.app.i2ichanger.Util.Common;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onNewToken(String token) {
        // The token is written to the log only; nothing here stores or sends it.
        Log.i(TAG,"FCM ::: "+token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        try {
            // When the message carries no notification payload, getNotification() returns null,
            // the resulting exception is swallowed by the catch below, and no notification
            // appears.
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // Body is passed before title to match displayNotification's parameter order (message,
            // title).
            displayNotification(getApplicationContext(), body, title);
        } catch (Exception ignored) {
        }
    }


    public static void displayNotification(Context context, String notificationMessage, String notificationTitle) {
        // Both strings must be non-empty; otherwise the method returns without posting anything.
        if (!TextUtils.isEmpty(notificationMessage) && !TextUtils.isEmpty(notificationTitle)) {
            try {
                // Posting again with this fixed ID replaces the earlier notification rather than
                // adding a second one.
                int NOTIFICATION_ID = 989898;
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                String CHANNEL_ID = "X_IconEditor";// The id of the channel.
                // This channel-less builder is the one used below Android O.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

                // Android O and later require a channel, so the builder is rebuilt bound to
                // CHANNEL_ID; creating a channel whose ID already exists leaves it unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
                    notificationChannel.setDescription(context.getResources().getString(R.string.app_name));
                    notificationManager.createNotificationChannel(notificationChannel);
                }

                Intent resultIntent = new Intent(context, SplashActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity instance instead of
                // stacking a new one on top.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The same request code on every call plus FLAG_UPDATE_CURRENT makes the system
                // reuse one PendingIntent and update its intent.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 989898, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

                if (TextUtils.isEmpty(notificationTitle)) {
                    notificationTitle = context.getResources().getString(R.string.app_name);
                    notificationTitle = Common.capitalizeSentence(notificationTitle);
                }

                // Prepare notification.
                notificationBuilder
                        .setSmallIcon(getNotificationIcon(notificationBuilder))
                        .setLargeIcon(icon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationMessage)
                        .setAutoCancel(true)
                        .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                        .setSound(soundUri)
                        .setContentIntent(resultPendingIntent);

                // BigTextStyle lets a long message expand beyond the single collapsed line.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage));

                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            } catch (Exception e1) {
                // Both exceptions and errors are caught and only printed, so a failure while
                // building or posting never reaches the caller.
                e1.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Sets the builder's accent color on Lollipop and later as a side effect, then returns the
     * small-icon resource, which is the same on every version.
     */
    public static int getNotificationIcon(NotificationCompat.Builder notificationBuilder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(0x454544);
        }

        return R.mipmap.ic_launcher_round_;
    }

}
