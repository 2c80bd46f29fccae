/*
 * Relays broadcasts from the notification and widget buttons to a service. The floating panel
 * action first asks the system to close its dialogs and then goes to floatingSliderService. Any
 * other action goes to notificationActionService. The incoming action and any extras are copied
 * onto the service intent.
 */
package com.draritro.volumecontrollikeandroidp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.draritro.volumecontrollikeandroidp.services.floatingSliderService;
import com.draritro.volumecontrollikeandroidp.services.notificationActionService;

/**
 * The type Service call receiver.
 */
public class ServiceCallReceiver extends BroadcastReceiver {

    /**
     * On receive.
     *
     * @param context the context
     * @param intent the intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent myIntent;
        if (intent.getAction().equalsIgnoreCase("action_floating_panel")) {
            // Closing system dialogs collapses the notification shade, so the panel that the
            // service opens is not left behind it.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(it);
            myIntent = new Intent(context, floatingSliderService.class);
        } else {
            myIntent = new Intent(context, notificationActionService.class);
        }

        // The service receives the same action string and can tell which button started it.
        myIntent.setAction(intent.getAction());

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            myIntent.putExtras(extras);
        }

        // From API 26, a service started while the app is in the background has to use
        // startForegroundService, and that service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(myIntent);
        } else {
            context.startService(myIntent);
        }
    }
}
