/*
 * Intercepts the hardware volume keys through an accessibility key filter, changes the volume of
 * one audio stream per press, and shows a floating overlay panel with one slider per stream.
 * onKeyEvent drives the flow: on key down, detectSliderIndex picks the stream and changes its
 * volume, then showPanel builds the overlay, or adjustSelectedStream refreshes the bars of a panel
 * that is already up. While the key is held, holdHandler repeats the change. On key up,
 * hidePanelTask is queued on hideHandler, and it removes the panel unless isKeyHeld is true. The
 * panelView, isKeyHeld, the two Runnables and selectedItemIndex are shared by these paths, and
 * every setting is read from AppVolumePSlider.sharedPreferences at the moment it is needed.
 */
package com.draritro.volumecontrollikeandroidp.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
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
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;
import com.draritro.volumecontrollikeandroidp.widget.VerticalSeekBar;

public class RockerService extends AccessibilityService {

    /**
     * Scratch flag for the row loop in showPanel: true when the current row's name appears in the
     * SelectedItems preference.
     */
    private boolean streamSelected = true;

    /**
     * Used to check notification policy access before a slider may write a volume.
     */
    private NotificationManager notificationManager;
    /**
     * Assigned in onCreate and again in initServices; every volume read and write goes through it.
     */
    private AudioManager audioManager = null;
    private LayoutInflater layoutInflater;
    /**
     * Adds the overlay in showPanel and removes it in dismissPanel.
     */
    private WindowManager windowManager;
    /**
     * Scratch pair reused for each icon in showPanel: a drawable is turned into a bitmap and
     * tinted before it is put on an ImageView.
     */
    private Bitmap iconBitmap;
    private Drawable iconDrawable;

    //toggle between two view
    private int seekbarType;

    //show alarm volume icon
    private ImageView alarmIcon;
    /**
     * Row holders in the inflated panel; setRowVisible shows or collapses them. Each stream has a
     * VerticalSeekBar, filled when the style preference is 0, and a SeekBar, filled when it is 1.
     */
    private LinearLayout alarmView;
    private VerticalSeekBar alarmSeekBar = null;
    private SeekBar alarmBar = null;

    // show media volume icon
    private ImageView mediaIcon;
    private LinearLayout mediaView;
    private VerticalSeekBar mediaSeekBar = null;
    private SeekBar mediaBar = null;

    // show ring volume icon
    private ImageView ringIcon;
    private LinearLayout ringView;
    private VerticalSeekBar ringSeekBar = null;
    private SeekBar ringBar = null;

    // show system volume icon
    private ImageView systemIcon;
    private LinearLayout systemView;
    private VerticalSeekBar systemSeekBar = null;
    private SeekBar systemBar = null;

    // show call volume icon
    private ImageView voiceIcon;
    private LinearLayout voiceView;
    private VerticalSeekBar callSeekBar = null;
    private SeekBar callBar = null;

    // show notification volume icon
    private ImageView notificationIcon;
    private LinearLayout notificationView;
    private VerticalSeekBar notificationSeekBar = null;
    private SeekBar notificationBar = null;

    //expand 'P' volume slider.
    private ImageView expandIcon;

    /**
     * Root of the overlay. onKeyEvent treats non-null as a panel that is already shown, so it
     * refreshes the bars instead of building a new one; dismissPanel and the catch in showPanel
     * reset it to null.
     */
    private View panelView;
    /**
     * The card with id viewTop; it takes the background colour, the alpha and the show and hide
     * animations.
     */
    private CardView panelCard;
    /**
     * Built once in initServices; only its gravity is rewritten by each showPanel.
     */
    private WindowManager.LayoutParams layoutParams;

    // animations
    private Animation showAnimation;
    /**
     * Kept so the next show or hide can reset the animation that was running last.
     */
    private Animation hideAnimation;

    // source detected from the last volume key change
    private int volumeSource;

    //index of the selected item in the slider
    private int selectedItemIndex;

    //shows Title for volume slider
    private TextView titleText;

    //indicates that user either pressing volume up or volume Down.
    private boolean volumeUp;

    //array of names that needs to be displayed
    private String[] itemNames;

    //how long the panel stays visible, in milliseconds
    public int panelDurationMs = SHOW_DURATION_MS;
    /**
     * Fixed countdown used after a key down on a visible panel and after each slider change.
     * panelDurationMs is used after key up and when a panel is first shown, and initServices
     * overwrites it from preferences.
     */
    private static final int SHOW_DURATION_MS = 3500;

    // handler for timer events
    Handler hideHandler = new Handler();

    /**
     * Drives the auto-repeat while a volume key is held, separate from the hide countdown on
     * hideHandler.
     */
    Handler holdHandler = new Handler();
    /**
     * Replaced by every showPanel call; both handlers cancel it by reference, so only the latest
     * instance can be cancelled.
     */
    Runnable hidePanelTask;
    /**
     * A new Runnable is made on each key down that finds a panel already shown; repeatVolumeChange
     * reposts it.
     */
    Runnable holdRepeatTask;
    /**
     * True from ACTION_DOWN until ACTION_UP; hidePanelTask and the repeat Runnable check it so the
     * panel stays up and keeps changing while the key is held.
     */
    private boolean isKeyHeld;


    @Override
    public void onCreate() {
        // initServices reads AppVolumePSlider.sharedPreferences, so that static must already be
        // set when the service is created.
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initServices();
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {
        // Returning false for any other key hands it back to the system untouched.
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                )
            return false;

        // Snooze window set by LongPressListener: start time plus milisForScreenshot, 20000 by
        // default. With a start of T, keys pass to the system until T + 20000. With no start
        // stored, 0 + 20000 is long past, so no snooze applies.
        long timeLeftForScreenshot = AppVolumePSlider.sharedPreferences.getLong("currentTimeStartForScreenshot", 0)
                + AppVolumePSlider.sharedPreferences.getInt("milisForScreenshot", 20000);

        if (timeLeftForScreenshot > System.currentTimeMillis()) {
            return false;
        }

        // A missing overlay permission only shows a toast and does not stop processing; addView in
        // showPanel then fails inside its catch and no panel appears.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.canDrawOverlays(getApplicationContext()) )
        {
            try {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.txt_floatingPermission),
                        Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
        }

        // Stored in a field because probeVolumeSource and the repeat path read the direction
        // without receiving it as a parameter.
        volumeUp = (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP);
        int action = event.getAction();

        try {
            // Key up stops the repeat and restarts the hide countdown with the preference-based
            // duration, so the panel lingers for that long after release.
            if (action == KeyEvent.ACTION_UP) {
                isKeyHeld = false;

                hideHandler.removeCallbacks(hidePanelTask);
                if (holdHandler != null)
                    holdHandler.removeCallbacks(holdRepeatTask);

                hideHandler.postDelayed(hidePanelTask, panelDurationMs);

                return true;
            } else if (action == KeyEvent.ACTION_DOWN) {

                // Changes a stream's volume as a side effect and sets selectedItemIndex before any
                // bar is refreshed or built.
                detectSliderIndex();

                isKeyHeld = true;

                // The panel is already shown: the countdown restarts from 3500 ms, the selected
                // bar is re-read from AudioManager, and after 150 ms repeating begins if the key
                // is still down.
                if (panelView != null) {
                    hideHandler.removeCallbacks(hidePanelTask);
                    hideHandler.postDelayed(hidePanelTask, SHOW_DURATION_MS);
                    adjustSelectedStream();


                    holdRepeatTask = new Runnable() {
                        @Override
                        public void run() {
                            if (isKeyHeld) {
                                repeatVolumeChange();
                            }
                        }
                    };
                    holdHandler.postDelayed(holdRepeatTask, 150);



                } else {
                    dismissPanel();
                    resetPanelTimer();
                }
            }
        }
        catch (Exception ignored)
        {
        }
        // Both up and down are consumed, even when an exception was swallowed, so the system never
        // applies its own volume step to these keys.
        return true; // Consume volume key event
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // The new info replaces the service configuration; FLAG_REQUEST_FILTER_KEY_EVENTS is what
        // makes onKeyEvent receive key presses.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        info.flags |= AccessibilityServiceInfo.FLAG_REQUEST_FILTER_KEY_EVENTS;
        setServiceInfo(info);
    }

    /**
     * Moves the stream one step and clamps it to 0..max. For example, with max 15 and current 15,
     * raising does nothing; with current 0, lowering does nothing; with current 7, raising sets 8.
     */
    private void adjustStreamVolume(boolean volumeUp, int streamtype) {
        int maxVolume = audioManager.getStreamMaxVolume(streamtype);
        int currentVlume = audioManager.getStreamVolume(streamtype);
        if (volumeUp) {
            try {
                if (currentVlume < maxVolume) {
                    audioManager.setStreamVolume(streamtype, (currentVlume + 1), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            catch (Exception ignored)
            {

            }

        } else {
            try {
                if (currentVlume != 0) {
                    audioManager.setStreamVolume(streamtype, (currentVlume - 1), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            catch (Exception ignored)
            {

            }

        }

    }

    /**
     * The view is removed only while it is attached (it has a window token). The finally block
     * clears panelView even if removeView throws. A second call after removal only cancels the two
     * callbacks.
     */
    private void dismissPanel() {
        if (panelView != null && windowManager != null &&
                panelView.getWindowToken() != null) {

            try {
                windowManager.removeView(panelView);
            } catch (Exception ignored) {
            } finally {
                panelView = null;
            }
        }
        try {
            if (hideHandler != null)
                hideHandler.removeCallbacks(hidePanelTask);
            if (holdHandler != null)
                holdHandler.removeCallbacks(holdRepeatTask);

        } catch (Exception ignored) {

        }
    }

    /**
     * Only refreshes a bar, because the volume was already changed in detectSliderIndex. Row index
     * 0..5 maps to ring, notification, media, alarm, system and call, the same order showPanel
     * uses for itemNames and rows. Index 6 matches no case, so no bar is touched.
     */
    private void adjustSelectedStream() {
        seekbarType = AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0);
        switch (seekbarType) {
            case 0:
                switch (selectedItemIndex) {
                    case 0:
                        syncVerticalSeekBar(ringSeekBar, AudioManager.STREAM_RING, volumeUp);
                        break;
                    case 1:
                        syncVerticalSeekBar(notificationSeekBar, AudioManager.STREAM_NOTIFICATION, volumeUp);
                        break;
                    case 2:
                        syncVerticalSeekBar(mediaSeekBar, AudioManager.STREAM_MUSIC, volumeUp);
                        break;
                    case 3:
                        syncVerticalSeekBar(alarmSeekBar, AudioManager.STREAM_ALARM, volumeUp);
                        break;
                    case 4:
                        syncVerticalSeekBar(systemSeekBar, AudioManager.STREAM_SYSTEM, volumeUp);
                        break;
                    case 5:
                        syncVerticalSeekBar(callSeekBar, AudioManager.STREAM_VOICE_CALL, volumeUp);
                        break;
                }
                break;
            case 1:
                switch (selectedItemIndex) {
                    case 0:
                        syncSeekBar(ringBar, AudioManager.STREAM_RING, volumeUp);
                        break;
                    case 1:
                        syncSeekBar(notificationBar, AudioManager.STREAM_NOTIFICATION, volumeUp);
                        break;
                    case 2:
                        syncSeekBar(mediaBar, AudioManager.STREAM_MUSIC, volumeUp);
                        break;
                    case 3:
                        syncSeekBar(alarmBar, AudioManager.STREAM_ALARM, volumeUp);
                        break;
                    case 4:
                        syncSeekBar(systemBar, AudioManager.STREAM_SYSTEM, volumeUp);
                        break;
                    case 5:
                        syncSeekBar(callBar, AudioManager.STREAM_VOICE_CALL, volumeUp);
                        break;

                }
                break;

        }


    }


    /**
     * Runs once from onCreate; the objects built here are reused by every panel.
     */
    private void initServices() {

        notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        layoutInflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // A wrap-content overlay whose window type depends on the SDK level. It is not focusable,
        // so keys and other input keep going to the app below. It also receives outside touches
        // and is shown over the lock screen.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR :
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        // Row names in row order; showPanel uses them for the title and to match the SelectedItems
        // string.
        itemNames = getApplicationContext().getResources().getStringArray(R.array.volumebar_array);
        // The stored value is in seconds; the default 5 gives 5000 ms.
        panelDurationMs = AppVolumePSlider.sharedPreferences.getInt
                ("PanelDurationSeconds", 5) * 1000;


    }

    /**
     * Each repeat changes the volume again and refreshes the bar, then reposts itself 200 ms
     * later. The chain stops when key up or dismissPanel removes the Runnable, or when isKeyHeld
     * is false at the next run.
     */
    private void repeatVolumeChange() {
        detectSliderIndex();
        adjustSelectedStream();

        if (holdHandler != null && holdRepeatTask != null)
            holdHandler.postDelayed(holdRepeatTask, 200);
    }

    /**
     * A sliderIndex of 0 means auto-detect, handled by probeVolumeSource. Values 1 to 6 fix the
     * stream, and the row is the value minus 1: for example, 3 gives STREAM_MUSIC and row 2. Any
     * other value changes nothing and leaves selectedItemIndex as it was.
     */
    private void detectSliderIndex() {
        volumeSource = 2;

        int sliderIndex = AppVolumePSlider.sharedPreferences.getInt
                ("sliderIndex", 0);

        if (sliderIndex == 0) {
            // The probe already changes the volume; its result is an AudioManager stream type,
            // translated here to a row index. For example, 0 (voice call) gives row 5, and 3
            // (music) gives row 2.
            volumeSource = probeVolumeSource(audioManager);
            switch (volumeSource) {
                case 0:
                    selectedItemIndex = 5;
                    break;
                case 1:
                    selectedItemIndex = 4;
                    break;
                case 2:
                    selectedItemIndex = 0;
                    break;
                case 3:
                    selectedItemIndex = 2;
                    break;
                case 4:
                    selectedItemIndex = 3;
                    break;
                case 5:
                    selectedItemIndex = 1;
                    break;
                case 6:
                    selectedItemIndex = 6;
                    break;
            }


        } else {
            // Re-read with a default of 1, but this branch runs only when the stored value is
            // non-zero, so the default never applies.
            switch (AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 1)) {
                case 1:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_RING);
                    selectedItemIndex = 0;
                    break;
                case 2:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_NOTIFICATION);
                    selectedItemIndex = 1;
                    break;
                case 3:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_MUSIC);
                    selectedItemIndex = 2;
                    break;

                case 4:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_ALARM);
                    selectedItemIndex = 3;
                    break;
                case 5:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_SYSTEM);
                    selectedItemIndex = 4;
                    break;
                case 6:
                    adjustStreamVolume(volumeUp, AudioManager.STREAM_VOICE_CALL);
                    selectedItemIndex = 5;
                    break;
            }

        }
    }

    /**
     * Re-reads the duration because showPanel posts its hide countdown with panelDurationMs.
     */
    private void resetPanelTimer() {
        panelDurationMs = AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5) * 1000;

        showPanel();
    }

    /**
     * Returns the AudioManager stream type the system changed for this key press, and performs
     * that change through adjustVolume. When music is playing, the system-chosen stream is
     * adjusted and music (3) is assumed without checking.
     */
    private int probeVolumeSource(AudioManager audioManager) {
        if (audioManager.isMusicActive()) {
            if (volumeUp) {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            return 3;
        } else {
            // Snapshot of every stream before the adjustment; the stream that differs afterwards
            // is the one the system picked.
            int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int callVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int voicecallVolume = 0;
            try {
                // stream type 6 (Bluetooth SCO)
                voicecallVolume = audioManager.getStreamVolume(6);

            } catch (Exception ignored) {

            }


            // The real user-visible change; it uses the system's choice of stream rather than
            // naming one.
            if (this.volumeUp) {
                audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            } else {
                audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }

            int ringVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int callVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int systemVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int alarmVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            int musicVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int notificationVolume1 = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int voicecallVolume1 = 0;
            try {
                voicecallVolume1 = audioManager.getStreamVolume(6);

            } catch (Exception ignored) {
            }

            // The first differing stream wins, in the order ring, call, alarm, music,
            // notification, SCO, system. When several streams move together, the earliest in this
            // order is reported.
            if (ringVolume != ringVolume1)
                return 2;
            else if (callVolume != callVolume1)
                return 0;
            else if (alarmVolume != alarmVolume1)
                return 4;
            else if (musicVolume != musicVolume1)
                return 3;
            else if (notificationVolume != notificationVolume1)
                return 5;
            else if (voicecallVolume != voicecallVolume1)
                return 6;

            else if (systemVolume != systemVolume1)
                return 1;

            else {

                // Nothing moved, which happens when the chosen stream is already at its limit. The
                // code steps the opposite way to find the stream, then steps back. For example,
                // with ring at max 7 and up pressed, the first raise does nothing, lowering gives
                // 6 and reveals ring, and the raise below returns it to 7.
                if (!this.volumeUp) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }

                int ringVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                int callVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                int systemVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                int alarmVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                int musicVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int notificationVolume2 = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                // Starts from the previous reading so a failed read here counts as unchanged.
                int voicecallVolume2 = voicecallVolume1;
                try {
                    voicecallVolume2 = audioManager.getStreamVolume(6);

                } catch (Exception ignored) {
                }

                // Undoes the probing step so the stream ends where the requested direction left
                // it.
                if (this.volumeUp) {
                    audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } else {
                    audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }

                if (ringVolume != ringVolume2)
                    return 2;
                else if (callVolume != callVolume2)
                    return 0;
                else if (alarmVolume != alarmVolume2)
                    return 4;
                else if (musicVolume != musicVolume2)
                    return 3;
                else if (notificationVolume != notificationVolume2)
                    return 5;
                else if (voicecallVolume != voicecallVolume2)
                    return 6;

                else if (systemVolume != systemVolume2)
                    return 1;
            }

            // STREAM_RING is 2, the same code the ring comparison returns, so an undetected stream
            // is treated as ring.
            return AudioManager.STREAM_RING;
        }

    }

    /**
     * Used for the horizontal style. The bar's range and position come from the stream, and every
     * progress change is written back to that stream.
     */
    private void bindSeekBar(final SeekBar seekBar, final int streamtype) {
        seekBar.setMax(audioManager.getStreamMaxVolume(streamtype));
        seekBar.setProgress(audioManager.getStreamVolume(streamtype));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Fires for drags and also for setProgress from syncSeekBar, since fromUser is
            // ignored. A sync therefore writes the same volume back and resets the countdown; both
            // key paths post holdRepeatTask after the sync, so the removal below does not end the
            // repeat.
            public void onProgressChanged(SeekBar seekBar, int selectedProgress, boolean fromUser) {
                // Writing zero is skipped with a toast on Android N and later until notification
                // policy access is granted.
                if (selectedProgress == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            && !notificationManager.isNotificationPolicyAccessGranted()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                try {
                    audioManager.setStreamVolume(streamtype, selectedProgress,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                } catch (Exception ignored) {
                }

                // Each change restarts the 3500 ms countdown, so the panel stays up while the user
                // drags.
                hideHandler.removeCallbacks(hidePanelTask);

                if (holdHandler != null)
                    holdHandler.removeCallbacks(holdRepeatTask);

                hideHandler.postDelayed(hidePanelTask, SHOW_DURATION_MS);

            }
        });
    }

    /**
     * Only reads the stream's current max and level into the bar; it changes no volume.
     */
    private void syncVerticalSeekBar(final VerticalSeekBar seekBar, final int streamtype, final boolean volumeInred) {
        seekBar.setMax(audioManager.getStreamMaxVolume(streamtype));
        seekBar.setProgress(audioManager.getStreamVolume(streamtype));

    }

    private void syncSeekBar(final SeekBar seekBar, final int streamtype, final boolean volumeInred) {
        seekBar.setMax(audioManager.getStreamMaxVolume(streamtype));
        seekBar.setProgress(audioManager.getStreamVolume(streamtype));

    }

    /**
     * Used for the vertical style. Unlike bindSeekBar, the policy-access check applies to every
     * progress value, so on N and later without that access no change from this bar reaches the
     * stream.
     */
    private void bindVerticalSeekBar(VerticalSeekBar seekBar, final int streamtype) {
        seekBar.setMax(audioManager.getStreamMaxVolume(streamtype));
        seekBar.setProgress(audioManager.getStreamVolume(streamtype));

        boolean isSizeChanged = AppVolumePSlider.sharedPreferences.
                getBoolean("issizechanged", false);

        // When the size preference is set, the bar height is fixed to sizeOfVerticalBar pixels
        // (default 500) and the width wraps its content.
        if (isSizeChanged) {
            int sizeOfBar = AppVolumePSlider.sharedPreferences.
                    getInt("sizeOfVerticalBar", 500);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    sizeOfBar
            );

            seekBar.setLayoutParams(params);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int selectedProgress, boolean fromUser) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        && !notificationManager.isNotificationPolicyAccessGranted()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.txt_donotdisturbPermission),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    audioManager.setStreamVolume(streamtype, selectedProgress,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                } catch (Exception ignored) {

                }

                hideHandler.removeCallbacks(hidePanelTask);

                if (holdHandler != null)
                    holdHandler.removeCallbacks(holdRepeatTask);

                hideHandler.postDelayed(hidePanelTask, SHOW_DURATION_MS);

            }
        });
    }


    /**
     * Builds a new overlay on each call. It inflates the layout for the chosen style, binds every
     * bar to its stream, colours and places the panel, then adds it and starts the hide countdown.
     * Any failure while building skips adding the window and clears panelView, but the hide task
     * is still created and posted.
     */
    public void showPanel() {
        try {

            // Style 0 inflates the vertical layout and 1 the horizontal one; both use the same
            // view ids. Any other value leaves panelView as it was, and when that is null the next
            // call throws into the catch, so no panel appears.
            seekbarType = AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0);
            switch (seekbarType) {
                case 0:
                    panelView = layoutInflater.inflate(R.layout.float_vertical_main, null);

                    alarmSeekBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaSeekBar = panelView.findViewById(R.id.seekBarMedia);
                    ringSeekBar = panelView.findViewById(R.id.seekBarPhone);
                    systemSeekBar = panelView.findViewById(R.id.seekBarSystem);
                    callSeekBar = panelView.findViewById(R.id.seekBarCall);
                    notificationSeekBar = panelView.findViewById(R.id.seekBarNotification);


                    bindVerticalSeekBar(alarmSeekBar, AudioManager.STREAM_ALARM);
                    bindVerticalSeekBar(mediaSeekBar, AudioManager.STREAM_MUSIC);
                    bindVerticalSeekBar(ringSeekBar, AudioManager.STREAM_RING);
                    bindVerticalSeekBar(systemSeekBar, AudioManager.STREAM_SYSTEM);
                    bindVerticalSeekBar(callSeekBar, AudioManager.STREAM_VOICE_CALL);
                    bindVerticalSeekBar(notificationSeekBar, AudioManager.STREAM_NOTIFICATION);

                    break;
                case 1:
                    panelView = layoutInflater.inflate(R.layout.float_main, null);

                    alarmBar = panelView.findViewById(R.id.seekBarAlarm);
                    mediaBar = panelView.findViewById(R.id.seekBarMedia);
                    ringBar = panelView.findViewById(R.id.seekBarPhone);
                    systemBar = panelView.findViewById(R.id.seekBarSystem);
                    callBar = panelView.findViewById(R.id.seekBarCall);
                    notificationBar = panelView.findViewById(R.id.seekBarNotification);


                    bindSeekBar(alarmBar, AudioManager.STREAM_ALARM);
                    bindSeekBar(mediaBar, AudioManager.STREAM_MUSIC);
                    bindSeekBar(ringBar, AudioManager.STREAM_RING);
                    bindSeekBar(systemBar, AudioManager.STREAM_SYSTEM);
                    bindSeekBar(callBar, AudioManager.STREAM_VOICE_CALL);
                    bindSeekBar(notificationBar, AudioManager.STREAM_NOTIFICATION);

                    break;
            }

            // close panel on tap panel
            panelView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (view.getId() == R.id.viewTop || view.getId() == R.id.imgExpand) {
                        return false;
                    } else if
                            (AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true)) {
                        hidePanelAnimation();
                        final android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissPanel();
                            }
                        }, 230);

                    }
                    return false;
                }
            });

            panelCard = panelView.findViewById(R.id.viewTop);
            // Setting a click listener makes the card clickable, so touches on the card are
            // consumed there and do not reach the root's close-on-tap listener.
            panelCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            panelCard.setCardBackgroundColor(AppVolumePSlider.sharedPreferences.
                    getInt("backColorPanel",
                            ContextCompat.
                                    getColor(getApplicationContext(), R.color.colorWhite)));

            // A percentage: 100 gives alpha 1.0 and 50 gives 0.5.
            int transparency = AppVolumePSlider.sharedPreferences.
                    getInt("transparency", 100);

            panelCard.setAlpha(transparency / 100f);

            // initialize expand icon
            expandIcon = panelView.findViewById(R.id.imgExpand);
            expandIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks ServiceCallReceiver to show the panel for all streams, then closes this
                    // overlay.
                    Intent intent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                    intent.setAction("action_floating_panel");
                    intent.putExtra("args_control_id", 0);
                    intent.putExtra("action_show_all", true);
                    sendBroadcast(intent);

                    dismissPanel();
                }
            });

            // A tap on any stream icon closes the panel when close-on-tap is enabled.
            ringIcon = panelView.findViewById(R.id.imgRing);
            ringIcon.setOnClickListener(new TapListener());
            notificationIcon = panelView.findViewById(R.id.imgNotification);
            notificationIcon.setOnClickListener(new TapListener());
            mediaIcon = panelView.findViewById(R.id.imgMedia);
            mediaIcon.setOnClickListener(new TapListener());
            alarmIcon = panelView.findViewById(R.id.imgAlarm);
            alarmIcon.setOnClickListener(new TapListener());
            systemIcon = panelView.findViewById(R.id.imgSystem);
            systemIcon.setOnClickListener(new TapListener());
            voiceIcon = panelView.findViewById(R.id.imgInCallVoice);
            voiceIcon.setOnClickListener(new TapListener());

            //action for long press on icon of various stream.
            if (AppVolumePSlider.sharedPreferences.getBoolean("isLongClickEnable", true)) {
                ringIcon.setOnLongClickListener(new LongPressListener());
                notificationIcon.setOnLongClickListener(new LongPressListener());
                mediaIcon.setOnLongClickListener(new LongPressListener());
                alarmIcon.setOnLongClickListener(new LongPressListener());
                systemIcon.setOnLongClickListener(new LongPressListener());
                voiceIcon.setOnLongClickListener(new LongPressListener());
            }
            ringView = panelView.findViewById(R.id.viewRing);
            mediaView = panelView.findViewById(R.id.viewMedia);
            alarmView = panelView.findViewById(R.id.viewAlarm);
            systemView = panelView.findViewById(R.id.viewSystem);
            voiceView = panelView.findViewById(R.id.viewVoice);
            notificationView = panelView.findViewById(R.id.viewNotification);
            titleText = panelView.findViewById(R.id.txtTitle);
            // One colour tints the title and every icon; each drawable is turned into a bitmap and
            // then tinted.
            int iconColor = AppVolumePSlider.sharedPreferences.
                    getInt("iconColorPanel", ContextCompat.
                            getColor(AppVolumePSlider.appContext, R.color.colorGrayLight));

            titleText.setTextColor(iconColor);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_ring);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            ringIcon.setImageBitmap(iconBitmap);

            // The expand icon image follows the panel style, vertical or horizontal.
            switch (seekbarType) {
                case 0:
                    iconDrawable
                            = ContextCompat.getDrawable(AppVolumePSlider.
                            appContext,
                            R.drawable.icn_expand);
                    iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
                    iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
                    expandIcon.setImageBitmap(iconBitmap);

                    break;
                case 1:
                    iconDrawable
                            = ContextCompat.getDrawable(AppVolumePSlider.
                            appContext,
                            R.drawable.icn_expand_horizontal);
                    iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
                    iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
                    expandIcon.setImageBitmap(iconBitmap);

                    break;
            }

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_notification);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            notificationIcon.setImageBitmap(iconBitmap);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_media);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            mediaIcon.setImageBitmap(iconBitmap);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_alarm);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            alarmIcon.setImageBitmap(iconBitmap);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_system);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            systemIcon.setImageBitmap(iconBitmap);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_incallvoice);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);
            voiceIcon.setImageBitmap(iconBitmap);

            iconDrawable
                    = ContextCompat.getDrawable(AppVolumePSlider.
                    appContext,
                    R.drawable.icn_notif_bluetooth);
            iconBitmap = AppHelper.drawableToBitmap(iconDrawable);
            iconBitmap = AppHelper.tintBitmap(iconBitmap, iconColor);

            // Mutates the shared layoutParams before addView. 0 is centre, 1 left-centre, 2
            // right-centre (the default), 3 top-left, 4 top-centre, 5 top-right, 6 bottom-left, 7
            // bottom-centre, 8 bottom-right.
            int sliderPositionIndex = AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2);
            switch (sliderPositionIndex) {
                case 0:
                    layoutParams.gravity = Gravity.CENTER;
                    break;
                case 1:
                    layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
                    break;
                case 5:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    break;
                case 6:
                    layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    break;
                case 7:
                    layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
                    break;
                case 8:
                    layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    break;
            }

            // selectedItemIndex was set by detectSliderIndex earlier in the same key press.
            titleText.setText(itemNames[selectedItemIndex]);
            // Defaults to the current row's own name, so without a saved choice only that row is
            // shown.
            String selecteditemsstring = AppVolumePSlider.sharedPreferences.getString("SelectedItems", itemNames[selectedItemIndex]);

            for (int i = 0; i < itemNames.length; i++) {
                // "ALL" leaves every row as the layout defines it. Any other string is matched by
                // substring: a row is shown when its name occurs anywhere in the string, otherwise
                // it is collapsed. Rows beyond index 5 are not affected.
                if (!"ALL".equals(selecteditemsstring)) {
                    if (selecteditemsstring.contains(itemNames[i]))
                        streamSelected = true;
                    else
                        streamSelected = false;

                    switch (i) {
                        case 0:
                            setRowVisible(ringView, streamSelected);
                            break;
                        case 1:
                            setRowVisible(notificationView, streamSelected);
                            break;
                        case 2:
                            setRowVisible(mediaView, streamSelected);
                            break;
                        case 3:
                            setRowVisible(alarmView, streamSelected);
                            break;
                        case 4:
                            setRowVisible(systemView, streamSelected);
                            break;
                        case 5:
                            setRowVisible(voiceView, streamSelected);
                            break;
                    }
                }
            }
            if (panelCard != null)
                panelCard.setVisibility(View.VISIBLE);

            // Attaching fails without overlay permission, among other causes; the catch then
            // clears panelView.
            windowManager.addView(panelView, layoutParams);
            showPanelAnimation();
        } catch (Exception ignored) {
            // Not shown, so the next key press builds the panel again.
            panelView = null;
        }


        //forces hiding of panel after specific time.
        hidePanelTask = new Runnable() {
            @Override
            public void run() {
                if (!isKeyHeld)
                    hidePanelAnimation();
                // The delayed removal also covers the case where animations are disabled, in which
                // hidePanelAnimation does nothing. When the animation does run, its end listener
                // calls dismissPanel as well.
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isKeyHeld)
                            dismissPanel();
                    }
                }, 230);

            }
        };
        // Posted even when building failed, so a half-built state is still cleaned up.
        hideHandler.postDelayed(hidePanelTask, panelDurationMs);


    }

    /**
     * GONE removes the row from layout, so hidden rows take no space and the card shrinks.
     */
    private void setRowVisible(LinearLayout rowHolder, boolean visible) {
        if (visible)
            rowHolder.setVisibility(View.VISIBLE);
        else
            rowHolder.setVisibility(View.GONE);
    }


    /**
     * Window and content events are not used; the service works only through onKeyEvent.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Runs only when animateOnPanel is true, and needs panelCard, which showPanel sets before
     * calling this. By position, 0 and 4 fade in; 1, 3 and 6 slide from the left; 2, 5 and 8 slide
     * from the right; 7 slides from the bottom. Any other position keeps bottom_in.
     */
    private void showPanelAnimation() {
        if (AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true)) {
            if (showAnimation != null)
                showAnimation.reset();

            if (hideAnimation != null)
                hideAnimation.reset();

            panelCard.setAnimation(null);

            showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
            switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
                case 0:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    break;
                case 4:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    break;
                case 1:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                    break;
                case 3:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                    break;
                case 6:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                    break;
                case 2:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                    break;
                case 5:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                    break;
                case 8:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                    break;
                case 7:
                    showAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
                    break;
            }

            // Overrides whatever duration the animation resource defines, so the delayed dismiss
            // calls at 230 ms land after it ends.
            showAnimation.setDuration(180);

            panelCard.setAnimation(showAnimation);

            panelCard.startAnimation(showAnimation);
        }
    }

    /**
     * Uses the same position mapping with the _out animations. When the animation ends, the card
     * is hidden and dismissPanel runs, so a caller's own delayed dismiss may run second and then
     * only cancels callbacks.
     */
    private void hidePanelAnimation() {
        if (AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true)) {
            if (showAnimation != null)
                showAnimation.reset();

            if (hideAnimation != null)
                hideAnimation.reset();

            panelCard.setAnimation(null);

            hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
            switch (AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2)) {
                case 0:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    break;
                case 4:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    break;
                case 1:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                    break;
                case 3:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                    break;
                case 6:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                    break;
                case 2:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                    break;
                case 5:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                    break;
                case 8:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                    break;
                case 7:
                    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
                    break;
            }
            hideAnimation.setDuration(180);
            panelCard.startAnimation(hideAnimation);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (panelCard != null) {
                        panelCard.setVisibility(View.GONE);
                        panelCard.clearAnimation();
                    }
                    dismissPanel();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Shared by the six stream icons; with close-on-tap off, a tap does nothing.
     */
    public class TapListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true)) {
                hidePanelAnimation();
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissPanel();
                    }
                }, 230);
            }

        }
    }

    /**
     * Starts the snooze: for milisForScreenshot ms, onKeyEvent passes volume keys to the system.
     * The toast shows whole seconds, so 20000 ms shows 20.
     */
    public class LongPressListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            int screenShotInterval = AppVolumePSlider.sharedPreferences.
                    getInt("milisForScreenshot", 20000) / 1000;
            Toast.makeText(getApplicationContext(),
                    "P Volume Slider disabled for " + screenShotInterval + " seconds..",
                    Toast.LENGTH_LONG).show();

            // commit writes synchronously, so the next key event already sees the new start time.
            AppVolumePSlider.sharedPreferences.edit().putLong
                    ("currentTimeStartForScreenshot", System.currentTimeMillis()).commit();

            hidePanelAnimation();

            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPanel();
                }
            }, 230);

            // Returning false leaves the long press unconsumed, so the icon's click listener can
            // also run when the finger lifts.
            return false;
        }
    }
}
