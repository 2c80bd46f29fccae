/*
 * A start-only service that goes foreground through
 * floatingSliderService.startForegroundOnAppChannel and stops itself at once.
 */
package com.draritro.volumecontrollikeandroidp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Receives every ServiceCallReceiver action other than the floating panel's. It is started as a
 * foreground service on API 26+, so it goes foreground as floatingSliderService does and then
 * stops itself: no action sent to it needs further work.
 */
public class notificationActionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A service started with startForegroundService on API 26+ must call startForeground, so
        // this call has to come before stopSelf.
        floatingSliderService.startForegroundOnAppChannel(this);

        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding is not supported.
        return null;
    }
}
