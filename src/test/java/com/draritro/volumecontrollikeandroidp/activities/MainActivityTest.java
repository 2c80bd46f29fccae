/*
 * Robolectric tests of the settings screen. Each test resets the statics, grants do-not-disturb
 * access, launches MainActivity through its full lifecycle, then clicks rows, switches and dialog
 * buttons. Results are checked in three places: the shared preferences, the labels on screen, and
 * the preview started on floatingSliderService. The helpers idle the main looper after each step,
 * because dialogs, saves and service starts may run on it.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;
import com.draritro.volumecontrollikeandroidp.services.floatingSliderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = AppVolumePSlider.sharedPreferences;
        // Access is granted by default so no do-not-disturb dialog appears at launch. The test
        // that needs the dialog takes the access away again.
        TestSupport.grantDoNotDisturb(true);
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets work the launch posted to the main looper, such as a dialog, finish before
        // the test looks.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private AlertDialog clickForDialog(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        // getLatestAlertDialog returns the last dialog shown in the whole test, possibly an
        // earlier one. That is why the tests use assertSame to prove no new dialog appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertPreviewSent() {
        ShadowLooper.idleMainLooper();
        // Each call removes one started service from the queue, so one click must start exactly
        // one preview for the loop in the slider-style test to stay in step.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no preview started", started);
        assertEquals(floatingSliderService.class.getName(), started.getComponent().getClassName());
        assertEquals("action_floating_panel", started.getAction());
        assertTrue(started.getBooleanExtra("action_preview_only", false));
    }

    private String message(AlertDialog dialog) {
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void launchShowsStoredSettingsAndAsksForDoNotDisturb() {
        TestSupport.grantDoNotDisturb(false);
        // sliderIndex 3 labels the row "Media" and seekbarTypeIndex 1 checks rdNormal.
        // Accessibility is not enabled here, so the choose-slider row stays hidden.
        prefs.edit().putInt("sliderIndex", 3).putBoolean("isCloseOnTap", false)
                .putBoolean("animateOnPanel", false).putInt("seekbarTypeIndex", 1)
                .putInt("backColor", 0xFF112233).putInt("iconColor", 0xFF445566)
                .putInt("PanelDurationSeconds", 7).commit();
        MainActivity activity = launch();

        assertNotNull(TestSupport.notificationManager()
                .getNotificationChannel("com.example.volumecontrollikeandroidp.notification"));
        assertEquals(activity.getString(R.string.txt_ChooseSlider) + ": Media",
                ((TextView) activity.findViewById(R.id.txtSlider)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.viewChooseSlider).getVisibility());
        assertFalse(((CompoundButton) activity.findViewById(R.id.switchCloseOnTap)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.switchAnimation)).isChecked());
        assertTrue(((CompoundButton) activity.findViewById(R.id.rdNormal)).isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.rdAndroidPStyle)).isChecked());
        // PorterDuffColorFilter compares colour and mode, and SRC_ATOP is the mode the
        // one-argument ImageView.setColorFilter applies.
        assertEquals(new PorterDuffColorFilter(0xFF112233, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.imgBackColorPreview)).getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xFF445566, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(R.id.imgIconColorPreview)).getColorFilter());
        assertEquals("7", ((TextView) activity.findViewById(R.id.txtPanelDuration)).getText().toString());
        // Only the start of the message is compared, so any text that follows it does not matter.
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog())
                .startsWith(activity.getString(R.string.txt_donotdisturbPermission)));
    }

    @Test
    public void noDialogWithDoNotDisturbAndRatePromptOnEveryFifthLaunchUntilRated() {
        launch();
        // The first launch stores a count of 1. With access granted, no dialog of any kind
        // appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With 3 stored, the next launch stores 4 with no prompt and the one after stores 5 and
        // prompts. The sixth launch shows nothing new.
        prefs.edit().putInt("launchCount", 3).commit();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enjoying the app? Please rate it.", message(rate));
        assertEquals(5, prefs.getInt("launchCount", 0));
        launch();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        ok(rate);
        assertTrue(prefs.getBoolean("isRateclicked", false));
        // After Ok, launch 10 is a multiple of five but shows no prompt; the count still goes up.
        prefs.edit().putInt("launchCount", 9).commit();
        launch();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(10, prefs.getInt("launchCount", 0));
    }

    @Test
    public void serviceSwitchPostsAndCancelsTheNotification() {
        prefs.edit().putBoolean("isAppEnabled", false).commit();
        MainActivity activity = launch();
        // The switch is the action view of the toolbar's menu item, so it is reached through the
        // menu and not by findViewById.
        CompoundButton toggle = (CompoundButton) ((Toolbar) activity.findViewById(R.id.toolbar))
                .getMenu().findItem(R.id.toggleservice).getActionView();
        assertFalse(toggle.isChecked());
        assertNull(shadowOf(TestSupport.notificationManager()).getNotification(954));

        toggle.performClick();
        assertTrue(prefs.getBoolean("isAppEnabled", false));
        assertNotNull(shadowOf(TestSupport.notificationManager()).getNotification(954));

        toggle.performClick();
        assertFalse(prefs.getBoolean("isAppEnabled", true));
        assertNull(shadowOf(TestSupport.notificationManager()).getNotification(954));
    }

    @Test
    public void sliderStyleRowsAndRadiosSaveTheTypeAndPreview() {
        MainActivity activity = launch();
        // Each pair is a view id and the seekbarTypeIndex it must save, where 0 is the Android P
        // style and 1 is normal. Both the rows and the radios are clicked, and every click must
        // send a preview.
        int[][] clicks = {{R.id.viewNormal, 1}, {R.id.viewAndroidPStyle, 0},
                {R.id.rdNormal, 1}, {R.id.rdAndroidPStyle, 0}};
        for (int[] click : clicks) {
            activity.findViewById(click[0]).performClick();
            assertEquals(click[1], prefs.getInt("seekbarTypeIndex", -1));
            assertEquals(click[1] == 0,
                    ((CompoundButton) activity.findViewById(R.id.rdAndroidPStyle)).isChecked());
            assertPreviewSent();
        }
    }

    @Test
    public void chooseSliderDialogSavesIndexAndRelabelsRow() {
        // The choose-slider row is visible only when RockerService is listed as enabled.
        TestSupport.enableAccessibility();
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewChooseSlider).getVisibility());

        AlertDialog dialog = clickForDialog(activity, R.id.viewChooseSlider);
        // Item 4 is labelled "Alarm", just as index 3 reads "Media" in the launch test.
        shadowOf(dialog).clickOnItem(4);
        assertEquals(4, prefs.getInt("sliderIndex", 0));
        assertEquals(activity.getString(R.string.txt_ChooseSlider) + ": Alarm",
                ((TextView) activity.findViewById(R.id.txtSlider)).getText().toString());
    }

    @Test
    public void sliderPositionDialogSavesIndexAndOkPreviews() {
        AlertDialog dialog = clickForDialog(launch(), R.id.viewSliderPosition);
        // The choice is saved as soon as the item is clicked, before Ok is pressed.
        shadowOf(dialog).clickOnItem(3);
        assertEquals(3, prefs.getInt("sliderPositionIndex", 0));
        ok(dialog);
        assertPreviewSent();
    }

    @Test
    public void transparencyDialogSavesOnOkAndPreviews() {
        AlertDialog dialog = clickForDialog(launch(), R.id.viewTransparency);
        ((SeekBar) dialog.findViewById(R.id.seekbarTransparency)).setProgress(40);
        // The transparency is saved only when Ok is pressed, and the same press starts a preview.
        ok(dialog);
        assertEquals(40, prefs.getInt("transparency", 0));
        assertPreviewSent();
    }

    private String setDuration(MainActivity activity, String input) {
        AlertDialog dialog = clickForDialog(activity, R.id.viewPanelDuration);
        ((EditText) dialog.findViewById(R.id.txtInput)).setText(input);
        // The row must show exactly the number that was stored, whatever text was typed.
        ok(dialog);
        assertEquals(String.valueOf(prefs.getInt("PanelDurationSeconds", -1)),
                ((TextView) activity.findViewById(R.id.txtPanelDuration)).getText().toString());
        return String.valueOf(prefs.getInt("PanelDurationSeconds", -1));
    }

    @Test
    public void autoHideDialogSavesTheDuration() {
        assertEquals("12", setDuration(launch(), "12"));
    }

    @Test
    public void autoHideInputRules() {
        prefs.edit().putInt("PanelDurationSeconds", 7).commit();
        MainActivity activity = launch();
        // Empty input keeps the stored 7. Zero is raised to 1, and 1234567 is capped at 1000.
        assertEquals("7", setDuration(activity, ""));
        assertEquals("1", setDuration(activity, "0"));
        assertEquals("1000", setDuration(activity, "1234567"));
    }

    @Test
    public void closeOnTapAndAnimationRowsAndSwitchesSave() {
        MainActivity activity = launch();
        String[] keys = {"isCloseOnTap", "animateOnPanel"};
        int[][] views = {{R.id.viewCloseOnTap, R.id.switchCloseOnTap},
                {R.id.viewAnimation, R.id.switchAnimation}};
        for (int i = 0; i < keys.length; i++) {
            CompoundButton toggle = (CompoundButton) activity.findViewById(views[i][1]);
            // Clicking the row flips its switch from the default true to false. Clicking the
            // switch itself flips it back, and both paths save the value.
            activity.findViewById(views[i][0]).performClick();
            assertFalse(toggle.isChecked());
            assertFalse(prefs.getBoolean(keys[i], true));
            toggle.performClick();
            assertTrue(toggle.isChecked());
            assertTrue(prefs.getBoolean(keys[i], false));
        }
    }
}
