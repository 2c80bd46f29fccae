/*
 * Shows a floating volume panel as a system overlay window, lets the user drag sliders that set
 * six audio streams, and removes itself after a timeout. onStartCommand goes foreground, handles a
 * close-notification request or a missing overlay permission, picks the timeout, then calls
 * showPanel, which builds either a partial panel or, when action_show_all is set, the full panel
 * via showAllPanel. Every slider move restarts the shared hideRunnable on the shared handler.
 * Closing always runs dismissPanel for the exit animation and then, 250 ms later, stopSelf, whose
 * onDestroy removes the window.
 */
package com.draritro.volumecontrollikeandroidp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.ServiceCallReceiver;
import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;
import com.draritro.volumecontrollikeandroidp.widget.VerticalSeekBar;

/**
 * A started, unbound service that owns at most one overlay view at a time, held in panelView,
 * together with the views, animations and timer that belong to that panel.
 */
public class floatingSliderService extends Service {

    //VERTICAL SLIDER
    private VerticalSeekBar alarmVerticalBar = null;
    /**
     * Vertical bars, filled only when seekbarTypeIndex is 0; when the horizontal layout is used
     * these keep whatever they held before.
     */
    private VerticalSeekBar mediaVerticalBar = null;
    private VerticalSeekBar phoneVerticalBar = null;
    private VerticalSeekBar systemVerticalBar = null;
    private VerticalSeekBar callVerticalBar = null;
    private VerticalSeekBar notificationVerticalBar = null;
    //END: VERTICAL SLIDER

    //HORIZONTAL SLIDER
    private SeekBar alarmSeekBar = null;
    /**
     * Horizontal bars, filled only when seekbarTypeIndex is 1, mirroring the vertical set stream
     * for stream.
     */
    private SeekBar mediaSeekBar = null;
    private SeekBar phoneSeekBar = null;
    private SeekBar systemSeekBar = null;
    private SeekBar callSeekBar = null;
    private SeekBar notificationSeekBar = null;
    //END: HORIZONTAL SLIDER
    private NotificationManager notificationManager;

    /**
     * One row per stream. The visibility loops in both panel builders hide or show these rows.
     */
    private LinearLayout ringRow;
    private LinearLayout mediaRow;
    private LinearLayout alarmRow;
    private LinearLayout systemRow;
    private LinearLayout voiceRow;
    private LinearLayout notificationRow;

    /**
     * panelView is both what addView attaches and what onDestroy and the next onStartCommand
     * remove, so it must always hold the view currently in the window.
     */
    private WindowManager windowManager;
    private View panelView;
    private TextView titleText;
    private CardView topCard;
    private ImageView expandButton;
    private ImageView ringIcon, notificationIcon, mediaIcon, alarmIcon, systemIcon, voiceIcon;
    /**
     * Fetched in each panel builder before any slider is bound, because both bind methods read
     * stream ranges and levels from it.
     */
    private AudioManager audioManager = null;
    /**
     * Kept as fields so that animatePanelIn and dismissPanel can cancel an animation the other one
     * started before they run their own.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Milliseconds before the panel hides on its own: 2000 for a preview, otherwise
     * PanelDurationSeconds times 1000, for example the default 5 gives 5000.
     */
    public int panelDuration = 3500;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeView throws if panelView was inflated but never added, for example when showPanel
        // failed before addView; the catch keeps teardown from crashing in that case.
        try {
            if (panelView != null) {
                windowManager.removeView(panelView);
            }
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Goes foreground on the channel NotificationHelper creates. A service started with
     * startForegroundService must do this promptly on API 26+, even when it stops at once.
     *
     * @param service the started service
     */
    static void startForegroundOnAppChannel(Service service) {
        // Below API 26 nothing is done and the service runs as a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "com.example.volumecontrollikeandroidp.notification";
            Notification notification = new Notification.Builder(service, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // The same notification id is used on every start, so repeated starts replace one
            // foreground notification instead of adding new ones.
            service.startForeground(94444, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Foreground is entered before any early return, so even the close and missing-permission
        // paths meet the foreground requirement before the service stops.
        super.onStartCommand(intent, flags, startId);

        startForegroundOnAppChannel(this);

        // A close request from the notification cancels notification 954 and stores
        // isShowNotification as false, then returns without building any panel.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("action_closeit_notification", false)) {
                NotificationHelper.cancelNotification(954);
                // commit writes synchronously, so the flag is stored before this call returns.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isShowNotification", false).commit();
                return START_NOT_STICKY;
            }
        }

        // From API 23 an overlay window needs the draw-over-apps grant; without it addView would
        // fail, so the user gets a toast and no panel is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this.getApplicationContext())) {
                try {
                    Toast.makeText(this.getApplicationContext(), this.getString(R.string.txt_floatingPermission), Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                }
                return START_NOT_STICKY;
            }
        }

        // Stored in a field because the slider listeners read it later to check Do Not Disturb
        // access before changing a volume.
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // A new start while a panel is showing removes the old view, its pending hide and any stop
        // a closing panel posted. This keeps exactly one overlay and one timer. Without it, a
        // second addView would stack another window, or the old stop would end the new panel.
        if (panelView != null && windowManager != null) {
            windowManager.removeView(panelView);
            handler.removeCallbacksAndMessages(null);
        }
        // A preview gets a fixed 2000 ms; every other start, with or without extras, uses the
        // user's setting in seconds converted to milliseconds.
        if (intent.getExtras() != null) {
            if (intent.getExtras().getBoolean("action_preview_only", false)) {
                panelDuration = 2000;
            } else {
                panelDuration = AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5) * 1000;
            }
        } else {
            panelDuration = AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5) * 1000;
        }
        // showPanel runs before hideRunnable is replaced below; the slider listeners read the
        // hideRunnable field only when they fire, so they pick up the new runnable once it is
        // assigned.
        showPanel(getApplicationContext(), intent);

        // A new runnable per start: it plays the exit animation, and the 250 ms delay lets the 200
        // ms animation finish before stopSelf triggers onDestroy and the view is removed.
        hideRunnable = new Runnable() {
            public void run() {
                dismissPanel();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 250);
            }
        };

        // Starts the countdown, for example 5000 ms with the default setting; any slider move
        // cancels and reposts it.
        handler.postDelayed(hideRunnable, panelDuration);

        // The panel is transient, so the system is not asked to recreate the service after it is
        // killed.
        return START_NOT_STICKY;
    }

    public void showPanel(Context context, Intent intent) {
        // The full panel is a separate layout built by showAllPanel; everything below builds only
        // the partial panel.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("action_show_all", false)) {
            showAllPanel(context, intent);
            return;
        }
        // Any failure while building, such as a missing view id or an out-of-range index, is
        // swallowed, and the panel is then simply not shown; the timer set up in onStartCommand
        // still stops the service later.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Index into volumebar_array for the stream that caused the panel; it sets the title
            // and is the default row when no SelectedItems preference exists.
            int selectedSlider = 0;
            if (intent.getExtras() != null) {
                selectedSlider = intent.getExtras().getInt("args_control_id", 0);
            }
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Below API 26 the older system window type is used; from API 26 apps must use
            // TYPE_APPLICATION_OVERLAY. NOT_FOCUSABLE leaves keys and input with the app
            // underneath, NOT_TOUCH_MODAL passes touches outside the panel to windows behind it,
            // and WATCH_OUTSIDE_TOUCH still reports those outside touches to the root view.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);


            // 0 selects the vertical layout and bars, 1 the horizontal ones; any other value
            // leaves panelView unchanged, and the later calls on it then throw into the catch.
            int typeIndex = AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0);
            switch (typeIndex) {
                case 0: 
                    panelView = inflater.inflate(R.layout.float_vertical_main, null);
                    alarmVerticalBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaVerticalBar = panelView.findViewById(R.id.seekBarMedia);
                    phoneVerticalBar = panelView.findViewById(R.id.seekBarPhone);
                    systemVerticalBar = panelView.findViewById(R.id.seekBarSystem);
                    callVerticalBar = panelView.findViewById(R.id.seekBarCall);
                    notificationVerticalBar = panelView.findViewById(R.id.seekBarNotification);

                    // Each bar is tied to one AudioManager stream; the stream given here decides
                    // what a drag changes, whatever the bar's id says.
                    bindVerticalSeekBar(alarmVerticalBar, AudioManager.STREAM_ALARM);
                    bindVerticalSeekBar(mediaVerticalBar, AudioManager.STREAM_MUSIC);
                    bindVerticalSeekBar(phoneVerticalBar, AudioManager.STREAM_RING);
                    bindVerticalSeekBar(systemVerticalBar, AudioManager.STREAM_SYSTEM);
                    bindVerticalSeekBar(callVerticalBar, AudioManager.STREAM_VOICE_CALL);
                    bindVerticalSeekBar(notificationVerticalBar, AudioManager.STREAM_NOTIFICATION);
                    break;
                case 1: 
                    panelView = inflater.inflate(R.layout.float_main, null);
                    alarmSeekBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaSeekBar = panelView.findViewById(R.id.seekBarMedia);
                    phoneSeekBar = panelView.findViewById(R.id.seekBarPhone);
                    systemSeekBar = panelView.findViewById(R.id.seekBarSystem);
                    callSeekBar = panelView.findViewById(R.id.seekBarCall);
                    notificationSeekBar = panelView.findViewById(R.id.seekBarNotification);

                    bindSeekBar(alarmSeekBar, AudioManager.STREAM_ALARM);
                    bindSeekBar(mediaSeekBar, AudioManager.STREAM_MUSIC);
                    bindSeekBar(phoneSeekBar, AudioManager.STREAM_RING);
                    bindSeekBar(systemSeekBar, AudioManager.STREAM_SYSTEM);
                    bindSeekBar(callSeekBar, AudioManager.STREAM_VOICE_CALL);
                    bindSeekBar(notificationSeekBar, AudioManager.STREAM_NOTIFICATION);
                    break;
            }

            // Returning false lets the event keep going to child views. Any event that reaches the
            // root, including an outside touch, closes the panel when isCloseOnTap is on (the
            // default), with the same 250 ms delay before stopSelf as the timer uses.
            panelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getId() != R.id.viewTop && view.getId() != R.id.imgExpand) {
                        if (AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true)) {
                            dismissPanel();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stopSelf();
                                }
                            }, 250);
                        }
                    }
                    return false;
                }
            });

            // Background colour and opacity apply to the card that holds the content, not to the
            // whole window.
            topCard = panelView.findViewById(R.id.viewTop);
            topCard.setCardBackgroundColor(AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(getApplicationContext(), R.color.colorWhite)));
            // Giving the card a click listener makes it clickable, so touches inside the card are
            // taken by it and do not reach the root touch listener that closes the panel.
            topCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     
                }
            });
            // The float cast comes before the division: transparency 60 gives 0.6, while integer
            // division would give 0 for anything under 100.
            topCard.setAlpha((float) AppVolumePSlider.sharedPreferences.getInt("transparency", 100) / 100);

            // Expanding asks ServiceCallReceiver, through a broadcast, for a panel with
            // action_show_all set, which showPanel routes to showAllPanel, and then stops this
            // instance.
            expandButton = panelView.findViewById(R.id.imgExpand);
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                    intent.setAction("action_floating_panel");
                    intent.putExtra("args_control_id", 0);
                    intent.putExtra("action_show_all", true);
                    sendBroadcast(intent);
                    stopSelf();
                }
            });
            // Tapping any stream icon closes the panel when isCloseOnTap is set.
            ringIcon = panelView.findViewById(R.id.imgRing);
            ringIcon.setOnClickListener(new CloseOnClickListener());
            notificationIcon = panelView.findViewById(R.id.imgNotification);
            notificationIcon.setOnClickListener(new CloseOnClickListener());
            mediaIcon = panelView.findViewById(R.id.imgMedia);
            mediaIcon.setOnClickListener(new CloseOnClickListener());
            alarmIcon = panelView.findViewById(R.id.imgAlarm);
            alarmIcon.setOnClickListener(new CloseOnClickListener());
            systemIcon = panelView.findViewById(R.id.imgSystem);
            systemIcon.setOnClickListener(new CloseOnClickListener());
            voiceIcon = panelView.findViewById(R.id.imgInCallVoice);
            voiceIcon.setOnClickListener(new CloseOnClickListener());

            ringRow = panelView.findViewById(R.id.viewRing);
            mediaRow = panelView.findViewById(R.id.viewMedia);
            alarmRow = panelView.findViewById(R.id.viewAlarm);
            systemRow = panelView.findViewById(R.id.viewSystem);
            voiceRow = panelView.findViewById(R.id.viewVoice);
            notificationRow = panelView.findViewById(R.id.viewNotification);

            titleText = panelView.findViewById(R.id.txtTitle);
            // A single colour, from iconColorPanel or the light gray default, is used for the
            // title text and every icon.
            int panelIconColor = AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(AppVolumePSlider.appContext, R.color.colorGrayLight));

            titleText.setTextColor(panelIconColor);


            // Each icon drawable is turned into a bitmap and tinted with panelIconColor through
            // AppHelper before it is shown.
            Bitmap ringIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_ring));
            ringIconDrawable = AppHelper.tintBitmap(ringIconDrawable, panelIconColor);
            ringIcon.setImageBitmap(ringIconDrawable);

            // The expand icon differs by orientation; the switch matches the layout choice above.
            switch (typeIndex) {
                case 0:
                    Bitmap expandIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_expand));
                    expandIconDrawable = AppHelper.tintBitmap(expandIconDrawable, panelIconColor);
                    expandButton.setImageBitmap(expandIconDrawable);
                    break;
                case 1://Horizontal:
                    expandIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_expand_horizontal));
                    expandIconDrawable = AppHelper.tintBitmap(expandIconDrawable, panelIconColor);
                    expandButton.setImageBitmap(expandIconDrawable);
                    break;
            }

            Bitmap notificationIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_notification));
            notificationIconDrawable = AppHelper.tintBitmap(notificationIconDrawable, panelIconColor);
            notificationIcon.setImageBitmap(notificationIconDrawable);

            Bitmap mediaIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_media));
            mediaIconDrawable = AppHelper.tintBitmap(mediaIconDrawable, panelIconColor);
            mediaIcon.setImageBitmap(mediaIconDrawable);

            Bitmap alarmIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_alarm));
            alarmIconDrawable = AppHelper.tintBitmap(alarmIconDrawable, panelIconColor);
            alarmIcon.setImageBitmap(alarmIconDrawable);

            Bitmap systemIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_system));
            systemIconDrawable = AppHelper.tintBitmap(systemIconDrawable, panelIconColor);
            systemIcon.setImageBitmap(systemIconDrawable);

            Bitmap voiceIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_incallvoice));
            voiceIconDrawable = AppHelper.tintBitmap(voiceIconDrawable, panelIconColor);
            voiceIcon.setImageBitmap(voiceIconDrawable);

            // Indices 0 to 8 map to nine screen anchors, with 2, center right, as the default; any
            // other value leaves the params at their default gravity.
            switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
                case 0://Center:
                    params.gravity = Gravity.CENTER;
                    break;
                case 1://CenterLeft:
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;
                case 2://CenterRight:
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
                case 3://TopLeft:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 4://TopCenter:
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 5://TopRight:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 6://BottomLeft:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 7://BottomCenter:
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case 8://BottomRight:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }
            // Throws if selectedSlider is outside the array; the catch then drops the panel.
            String[] items = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);
            titleText.setText(items[selectedSlider]);

            // A comma-free substring test: with SelectedItems holding "RingMedia" or "Ring,Media",
            // the ring and media rows stay visible and the rest are hidden. The value "ALL" skips
            // the loop and leaves the layout's own visibility. With nothing stored, only the
            // stream that opened the panel is shown.
            String selectedItems = AppVolumePSlider.sharedPreferences.getString("SelectedItems", items[selectedSlider]);
            for (int i = 0; i < items.length; i++) {
                if (!"ALL".equals(selectedItems)) {
                    boolean isVisible = selectedItems.contains(items[i]);
                    // Row selection relies on the array order ring, notification, media, alarm,
                    // system, in-call voice; entries past index 5 match no case.
                    switch (i) {
                        case 0://Ring:
                            setRowVisible(ringRow, isVisible);
                            break;
                        case 1://Notification:
                            setRowVisible(notificationRow, isVisible);
                            break;
                        case 2://Media:
                            setRowVisible(mediaRow, isVisible);
                            break;
                        case 3://Alarm:
                            setRowVisible(alarmRow, isVisible);
                            break;
                        case 4://System:
                            setRowVisible(systemRow, isVisible);
                            break;
                        case 5://InCallVoice:
                            setRowVisible(voiceRow, isVisible);
                            break;

                    }
                }
            }
            // Added only after every view is set up, so the window appears already sized to the
            // visible rows.
            windowManager.addView(panelView, params);
            // Runs after addView, so the entry animation plays on a card that is already attached.
            animatePanelIn();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the full panel. It has no title, no expand button and no root touch listener, so only
     * the stream icons or the timer close it.
     */
    public void showAllPanel(Context context, Intent intent) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            int selectedSlider = 0;
           // selectedSlider is read here but nothing below uses it.
           if (intent.getExtras() != null) {
                selectedSlider = intent.getExtras().getInt("args_control_id", 0);
            }
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                    PixelFormat.TRANSLUCENT);
            // The same layout choice as showPanel, but with the _all layouts.
            int typeIndex = AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0);
            switch (typeIndex) {
                case 0: 
                    panelView = inflater.inflate(R.layout.float_vertical_main_all, null);
                    alarmVerticalBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaVerticalBar = panelView.findViewById(R.id.seekBarMedia);
                    phoneVerticalBar = panelView.findViewById(R.id.seekBarPhone);
                    systemVerticalBar = panelView.findViewById(R.id.seekBarSystem);
                    callVerticalBar = panelView.findViewById(R.id.seekBarCall);
                    notificationVerticalBar = panelView.findViewById(R.id.seekBarNotification);

                    this.bindVerticalSeekBar(alarmVerticalBar, AudioManager.STREAM_ALARM);
                    this.bindVerticalSeekBar(mediaVerticalBar, AudioManager.STREAM_MUSIC);
                    this.bindVerticalSeekBar(phoneVerticalBar, AudioManager.STREAM_RING);
                    this.bindVerticalSeekBar(systemVerticalBar, AudioManager.STREAM_SYSTEM);
                    this.bindVerticalSeekBar(callVerticalBar, AudioManager.STREAM_VOICE_CALL);
                    this.bindVerticalSeekBar(notificationVerticalBar, AudioManager.STREAM_NOTIFICATION);
                    break;
                case 1: 
                    panelView = inflater.inflate(R.layout.float_main_all, null);
                    alarmSeekBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaSeekBar = panelView.findViewById(R.id.seekBarMedia);
                    phoneSeekBar = panelView.findViewById(R.id.seekBarPhone);
                    systemSeekBar = panelView.findViewById(R.id.seekBarSystem);
                    callSeekBar = panelView.findViewById(R.id.seekBarCall);
                    notificationSeekBar = panelView.findViewById(R.id.seekBarNotification);

                    bindSeekBar(alarmSeekBar, AudioManager.STREAM_ALARM);
                    bindSeekBar(mediaSeekBar, AudioManager.STREAM_MUSIC);
                    bindSeekBar(phoneSeekBar, AudioManager.STREAM_RING);
                    bindSeekBar(systemSeekBar, AudioManager.STREAM_SYSTEM);
                    bindSeekBar(callSeekBar, AudioManager.STREAM_VOICE_CALL);
                    bindSeekBar(notificationSeekBar, AudioManager.STREAM_NOTIFICATION);
                    break;
            }
            topCard = panelView.findViewById(R.id.viewTop);
            topCard.setCardBackgroundColor(AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(getApplicationContext(), R.color.colorWhite)));
            topCard.setAlpha((float) AppVolumePSlider.sharedPreferences.getInt("transparency", 100) / 100);

            ringIcon = panelView.findViewById(R.id.imgRing);
            ringIcon.setOnClickListener(new CloseOnClickListener());
            notificationIcon = panelView.findViewById(R.id.imgNotification);
            notificationIcon.setOnClickListener(new CloseOnClickListener());
            mediaIcon = panelView.findViewById(R.id.imgMedia);
            mediaIcon.setOnClickListener(new CloseOnClickListener());
            alarmIcon = panelView.findViewById(R.id.imgAlarm);
            alarmIcon.setOnClickListener(new CloseOnClickListener());
            systemIcon = panelView.findViewById(R.id.imgSystem);
            systemIcon.setOnClickListener(new CloseOnClickListener());
            voiceIcon = panelView.findViewById(R.id.imgInCallVoice);
            voiceIcon.setOnClickListener(new CloseOnClickListener());

            ringRow = panelView.findViewById(R.id.viewRing);
            mediaRow = panelView.findViewById(R.id.viewMedia);
            alarmRow = panelView.findViewById(R.id.viewAlarm);
            systemRow = panelView.findViewById(R.id.viewSystem);
            voiceRow = panelView.findViewById(R.id.viewVoice);
            notificationRow = panelView.findViewById(R.id.viewNotification);

            int panelIconColor = AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(AppVolumePSlider.appContext, R.color.colorGrayLight));

            Bitmap ringIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_ring));
            ringIconDrawable = AppHelper.tintBitmap(ringIconDrawable, panelIconColor);
            ringIcon.setImageBitmap(ringIconDrawable);

            Bitmap notificationIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_notification));
            notificationIconDrawable = AppHelper.tintBitmap(notificationIconDrawable, panelIconColor);
            notificationIcon.setImageBitmap(notificationIconDrawable);

            Bitmap mediaIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_media));
            mediaIconDrawable = AppHelper.tintBitmap(mediaIconDrawable, panelIconColor);
            mediaIcon.setImageBitmap(mediaIconDrawable);

            Bitmap alarmIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_alarm));
            alarmIconDrawable = AppHelper.tintBitmap(alarmIconDrawable, panelIconColor);
            alarmIcon.setImageBitmap(alarmIconDrawable);

            Bitmap systemIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_system));
            systemIconDrawable = AppHelper.tintBitmap(systemIconDrawable, panelIconColor);
            systemIcon.setImageBitmap(systemIconDrawable);

            Bitmap voiceIconDrawable = AppHelper.drawableToBitmap(ContextCompat.getDrawable(AppVolumePSlider.appContext, R.drawable.icn_notif_incallvoice));
            voiceIconDrawable = AppHelper.tintBitmap(voiceIconDrawable, panelIconColor);
            voiceIcon.setImageBitmap(voiceIconDrawable);

            switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
                case 0://Center:
                    params.gravity = Gravity.CENTER;
                    break;
                case 1://CenterLeft:
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    break;
                case 2://CenterRight:
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    break;
                case 3://TopLeft:
                    params.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 4://TopCenter:
                    params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case 5://TopRight:
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 6://BottomLeft:
                    params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case 7://BottomCenter:
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case 8://BottomRight:
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
            }
            String[] items = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);

            // Reads SelectedToggles, not SelectedItems, and defaults to "ALL", so with nothing
            // stored every row is shown.
            String selectedItems = AppVolumePSlider.sharedPreferences.getString("SelectedToggles", "ALL");
            for (int i = 0; i < items.length; i++) {
                if (!"ALL".equals(selectedItems)) {
                    boolean isVisible = selectedItems.contains(items[i]);
                    switch (i) {
                        case 0://Ring:
                            setRowVisible(ringRow, isVisible);
                            break;
                        case 1://Notification:
                            setRowVisible(notificationRow, isVisible);
                            break;
                        case 2://Media:
                            setRowVisible(mediaRow, isVisible);
                            break;
                        case 3://Alarm:
                            setRowVisible(alarmRow, isVisible);
                            break;
                        case 4://System:
                            setRowVisible(systemRow, isVisible);
                            break;
                        case 5://InCallVoice:
                            setRowVisible(voiceRow, isVisible);
                            break;

                    }
                }
            }
            // This is the only place this panel is attached; onDestroy removes it through
            // panelView.
            windowManager.addView(panelView, params);
            animatePanelIn();
        } catch (Exception ex) {
        }
    }

    /**
     * Sets the bar's range to the stream's maximum index and its position to the current level
     * before the listener is attached, so this first sync does not write a volume or touch the
     * timer. For example, a stream with max 15 at level 7 puts the thumb just below the middle.
     */
    private void bindVerticalSeekBar(VerticalSeekBar seekBar, int streamConstant) {
        // setMax runs before setProgress so the progress is checked against the stream's real
        // range and not the bar's previous maximum.
        int maxValue = audioManager.getStreamMaxVolume(streamConstant);
        seekBar.setMax(maxValue);
        int currentValue = audioManager.getStreamVolume(streamConstant);
        seekBar.setProgress(currentValue);
        // A custom height is applied only after the user has changed it; the height comes from
        // sizeOfVerticalBar, default 500 pixels, and the width stays WRAP_CONTENT.
        boolean isChanged = AppVolumePSlider.sharedPreferences.getBoolean("issizechanged", false);
        if (isChanged) {
            int size = AppVolumePSlider.sharedPreferences.getInt("sizeOfVerticalBar", 500);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    size
            );
            seekBar.setLayoutParams(lp);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // From API 24 this bar refuses every change, not only a change to zero, while Do
                // Not Disturb policy access is missing, shows a toast, and leaves the timer alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (notificationManager.isNotificationPolicyAccessGranted() == false) {
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                try {
                    // FLAG_REMOVE_SOUND_AND_VIBRATE stops queued volume feedback sounds; a
                    // rejected change, such as a SecurityException, is dropped without retry.
                    audioManager.setStreamVolume(streamConstant, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception ex) {
                }
                // Restarts the hide countdown at a fixed 3500 ms after each change, whatever
                // panelDuration was, so the panel stays up while the user keeps dragging.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 3500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Same binding as the vertical version, but with no custom size handling.
     */
    private void bindSeekBar(SeekBar seekBar, int streamConstant) {
        int maxValue = audioManager.getStreamMaxVolume(streamConstant);
        seekBar.setMax(maxValue);
        int currentValue = audioManager.getStreamVolume(streamConstant);
        seekBar.setProgress(currentValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Here the Do Not Disturb access check applies only when the bar reaches 0;
                // non-zero values go straight to setStreamVolume.
                if (progress == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (notificationManager.isNotificationPolicyAccessGranted() == false) {
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                try {
                    audioManager.setStreamVolume(streamConstant, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception ex) {
                }
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 3500);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Does nothing when animateOnPanel is off, and the card then simply appears.
     */
    private void animatePanelIn() {
        boolean isAnimate = AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true);
        if (isAnimate == false) {
            return;
        }
        // Cancelling both animations and clearing the card's animation stops a hide still running
        // from an earlier panel from fighting the new entry.
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        topCard.setAnimation(null);

        // bottom_in is the default; the switch below replaces it for each known position index, so
        // an unknown index keeps bottom_in.
        showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        // The direction follows the anchor: left anchors slide from the left, right anchors from
        // the right, bottom center from the bottom, and center or top center fade.
        switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
            case 1://CenterLeft:
            case 3://TopLeft:
            case 6://BottomLeft:
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                break;
            case 2://CenterRight:
            case 5://TopRight:
            case 8://BottomRight:
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                break;
            case 7://BottomCenter:
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
                break;
            case 0://Center:
            case 4://TopCenter:
                showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                break;
        }
        // 200 ms overrides whatever duration the anim resource sets; the 250 ms stop delay depends
        // on it staying shorter.
        showAnimation.setDuration(200);
        topCard.startAnimation(showAnimation);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, the main
     * thread, so posted runnables can touch views.
     */
    Handler handler = new Handler();
    /**
     * Replaced on every start; the seek bar listeners and onDestroy always act on whichever
     * runnable is current.
     */
    Runnable hideRunnable;

    /**
     * Only plays the exit animation and hides the card; the window itself is removed later, in
     * onDestroy.
     */
    private void dismissPanel() {
        boolean isAnimate = AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true);
        // With animations off this returns at once, so the card stays visible until stopSelf, 250
        // ms later, removes the window.
        if (isAnimate == false) {
            return;
        }
        if (showAnimation != null) {
            showAnimation.cancel();
        }
        if (hideAnimation != null) {
            hideAnimation.cancel();
        }
        // Clears any entry animation still attached so the exit starts from the card's real state.
        topCard.setAnimation(null);
        hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
        // The exit direction mirrors the entry one for the same position index, with bottom_out as
        // the default.
        switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
            case 1://CenterLeft:
            case 3://TopLeft:
            case 6://BottomLeft:
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                break;
            case 2://CenterRight:
            case 5://TopRight:
            case 8://BottomRight:
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                break;
            case 7://BottomCenter:
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
                break;
            case 0://Center:
            case 4://TopCenter:
                hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                break;
        }
        hideAnimation.setDuration(200);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            // A view animation does not change the view's real properties, so without GONE the
            // card would snap back into view for the gap before stopSelf removes the window.
            @Override
            public void onAnimationEnd(Animation arg0) {
                    if (topCard != null) {
                       topCard.setVisibility(View.GONE);
                    }
            }
        });
        topCard.startAnimation(hideAnimation);
    }

    /**
     * GONE rather than INVISIBLE frees the row's space, so the WRAP_CONTENT window shrinks to the
     * rows that remain.
     */
    private void setRowVisible(LinearLayout linearLayout, boolean visible) {
        if (visible) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shared by every stream icon: when isCloseOnTap is on (the default), a tap runs the same exit
     * as the timer; when it is off, the icons do nothing.
     */
    public class CloseOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true)) {
                dismissPanel();
                // The 250 ms delay lets the 200 ms exit animation finish before onDestroy removes
                // the window.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                    }
                }, 250);
            }
        }
    }
}
