/*
 * Drives MainActivity and MainLowerActivity under Robolectric, clicking their views or calling
 * their callbacks and checking the intents they start, the preference values they write, the tint
 * of the preview images and whether the notification with id 954 is posted. Each test starts from
 * TestSupport.newProcess() with do-not-disturb access granted. start() builds an activity, runs
 * pending main-looper work and clears notifications, so posted() reflects only the step under
 * test. next() pops started intents one at a time, so assertions must follow the order of the
 * clicks.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.TestSupport;
import com.google.android.material.navigation.NavigationView;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

    /**
     * The background resets below are expected to store WHITE, and the icon-colour resets GRAY.
     */
    private static final int WHITE = 0xFFFFFFFF, GRAY = 0xFF9E9E9E;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Access is granted for every test; lowerMainLaunchesWithItsSettingsAndLockedRows revokes
        // it near its end to reach the permission dialog.
        TestSupport.grantDoNotDisturb(true);
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and bound before any click.
        T activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
        // Startup may post the notification; clearing it here means posted() is true only if a
        // later step posts it again.
        TestSupport.notificationManager().cancelAll();
        return activity;
    }

    private static Intent next(Activity activity) {
        // Robolectric removes each intent it returns from its queue, so successive calls give the
        // started activities in order, then null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean posted() {
        // True only while notification 954 is showing, so a cancelAll() before an action turns
        // this into a check of that action alone.
        return shadowOf(TestSupport.notificationManager()).getNotification(954) != null;
    }

    private static void assertPreview(Activity activity, int imageId, int color) {
        // Relies on PorterDuffColorFilter comparing by colour and mode. The preview must be tinted
        // with SRC_ATOP and the exact colour; another mode fails even with the right colour.
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) activity.findViewById(imageId)).getColorFilter());
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets work posted by the button's listener run before the test checks it, such as
        // a started activity or a reverted switch.
        ShadowLooper.idleMainLooper();
    }

    private static void assertOpens(Activity activity, Class<?> type, String action, int... viewIds) {
        // Every id must start exactly one activity. With none, next() returns null and
        // getComponent() throws. With two, the leftover intent is checked against the following
        // id.
        for (int id : viewIds) {
            activity.findViewById(id).performClick();
            Intent intent = next(activity);
            assertEquals(type.getName(), intent.getComponent().getClassName());
            // Pass null as the action for rows that start the screen without one.
            assertEquals(action, intent.getAction());
        }
    }

    @Test
    public void coloursSaveRetintAndRepostTheNotification() {
        MainActivity activity = start(MainActivity.class);
        // The click commits the picker as a fragment, and it appears only after
        // executePendingTransactions(); without that call the lookup by tag returns null.
        activity.findViewById(R.id.viewBackColor).performClick();
        activity.getFragmentManager().executePendingTransactions();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager()
                .findFragmentByTag("color-picker-dialog");
        // The id stored in the arguments marks which row opened the picker. The calls below hand
        // ids straight to onColorSelected to cover each row.
        assertEquals(1001, picker.getArguments().getInt("id"));

        // Calling the callback directly skips the picker UI. Id 1001 stores backColor, retints its
        // preview and reposts the notification.
        activity.onColorSelected(1001, Color.RED);
        assertEquals(Color.RED, AppVolumePSlider.sharedPreferences.getInt("backColor", 0));
        assertPreview(activity, R.id.imgBackColorPreview, Color.RED);
        assertTrue(posted());

        // Cleared again so the next posted() check proves the icon colour change reposted it, not
        // the earlier background change.
        TestSupport.notificationManager().cancelAll();
        activity.onColorSelected(1002, Color.BLUE);
        assertEquals(Color.BLUE, AppVolumePSlider.sharedPreferences.getInt("iconColor", 0));
        assertPreview(activity, R.id.imgIconColorPreview, Color.BLUE);
        assertTrue(posted());

        // Id 1005 writes the panel icon colour; no notification check follows it.
        activity.onColorSelected(1005, Color.GREEN);
        assertEquals(Color.GREEN, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", 0));
        assertPreview(activity, R.id.imgIconColorPreviewPanel, Color.GREEN);

        TestSupport.notificationManager().cancelAll();
        // The reset image restores GRAY, retints the preview and reposts, shown by the cleared
        // notification coming back.
        activity.findViewById(R.id.imgResetIconColor).performClick();
        assertEquals(GRAY, AppVolumePSlider.sharedPreferences.getInt("iconColor", 0));
        assertPreview(activity, R.id.imgIconColorPreview, GRAY);
        assertTrue(posted());
        activity.findViewById(R.id.imgResetIconColorPanel).performClick();
        assertEquals(GRAY, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", 0));
        assertPreview(activity, R.id.imgIconColorPreviewPanel, GRAY);
    }

    @Test
    public void lockedColourRowsOpenTheUnlockScreen() {
        // On MainActivity these four all open UnlockDialogActivity with no action. On
        // MainLowerActivity the two reset images instead write WHITE, as the last test shows.
        assertOpens(start(MainActivity.class), UnlockDialogActivity.class, null, R.id.viewBackColorPanel,
                R.id.imgResetBackColor, R.id.imgResetBackColorPanel, R.id.viewSelectedToggles);
    }

    @Test
    public void permissionCardsOpenSettingsAndFollowTheRealStateOnReturn() {
        MainActivity activity = start(MainActivity.class);
        View overlayCard = activity.findViewById(R.id.viewOverlayPermission);
        // Visible at launch while overlay access is not granted; granting it below hides the card.
        assertEquals(View.VISIBLE, overlayCard.getVisibility());
        overlayCard.performClick();
        // Started for a result, so the activity gets a callback to recheck the permission when
        // settings returns.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.getAction());
        // The package: URI points the settings screen at this app's own entry.
        assertEquals("package:" + activity.getPackageName(), overlay.getDataString());
        TestSupport.grantOverlay(true);
        // The permission is granted before the result is delivered, so the check the activity
        // makes on return finds it granted and hides the card.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        assertEquals(View.GONE, overlayCard.getVisibility());

        Checkable accessibility = activity.findViewById(R.id.chkAccessibility);
        // Tapping the row checks the switch at once and shows a confirmation dialog; declining it
        // puts the switch back.
        activity.findViewById(R.id.viewAccessibility).performClick();
        assertTrue(accessibility.isChecked());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(accessibility.isChecked());

        ((View) accessibility).performClick();
        // Confirming opens accessibility settings for a result instead of reverting the switch.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        TestSupport.enableAccessibility();
        // With the service now enabled, the returned result leaves the switch checked and reveals
        // the slider chooser row.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(accessibility.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewChooseSlider).getVisibility());
    }

    @Test
    public void knobRowsOpenThePromoAndTheAdRowTheStorePage() {
        MainActivity activity = start(MainActivity.class);
        // Both the row and its radio button open the promo screen with action_knob.
        assertOpens(activity, BubbleAdActivity.class, "action_knob", R.id.viewKnob, R.id.rdKnob);
        // The radio click only opens the promo; the option does not stay selected.
        assertFalse(((Checkable) activity.findViewById(R.id.rdKnob)).isChecked());
        activity.findViewById(R.id.viewAd2).performClick();
        // The ad row opens the store details page of another package.
        assertEquals("market://details?id=com.light.paidappssales", next(activity).getDataString());
    }

    @Test
    public void backShowsThePromoOnceThenLeaves() {
        MainActivity activity = start(MainActivity.class);
        // The first back press starts the promo screen and keeps the activity open; only the
        // second press finishes it.
        activity.onBackPressed();
        assertEquals(BubbleAdActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItemsStartTheirScreens() {
        MainActivity activity = start(MainActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Calling the listener directly avoids opening the drawer. Each item starts one activity,
        // read back with next() in the same order.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_setting));
        assertEquals(SettingActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_sendsuggestion));
        Intent mail = next(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the scheme is checked; the URI itself names no recipient.
        assertEquals("mailto:", mail.getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rateus));
        // "Rate us" opens the store page of this app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), next(activity).getDataString());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, carried in EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_moreapps));
        assertEquals(BubbleAdActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void lowerMainLaunchesWithItsSettingsAndLockedRows() {
        // The explicit component must resolve, so MainLowerActivity has to be declared in the
        // manifest.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppVolumePSlider.appContext, MainLowerActivity.class.getName());
        assertNotNull(AppVolumePSlider.appContext.getPackageManager().resolveActivity(launcher, 0));
        // Written before the activity starts so its launch reads them. 7 seconds shows as "7",
        // close-on-tap off leaves the switch unchecked, and seekbarTypeIndex 1 selects rdNormal.
        AppVolumePSlider.sharedPreferences.edit().putInt("PanelDurationSeconds", 7)
                .putBoolean("isCloseOnTap", false).putInt("seekbarTypeIndex", 1)
                .putBoolean("animateOnPanel", false).commit();
        MainLowerActivity activity = start(MainLowerActivity.class);
        assertEquals("7", ((TextView) activity.findViewById(R.id.txtPanelDuration)).getText().toString());
        assertFalse(((Checkable) activity.findViewById(R.id.switchCloseOnTap)).isChecked());
        assertTrue(((Checkable) activity.findViewById(R.id.rdNormal)).isChecked());
        // On this screen seven rows, including the animation switch, are locked and open
        // UnlockDialogActivity.
        assertOpens(activity, UnlockDialogActivity.class, null, R.id.viewTransparency, R.id.viewPanelDuration,
                R.id.viewToggleColor, R.id.viewAnimation, R.id.switchAnimation, R.id.viewBackColorPanel,
                R.id.viewSelectedToggles);
        // The locked switch neither checks itself nor writes animateOnPanel. Because getBoolean
        // defaults to true, the stored false must still be present for this check to pass.
        assertFalse(((Checkable) activity.findViewById(R.id.switchAnimation)).isChecked());
        assertFalse(AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true));

        TestSupport.grantDoNotDisturb(false);
        // Counting the dialogs first keeps earlier dialogs from satisfying the check that exactly
        // one more is shown.
        int shown = ShadowDialog.getShownDialogs().size();
        // Launched with action_set_notif_policy_permission while do-not-disturb access is missing,
        // the activity shows one more dialog.
        Robolectric.buildActivity(MainLowerActivity.class, new Intent(AppVolumePSlider.appContext,
                MainLowerActivity.class).putExtra("action_set_notif_policy_permission", true)).setup();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void lowerMainResetsBothBackgroundColours() {
        // Distinct starting colours make each reset visible in both the stored value and the
        // preview tint.
        AppVolumePSlider.sharedPreferences.edit().putInt("backColor", Color.RED)
                .putInt("backColorPanel", Color.BLUE).commit();
        MainLowerActivity activity = start(MainLowerActivity.class);
        assertPreview(activity, R.id.imgBackColorPreviewPanel, Color.BLUE);
        // Resetting the panel background writes WHITE and retints the preview, but posts no
        // notification.
        activity.findViewById(R.id.imgResetBackColorPanel).performClick();
        assertEquals(WHITE, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", 0));
        assertPreview(activity, R.id.imgBackColorPreviewPanel, WHITE);
        assertFalse(posted());

        assertPreview(activity, R.id.imgBackColorPreview, Color.RED);
        // Resetting the main background writes WHITE and, unlike the panel reset, reposts the
        // notification.
        activity.findViewById(R.id.imgResetBackColor).performClick();
        assertEquals(WHITE, AppVolumePSlider.sharedPreferences.getInt("backColor", 0));
        assertPreview(activity, R.id.imgBackColorPreview, WHITE);
        assertTrue(posted());
    }
}
