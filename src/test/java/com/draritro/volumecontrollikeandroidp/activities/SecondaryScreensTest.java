/*
 * Opens the settings, unlock and promo screens under Robolectric, clicks their views and checks
 * the preferences written, the activities and services started, and whether the screen finishes.
 * open() stores the activity in screen, which click() and the assertions then use, so open() must
 * run first in each test. click() idles the main looper after each click so posted work has run.
 * It then returns the next started activity, or null when the click started none.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;
import com.draritro.volumecontrollikeandroidp.services.floatingSliderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {

    private Activity screen;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Taken after TestSupport.newProcess() has run, so the tests read
        // AppVolumePSlider.sharedPreferences as it stands for this test.
        prefs = AppVolumePSlider.sharedPreferences;
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        // A null intent makes Robolectric build the activity with a default intent, which is
        // enough for screens that need no action.
        screen = Robolectric.buildActivity(type, intent).setup().get();
        return screen;
    }

    private Intent click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void assertStorePage(String pkg, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + pkg, intent.getDataString());
    }

    @Test
    public void settingsSizeDialogSavesOnlyOnOkAndSendsThePreview() {
        open(SettingActivity.class, null);
        click(R.id.viewSize);
        // Cancelling must leave the key absent, not just unchanged, so contains() is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(prefs.contains("sizeOfVerticalBar"));

        click(R.id.viewSize);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbarTransparency)).setProgress(730);
        // The dialog's seek bar is moved to 730 before OK; OK stores that value and sets
        // issizechanged.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(730, prefs.getInt("sizeOfVerticalBar", 0));
        assertTrue(prefs.getBoolean("issizechanged", false));
        // Saving also starts floatingSliderService as a preview (action_preview_only) of control
        // id 0, read from the application's started-service queue.
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(floatingSliderService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, service.getIntExtra("args_control_id", -1));
        assertTrue(service.getBooleanExtra("action_preview_only", false));
    }

    @Test
    public void settingsSwitchesSaveAndApplyTheirChoice() {
        open(SettingActivity.class, null);
        View timeoutRow = screen.findViewById(R.id.viewDurationForScreenshotTimeout);
        // Visible at launch, which means long-press starts enabled.
        assertEquals(View.VISIBLE, timeoutRow.getVisibility());
        // The row and its checkbox toggle the same setting. The row turns it off and hides the
        // timeout row; the checkbox turns it back on and shows the row again.
        click(R.id.viewIsDisableOnLongPress);
        assertFalse(prefs.getBoolean("isLongClickEnable", true));
        assertEquals(View.GONE, timeoutRow.getVisibility());
        click(R.id.chkIsDisableOnLongPress);
        assertTrue(prefs.getBoolean("isLongClickEnable", false));
        assertEquals(View.VISIBLE, timeoutRow.getVisibility());
        // The timeout row itself is locked and opens UnlockDialogActivity.
        assertEquals(UnlockDialogActivity.class.getName(),
                click(R.id.viewDurationForScreenshotTimeout).getComponent().getClassName());

        click(R.id.viewNotification);
        assertFalse(prefs.getBoolean("isShowNotification", true));
        // Turning notifications back on posts notification 954, and turning them off again cancels
        // it.
        click(R.id.chkNotification);
        assertTrue(prefs.getBoolean("isShowNotification", false));
        assertNotNull(shadowOf(TestSupport.notificationManager()).getNotification(954));
        click(R.id.viewNotification);
        assertNull(shadowOf(TestSupport.notificationManager()).getNotification(954));

        click(R.id.viewPlaySound);
        assertFalse(prefs.getBoolean("isPlaySound", true));
        click(R.id.chkPlaySound);
        assertTrue(prefs.getBoolean("isPlaySound", false));
    }

    @Test
    public void settingsLinksOpenTheirScreens() {
        open(SettingActivity.class, null);
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.txtVersion)).getText().toString());

        // Rating opens this app's store page and records isRateclicked.
        assertStorePage(screen.getPackageName(), click(R.id.viewRate));
        assertTrue(prefs.getBoolean("isRateclicked", false));
        Intent chooser = click(R.id.viewShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the store web address for this package.
        assertEquals("https://play.google.com/store/apps/details?id=" + screen.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = click(R.id.viewSuggestions);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(BubbleAdActivity.class.getName(), click(R.id.viewMoreApps).getComponent().getClassName());
        // The ad row points at a different package than the rate row.
        assertStorePage("com.example.androidpvolumeslider", click(R.id.viewAd2));
    }

    @Test
    public void unlockScreenBuyNowOpensThePaidAppAndCloseFinishes() {
        open(UnlockDialogActivity.class, null);
        // Buy now opens the store page of the paid package; close only finishes the screen.
        assertStorePage("com.example.androidpvolumeslider", click(R.id.viewBuyNow));
        click(R.id.txtClose);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void promoScreenShowsTheKnobAppForActionKnob() {
        // The action_knob action alone selects the promo's title, icon and store target.
        open(BubbleAdActivity.class, new Intent("action_knob"));
        assertEquals("Knobby Free", ((TextView) screen.findViewById(R.id.txtAdTitle)).getText().toString());
        ImageView icon = screen.findViewById(R.id.imgAppIconAd);
        // getCreatedFromResId() gives the resource the ImageView's drawable was loaded from.
        assertEquals(R.drawable.knobby_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertStorePage("com.example.knobbyfree", click(R.id.imgAppIconAd));
        // The icon and the download button lead to the same store page.
        assertStorePage("com.example.knobbyfree", click(R.id.imgDownloadNowAd));
        click(R.id.txtClose);
        assertTrue(screen.isFinishing());
    }
}
