/*
 * Starts floatingSliderService with different intents and saved preferences, then inspects the
 * window it adds: its title, which of the six volume rows show, the bar type, alpha and gravity,
 * and when the service stops itself. show() records the start time, creates and starts the
 * service, idles the main looper and returns the newest window view, or null if none was added.
 * stoppedAt() measures from that recorded start, so timing checks count from the most recent
 * show(). The bar tests read the STREAM_MUSIC volume from AudioManager and the toasts shown.
 */
package com.draritro.volumecontrollikeandroidp.services;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;
import com.draritro.volumecontrollikeandroidp.widget.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingPanelTest {

    /**
     * Order of the digit string built by rows(): Ring, Notification, Media, Alarm, System, Voice.
     * "001000" means only Media is visible.
     */
    private static final int[] ROWS = {R.id.viewRing, R.id.viewNotification, R.id.viewMedia,
            R.id.viewAlarm, R.id.viewSystem, R.id.viewVoice};
    private final Application app = RuntimeEnvironment.getApplication();
    private floatingSliderService service;
    private AudioManager audio;
    private long start;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        TestSupport.grantOverlay(true);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private Intent panel(int stream) {
        return new Intent(app, floatingSliderService.class).putExtra("args_control_id", stream);
    }

    private View show(Intent intent) {
        // Saved before the service starts so stoppedAt() counts from this show() call.
        start = SystemClock.uptimeMillis();
        service = Robolectric.buildService(floatingSliderService.class, intent).create()
                .startCommand(0, 1).get();
        idle(0);
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // The last view is the newest, so a second show() in the same test returns its own panel
        // even if an earlier window is still listed.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private static SharedPreferences.Editor prefs() {
        return AppVolumePSlider.sharedPreferences.edit();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private boolean stoppedAt(long ms) {
        // Idles only the time left until start + ms. For example, stoppedAt(3200) followed by
        // stoppedAt(3350) idles 3200 ms and then 150 ms, since show() itself idles zero time.
        idle(start + ms - SystemClock.uptimeMillis());
        return stopped();
    }

    private boolean stopped() {
        // True once the service has called stopSelf(), which is how hiding the panel is observed.
        return shadowOf(service).isStoppedBySelf();
    }

    private static String rows(View panel) {
        StringBuilder shown = new StringBuilder();
        for (int id : ROWS) {
            shown.append(panel.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return shown.toString();
    }

    @Test
    public void panelForTheStreamHidesAfterTheSavedDuration() {
        // A 3 second duration, transparency 40 and slider position 3 are read when the panel is
        // built.
        prefs().putInt("PanelDurationSeconds", 3).putInt("transparency", 40)
                .putInt("sliderPositionIndex", 3).commit();
        View panel = show(panel(2));

        // Control id 2 shows the Media title and only the Media row.
        assertEquals("Media", ((TextView) panel.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("001000", rows(panel));
        assertTrue(panel.findViewById(R.id.seekBarMedia) instanceof VerticalSeekBar);
        // Transparency 40 becomes alpha 0.4 on the top view.
        assertEquals(0.4f, panel.findViewById(R.id.viewTop).getAlpha(), 0.001f);
        assertEquals(Gravity.TOP | Gravity.LEFT,
                ((WindowManager.LayoutParams) panel.getLayoutParams()).gravity);
        // With a 3 s duration the service is still running at 3200 ms and has stopped by 3350 ms.
        assertFalse(stoppedAt(3200));
        assertTrue(stoppedAt(3350));

        // A value read back from the preferences file is a new string, not the literal.
        prefs().putString("SelectedItems", new String("ALL")).commit();
        // With SelectedItems set to ALL, the single-stream panel shows every row.
        assertEquals("111111", rows(show(panel(2))));
    }

    @Test
    public void previewHidesAfterTwoSeconds() {
        prefs().putInt("PanelDurationSeconds", 10).commit();
        // The preview extra overrides the saved 10 s duration: the service stops between 2200 and
        // 2350 ms.
        show(panel(0).putExtra("action_preview_only", true));
        assertFalse(stoppedAt(2200));
        assertTrue(stoppedAt(2350));
    }

    @Test
    public void barMovesSetTheVolumeUnderTheDoNotDisturbRules() {
        // Bar type 1 gives a plain SeekBar instead of a VerticalSeekBar.
        prefs().putInt("seekbarTypeIndex", 1).commit();
        SeekBar bar = show(panel(2)).findViewById(R.id.seekBarMedia);
        assertFalse(bar instanceof VerticalSeekBar);
        // Do-not-disturb access is not yet granted, so a move to 5 works, but a move to 0 is
        // refused with a toast and the volume stays at 5.
        bar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        bar.setProgress(0);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.txt_donotdisturbPermission), ShadowToast.getTextOfLatestToast());

        prefs().putInt("seekbarTypeIndex", 0).commit();
        bar = show(panel(2)).findViewById(R.id.seekBarMedia);
        // With bar type 0, even a move to 3 is refused and toasts a second time while access is
        // missing.
        bar.setProgress(3);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, ShadowToast.shownToastCount());
        TestSupport.grantDoNotDisturb(true);
        // Once access is granted, a move to 0 sets the volume to 0.
        bar.setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void tapClosesOnlyWhenCloseOnTapIsOnAndExpandOpensTheFullPanel() {
        prefs().putBoolean("isCloseOnTap", false).commit();
        View panel = show(panel(2));
        // With close-on-tap off, tapping the stream icon leaves the service running after 300 ms.
        panel.findViewById(R.id.imgMedia).performClick();
        idle(300);
        assertFalse(stopped());

        // Expand stops this service and starts a new one with action_show_all.
        panel.findViewById(R.id.imgExpand).performClick();
        idle(0);
        assertTrue(stopped());
        Intent full = shadowOf(app).getNextStartedService();
        assertEquals(floatingSliderService.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getBooleanExtra("action_show_all", false));

        prefs().putBoolean("isCloseOnTap", true).commit();
        // With close-on-tap on, the same tap stops the service within 300 ms.
        show(panel(2)).findViewById(R.id.imgMedia).performClick();
        idle(300);
        assertTrue(stopped());
    }

    @Test
    public void withoutOverlayAccessOnlyAToastShows() {
        TestSupport.grantOverlay(false);
        // Without overlay access no window is added and only the permission toast appears.
        assertNull(show(panel(2)));
        assertEquals(app.getString(R.string.txt_floatingPermission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullPanelShowsTheRowsPerSelectedToggles() {
        View panel = show(panel(2).putExtra("action_show_all", true));
        // The full panel has no title view and by default shows all six rows.
        assertNull(panel.findViewById(R.id.txtTitle));
        assertEquals("111111", rows(panel));

        // SelectedToggles lists rows by name; "Media,Alarm" shows only those two.
        prefs().putString("SelectedToggles", "Media,Alarm").commit();
        assertEquals("001100", rows(show(panel(2).putExtra("action_show_all", true))));
        // Same check as for SelectedItems above, applied to the full panel's ALL value.
        prefs().putString("SelectedToggles", new String("ALL")).commit();
        assertEquals("111111", rows(show(panel(2).putExtra("action_show_all", true))));
    }
}
