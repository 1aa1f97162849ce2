/*
 * Renders home-screen widgets that each show an app name and icon, and that open
 * WidgetRedirectActivity with a package name when tapped. onUpdate calls updateAppWidget for every
 * widget id it receives. updateAppWidget reads the name, package and Base64 icon from
 * SharedPreferenceSettings, preferring the keys for that widget and falling back to the shared
 * "last generated" values. It then builds RemoteViews with a click intent and pushes them to the
 * widget manager.
 */
package com.app.i2ichanger.Widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.RemoteViews;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.R;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.WidgetRedirectActivity;

/**
 * Implementation of App Widget functionality.
 */
public class IconWidget extends AppWidgetProvider {
    public static int appWidgetId = 0;
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId) {
        Logger.i("var3_3","updateAppWidget ::::::: " + appWidgetId);

        SharedPreferenceSettings sharedPreferenceSettings = SharedPreferenceSettings.getInstance(context);
        // Keys for one widget are the base key plus "_" plus the widget id, so widget 42 reads
        // LAST_GENERATED_APP_NAME + "_42".
        String appName = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME + "_" + appWidgetId);

        Logger.i("var3_3","updateAppWidget ::::::: appName : " + appName);

        // When this widget has no stored name of its own, the unsuffixed value from the most
        // recent generation is used instead.
        if (Common.isEmpty(appName)) {
            appName = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_NAME);
        }

        String pkgName = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME + "_" + appWidgetId);
        Logger.i("var3_3","updateAppWidget ::::::: pkgName : " + pkgName);

        if (Common.isEmpty(pkgName)) {
            pkgName = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_PKG_NAME);
        }
        String appIcon = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON + "_" + appWidgetId);

        Logger.i("var3_3","updateAppWidget ::::::: appIcon : " + appIcon);
        if (Common.isEmpty(appIcon)) {
            appIcon = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.LAST_GENERATED_APP_ICON);
            Logger.i("var3_3","updateAppWidget ::::::: appIcon1 : " + appIcon);
        }

        // If any of the three values is still empty after the fallbacks, the widget is not updated
        // and keeps whatever it showed before.
        if (Common.isEmpty(appName) || Common.isEmpty(pkgName) || Common.isEmpty(appIcon)) {
            Logger.i("var3_3","updateAppWidget ::::::: Return");
            return;
        }

        //event to send the intent
        Intent clickIntent = new Intent(context, WidgetRedirectActivity.class);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        clickIntent.putExtra("pkg_name", pkgName);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every widget uses request code 0, and PendingIntent matching ignores extras but compares
        // data. Setting the intent's own URI as its data makes each widget's intent distinct.
        // Without it, FLAG_UPDATE_CURRENT would overwrite the extras of one shared PendingIntent,
        // and every widget would open the last package set.
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
        // returns null when the bytes are not a decodable image.
        byte[] decodedByte = Base64.decode(appIcon, Base64.DEFAULT);
        Bitmap icon = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.icon_widget);
        views.setImageViewBitmap(R.id.ivAppIconWidget, icon);
        views.setTextViewText(R.id.tvAppNameWidget, appName);
        views.setOnClickPendingIntent(R.id.rlMainWidget, pendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds a pending intent that opens WidgetRedirectActivity with the package name and the
     * given action.
     *
     * @param context
     * @param pkgName
     * @param action
     * @return
     */
    protected PendingIntent getPendingSelfIntent(Context context, String pkgName, String action) {
        Intent intent = new Intent(context, WidgetRedirectActivity.class);
        intent.putExtra("pkg_name", pkgName);
        intent.setAction(action);
        // Request code 230 and the action set above keep this PendingIntent apart from the
        // per-widget ones.
        return PendingIntent.getActivity(context, 230, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
