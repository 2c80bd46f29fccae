/*
 * Feeds key events to RockerService.onKeyEvent and checks whether each is consumed, how the
 * STREAM_MUSIC volume moves, and what panel window appears and for how long. setUp saves slider
 * index 3 and a 2 s panel duration before creating the service. key() idles the main looper after
 * each event so posted steps and timers can run. panel() takes the first window view, or null once
 * the panel has been removed.
 */
package com.draritro.volumecontrollikeandroidp.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.ACTION_UP;
import static android.view.KeyEvent.KEYCODE_VOLUME_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RockerServiceTest {

    private RockerService service;
    private AudioManager audio;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.grantOverlay(true);
        // Written before create() so the service starts with these values; sliderIndex 3 fixes the
        // panel on Media.
        prefs().putInt("sliderIndex", 3).putInt("PanelDurationSeconds", 2).commit();
        service = Robolectric.buildService(RockerService.class).create().get();
        audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private static SharedPreferences.Editor prefs() {
        return AppVolumePSlider.sharedPreferences.edit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean key(int action, int code) {
        // The return value tells whether the service consumed the event; false passes it on.
        boolean consumed = service.onKeyEvent(new KeyEvent(action, code));
        idle(0);
        return consumed;
    }

    private int music() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static View panel() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.isEmpty() ? null : views.get(0);
    }

    private static String title() {
        return ((TextView) panel().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void volumeKeyStepsThePinnedStreamRepeatsWhileHeldAndHidesAfterRelease() {
        // One press raises music one step, from 0 to 1, and shows the Media panel with only the
        // Media row.
        assertTrue(key(ACTION_DOWN, KEYCODE_VOLUME_UP));
        assertEquals(1, music());
        assertEquals("Media", title());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.viewMedia).getVisibility());
        assertEquals(View.GONE, panel().findViewById(R.id.viewRing).getVisibility());
        assertTrue(key(ACTION_UP, KEYCODE_VOLUME_UP));

        // Held down, the key repeats: 2 at once, 3 after 150 ms, 4 after a further 200 ms.
        assertTrue(key(ACTION_DOWN, KEYCODE_VOLUME_UP));
        assertEquals(2, music());
        idle(150);
        assertEquals(3, music());
        idle(200);
        assertEquals(4, music());
        assertTrue(key(ACTION_UP, KEYCODE_VOLUME_UP));
        // The release starts the 2 s hide: the panel is still shown at 1900 ms and gone by 2300
        // ms, with no further steps after the release.
        idle(1900);
        assertEquals(4, music());
        assertTrue(panel() != null);
        idle(400);
        assertNull(panel());
    }

    @Test
    public void automaticSliderShowsTheRowOfTheRoutedStream() {
        // Index 0 follows the routed stream: active music gives Media, otherwise Ring.
        prefs().putInt("sliderIndex", 0).commit();
        shadowOf(audio).setIsMusicActive(true);
        key(ACTION_DOWN, KEYCODE_VOLUME_UP);
        key(ACTION_UP, KEYCODE_VOLUME_UP);
        assertEquals("Media", title());
        // 2500 ms passes the 2 s duration, so the Media panel is gone before the next press.
        idle(2500);
        assertNull(panel());

        shadowOf(audio).setIsMusicActive(false);
        key(ACTION_DOWN, KEYCODE_VOLUME_UP);
        assertEquals("Ring", title());
    }

    @Test
    public void otherKeysAndKeysAfterALongPressOnAnIconPassThrough() {
        // Keys other than volume keys are not consumed.
        assertFalse(key(ACTION_DOWN, KeyEvent.KEYCODE_A));
        key(ACTION_DOWN, KEYCODE_VOLUME_UP);
        key(ACTION_UP, KEYCODE_VOLUME_UP);
        // A long press on the icon stores a start time in currentTimeStartForScreenshot; volume
        // keys then pass through unconsumed and change nothing.
        panel().findViewById(R.id.imgMedia).performLongClick();

        long pausedAt = AppVolumePSlider.sharedPreferences.getLong("currentTimeStartForScreenshot", 0);
        assertTrue(pausedAt > 0);
        assertFalse(key(ACTION_DOWN, KEYCODE_VOLUME_UP));
        assertEquals(1, music());
        // Moving that time 20001 ms into the past ends the pause, so the key is consumed again and
        // music rises to 2.
        prefs().putLong("currentTimeStartForScreenshot", pausedAt - 20001).commit();
        assertTrue(key(ACTION_DOWN, KEYCODE_VOLUME_UP));
        assertEquals(2, music());
    }
}
