/*
 * Reports whether the device has an active, connected network, using the ConnectivityManager of
 * the stored context.
 */
package com.app.i2ichanger.Util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The application's connectivity check; Common.isNetworkAvailable asks it first.
 */
public class NetworkChecker {
    private Context moContext;

    public NetworkChecker(Context context) {
        moContext = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) moContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here.
        return netInfo != null && netInfo.isConnected();
    }
}
