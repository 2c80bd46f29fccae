package com.draritro.volumecontrollikeandroidp;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;

/**
 * Implementation of App Widget functionality.
 */
public class VolumeControlWidget extends AppWidgetProvider {

    /**
     * On update.
     *
     * @param context the context
     * @param appWidgetManager the app widget manager
     * @param appWidgetIds the app widget ids
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Widget contents are pushed by NotificationHelper.showNotification, which sends the
            // notification's views, with the close icon hidden, to every widget id.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * On enabled.
     *
     * @param context the context
     */
    @Override
    public void onEnabled(Context context) {
        // Creating the helper also creates the notification channel.
        NotificationHelper notificationHelper = new NotificationHelper(context);
        // Enabling the first widget posts the notification and fills all widgets with the same
        // views. Stream type 0 gives request codes at the unshifted bases, such as 190000 and
        // 270000.
        notificationHelper.showNotification(0);
    }

    /**
     * On disabled.
     *
     * @param context the context
     */
    @Override
    public void onDisabled(Context context) {
    }

    /**
     * On deleted.
     *
     * @param context the context
     * @param appWidgetIds the app widget ids
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
    }

    /**
     * Update app widget.
     *
     * @param context the context
     * @param appWidgetManager the app widget manager
     * @param appWidgetId the app widget id
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        new NotificationHelper(context).showNotification(0);
    }
}
