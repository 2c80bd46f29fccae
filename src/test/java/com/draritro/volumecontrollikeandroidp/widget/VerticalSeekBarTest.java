/*
 * Tests the vertical seek bar under Robolectric: dragging the media bar on the floating slider
 * service's panel must drive the music volume from 0 at the bottom to max at the top, and a bare
 * bar must clamp off-bar touches and report them to its listener as user changes.
 */
package com.draritro.volumecontrollikeandroidp.widget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;

import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;
import com.draritro.volumecontrollikeandroidp.services.floatingSliderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    /**
     * Puts the event at the bar's horizontal center, so only y varies; the bar must already have a
     * size, or the center and the heights are all 0.
     */
    private static void touch(View bar, int action, float y) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void dragOnThePanelsMediaBarMovesMusicFromZeroAtTheBottomToMaxAtTheTop() {
        TestSupport.grantOverlay(true);
        TestSupport.grantDoNotDisturb(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 7 rather than 0 makes the first assert prove that ACTION_DOWN alone sets the
        // volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Robolectric.buildService(floatingSliderService.class,
                new Intent(app, floatingSliderService.class).putExtra("args_control_id", 2))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first attached window, so this assumes the service's panel is the only one
        // added.
        View bar = WindowManagerGlobal.getInstance().getWindowViews().get(0).findViewById(R.id.seekBarMedia);

        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 2f);
        // Half height expects 8 when the top gives 15, so the midpoint's 7.5 must land on 8, not
        // 7.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        touch(bar, MotionEvent.ACTION_UP, 0);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void touchesReportFromUserOnceAndClampToTheBar() {
        VerticalSeekBar bar = new VerticalSeekBar(app);
        bar.setMax(10);
        // Gives the bar a 400 px height, so a y above 0 or below 400 falls off it.
        bar.layout(0, 0, 40, 400);
        StringBuilder log = new StringBuilder();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                log.append(progress).append(fromUser ? "u " : "c ");
            }

            public void onStartTrackingTouch(SeekBar s) {
                log.append("start ");
            }

            public void onStopTrackingTouch(SeekBar s) {
                log.append("stop");
            }
        });
        bar.setProgress(4);
        touch(bar, MotionEvent.ACTION_DOWN, -50);
        touch(bar, MotionEvent.ACTION_MOVE, -10);
        touch(bar, MotionEvent.ACTION_UP, 450);
        // Trace: setProgress gives 4c; down at -50 clamps to max 10; the move at -10 clamps to 10
        // again and, unchanged, reports nothing; up at 450 clamps to 0.
        assertEquals("4c start 10u 0u stop", log.toString());
    }
}
