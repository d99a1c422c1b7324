/*
 * Forwards every broadcast it receives to SytarexService: it copies the intent, points the copy at
 * that class and starts the service with it.
 */
package cn.sytarex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent aIntent = new Intent(intent);
        aIntent.setClass(context, SytarexService.class);
        context.startService(aIntent);
    }
}
