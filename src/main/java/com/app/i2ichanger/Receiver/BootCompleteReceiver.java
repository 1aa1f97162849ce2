/*
 * Starts the app's watcher service through Common whenever this receiver gets a broadcast, logging
 * the call first; it does not inspect the intent.
 */
package com.app.i2ichanger.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;

public class BootCompleteReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive (Context context, Intent intent)
    {
        Logger.i("service ","service :::::::::::::::::::: BootCompleteReceiver receiver call");
        Common.startWatcherService(context);
    }
}
