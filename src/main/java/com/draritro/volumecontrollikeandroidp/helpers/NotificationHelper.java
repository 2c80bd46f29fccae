/*
 * Builds the app's ongoing notification and its home-screen widget from one RemoteViews layout of
 * stream icons. The showNotification method tints the icons and the background from shared
 * preferences and hides the icons for streams that are not selected. It then wires each icon to a
 * broadcast to ServiceCallReceiver that carries a control id. After that it posts or cancels the
 * notification, depending on a preference, and pushes a copy of the views without the close icon
 * to every VolumeControlWidget. Both the static manager and the preferences come from
 * AppVolumePSlider, so AppVolumePSlider.onCreate must have run before any method here is called.
 */
package com.draritro.volumecontrollikeandroidp.helpers;

import static com.draritro.volumecontrollikeandroidp.AppVolumePSlider.appContext;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.ServiceCallReceiver;
import com.draritro.volumecontrollikeandroidp.VolumeControlWidget;

/**
 * The type Notification helper.
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Shared by all instances and static callers, and filled lazily by getNotificationManager.
     */
    private static NotificationManager notificationManager;


    /**
     * Instantiates a new Notification helper.
     *
     * @param base the base
     */
    public NotificationHelper(Context base) {
        super(base);

        // Creating a channel with an id that already exists does not add a second channel, so
        // running this on each construction only repeats work.
        createNotificationChannel();
    }

    /**
     * Create notification channel.
     */
    public static void createNotificationChannel() {
        // NotificationChannel exists only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "P VOLUME CONTROL FREE CHANNEL";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This id must match the channel id given to NotificationCompat.Builder in
            // showNotification, or on API 26 and later the notification is not shown.
            NotificationChannel channel =
                    new NotificationChannel("com.example.volumecontrollikeandroidp.notification", name, importance);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(false);
            // A null sound keeps the channel silent, in line with the disabled lights and
            // vibration.
            channel.setSound(null, null);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    /**
     * Gets notification manager.
     *
     * @return the notification manager
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // Uses the static appContext rather than this wrapper's base context, so static
            // callers that have no instance can use it too.
            notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Cancel notification.
     *
     * @param notifyId the notify id
     */
    public static void cancelNotification(int notifyId) {
        getNotificationManager().cancel(notifyId);
    }

    private void updateRemoteViews(RemoteViews mContentViewBig) {
        // When the keys are missing, the colours fall back to the colorWhite resource for the
        // background and colorGrayLight for the icons.
        int mSelectedBackColor = AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(appContext, R.color.colorWhite));
        int mSelectedIconColor = AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(appContext, R.color.colorGrayLight));
        // Each icon, the close icon included, is turned into a bitmap and tinted with the same
        // icon colour, and the RemoteViews then carries these bitmaps.
        Bitmap ringBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_ring)), mSelectedIconColor);
        Bitmap notificationBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_notification)), mSelectedIconColor);
        Bitmap mediaBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_media)), mSelectedIconColor);
        Bitmap alarmBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_alarm)), mSelectedIconColor);
        Bitmap systemBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_system)), mSelectedIconColor);
        Bitmap inCallVoiceBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_notif_incallvoice)), mSelectedIconColor);
        Bitmap closeBitmap = AppHelper.tintBitmap(AppHelper.drawableToBitmap(ContextCompat.getDrawable(appContext, R.drawable.icn_close)), mSelectedIconColor);

        // RemoteViews calls setBackgroundColor by name on the remote side, which works because
        // View marks that method as remotable.
        mContentViewBig.setInt(R.id.viewMain, "setBackgroundColor", mSelectedBackColor);

        mContentViewBig.setImageViewBitmap(R.id.imgRing, ringBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgNotification, notificationBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgMedia, mediaBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgAlarm, alarmBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgSystem, systemBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgInCallVoice, inCallVoiceBitmap);
        mContentViewBig.setImageViewBitmap(R.id.imgClose, closeBitmap);


        // The order of this array is tied to the switch below: index 0 is ring, 1 notification, 2
        // media, 3 alarm, 4 system and 5 in-call voice. Entries past index 5 match no case and are
        // ignored.
        String[] arrayStreams = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);
        // SelectedToggles holds either ALL or a string of selected entries. A stream counts as
        // selected when its array entry appears anywhere in that string. For example, a value that
        // contains entry 2 but not entry 3 shows imgMedia and hides imgAlarm.
        String mSelectedStreams = AppVolumePSlider.sharedPreferences.getString("SelectedToggles", "ALL");
        boolean mISVisible;

        // With "ALL" selected the icons are left as they are
        for (int i = 0; i < arrayStreams.length; i++) {
            if (!"ALL".equals(mSelectedStreams)) {
                mISVisible = mSelectedStreams.contains(arrayStreams[i]);
                switch (i) {
                    case 0:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgRing);
                        break;
                    case 1:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgNotification);
                        break;
                    case 2:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgMedia);
                        break;
                    case 3:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgAlarm);
                        break;
                    case 4:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgSystem);
                        break;
                    case 5:
                        setIconVisibility(mContentViewBig, mISVisible, R.id.imgInCallVoice);
                        break;
                }
            }
        }

    }

    /**
     * GONE is used rather than INVISIBLE, so a hidden icon takes no space in the layout.
     */
    private void setIconVisibility(RemoteViews mContentViewBig, boolean mISVisible, int id) {
        if (mISVisible) {
            mContentViewBig.setViewVisibility(id, View.VISIBLE);
        } else {
            mContentViewBig.setViewVisibility(id, View.GONE);
        }
    }

    /**
     * Show notification.
     *
     * @param mStreamType the stream type
     */
    public void showNotification(int mStreamType) {

        // The stream type only offsets the request codes below and sets the control id of the
        // snoozed intent.
        int mControlId = mStreamType;
        // A new RemoteViews is built on each call, so no settings from an earlier call carry over.
        RemoteViews mContentViewBig = new RemoteViews(appContext.getPackageName(),
                R.layout.volume_controls_notification);

        updateRemoteViews(mContentViewBig);

        // Every button sends the floating panel action to ServiceCallReceiver. Its args_control_id
        // extra follows the icon order of updateRemoteViews, from 0 for ring to 5 for in-call
        // voice. The close button also sends 0, plus the action_closeit_notification flag.
        Intent mIntentNotificationClose = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationClose.setAction("action_floating_panel");
        mIntentNotificationClose.putExtra("args_control_id", 0);
        mIntentNotificationClose.putExtra("action_closeit_notification", true);
        // Each button gets its own request code. PendingIntents that differ only in their extras
        // count as the same one, so with FLAG_UPDATE_CURRENT each new button would overwrite the
        // extras of the others. With mControlId 0, close uses 270000, in-call voice 250000 and
        // ring 190000.
        PendingIntent mPendingIntentClose = PendingIntent.getBroadcast(appContext,
                270000 + mControlId, mIntentNotificationClose,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgClose, mPendingIntentClose);

        Intent mIntentNotificationInVoice = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationInVoice.setAction("action_floating_panel");
        mIntentNotificationInVoice.putExtra("args_control_id", 5);
        PendingIntent mPendingIntentInVoice = PendingIntent.getBroadcast(appContext,
                250000 + mControlId, mIntentNotificationInVoice,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgInCallVoice, mPendingIntentInVoice);

        Intent mIntentNotificationSystem = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationSystem.setAction("action_floating_panel");
        mIntentNotificationSystem.putExtra("args_control_id", 4);
        PendingIntent mPendingIntentSystem = PendingIntent.getBroadcast(appContext,
                240000 + mControlId, mIntentNotificationSystem,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgSystem, mPendingIntentSystem);

        Intent mIntentNotificationAlarm = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationAlarm.setAction("action_floating_panel");
        mIntentNotificationAlarm.putExtra("args_control_id", 3);
        PendingIntent mPendingIntentAlarm = PendingIntent.getBroadcast(appContext,
                230000 + mControlId, mIntentNotificationAlarm,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgAlarm, mPendingIntentAlarm);

        Intent mIntentNotificationMedia = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationMedia.setAction("action_floating_panel");
        mIntentNotificationMedia.putExtra("args_control_id", 2);
        PendingIntent mPendingIntentMedia = PendingIntent.getBroadcast(appContext,
                220000 + mControlId, mIntentNotificationMedia,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgMedia, mPendingIntentMedia);

        Intent mIntentNotificationNotification = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationNotification.setAction("action_floating_panel");
        mIntentNotificationNotification.putExtra("args_control_id", 1);
        PendingIntent mPendingIntentNotification = PendingIntent.getBroadcast(appContext,
                210000 + mControlId,
                mIntentNotificationNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgNotification, mPendingIntentNotification);

        Intent mIntentNotificationRing = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationRing.setAction("action_floating_panel");
        mIntentNotificationRing.putExtra("args_control_id", 0);
        PendingIntent mPendingIntentRing = PendingIntent.getBroadcast(appContext,
                190000 + mControlId, mIntentNotificationRing,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mContentViewBig.setOnClickPendingIntent(R.id.imgRing, mPendingIntentRing);

        Intent mIntentNotificationSnoozed = new Intent(appContext, ServiceCallReceiver.class);
        mIntentNotificationSnoozed.setAction("action_floating_panel");
        mIntentNotificationSnoozed.putExtra("args_control_id", mControlId);
        mIntentNotificationSnoozed.putExtra("snoozed_selected", 1);
        PendingIntent mPendingIntentSnoozed = PendingIntent.getBroadcast(appContext,
                mControlId + 110000, mIntentNotificationSnoozed,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // A pattern of a single zero delay plays no vibration. It matters below API 26, where
        // builder settings apply in place of the channel's.
        long[] mNoVibrate = {0};

        // The isShowNotification preference defaults to true. When it is false, any posted
        // notification with id 954 is removed, but the widgets below are still updated.
        if (AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", true)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext,
                    "com.example.volumecontrollikeandroidp.notification");
            builder.setSmallIcon(R.drawable.icn_status_11);
            // The same views serve as the plain, collapsed and expanded content.
            builder.setContent(mContentViewBig);
            builder.setCustomBigContentView(mContentViewBig);
            builder.setCustomContentView(mContentViewBig);
            builder.setShowWhen(false);
            // PRIORITY_MAX only takes effect below API 26; on newer versions the channel's default
            // importance applies instead.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setVibrate(mNoVibrate);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.app_subtitle));
            // An ongoing notification cannot be swiped away by the user.
            builder.setOngoing(true);

            // The fixed id 954 makes each call replace the same notification instead of adding
            // another.
            getNotificationManager().notify(954, builder.build());

        } else {
            cancelNotification(954);
        }


        // The notification keeps its own views, so the close icon is hidden on a copy that only
        // the widgets get.
        mContentViewBig = mContentViewBig.clone();
        mContentViewBig.setViewVisibility(R.id.imgClose, View.GONE);

        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(AppVolumePSlider.appContext);
        ComponentName thisWidget = new ComponentName(AppVolumePSlider.appContext, VolumeControlWidget.class);
        // When no widgets are placed, the array is empty and the loop does nothing.
        int[] allWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            // Each widget receives the full view set, which replaces whatever it showed before.
            AppWidgetManager.getInstance(AppVolumePSlider.appContext).updateAppWidget(widgetId, mContentViewBig);
        }
    }
}
