/*
 * Sets up process-wide state when the application starts. It stores the application context and
 * the default shared preferences in static fields that other classes read, and it creates the
 * notification channel.
 */
package com.draritro.volumecontrollikeandroidp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;

/**
 * The type App volume p slider.
 */
public class AppVolumePSlider extends Application {

    /**
     * The App context.
     */
    public static Context appContext;
    /**
     * The Shared preferences.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * The Current activity.
     */
    public static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // This must run after appContext is set, because the channel code gets the notification
        // manager from the static appContext.
        NotificationHelper.createNotificationChannel();
    }
}
