/*
 * Settings screen for a volume slider panel that reads and writes the shared preferences in
 * AppVolumePSlider and shows their current values in the views. onCreate sets up the toolbar and
 * drawer, then bindViews finds every view, attaches this activity as click listener, fills the
 * views from stored preferences and calls refreshPermissionState. Clicks go through one switch in
 * onClick, which saves a preference, opens a dialog or a system settings page, or starts
 * UnlockDialogActivity. Color picker results come back through onColorSelected, keyed by dialog
 * id. Returning from a settings page runs refreshPermissionState again, so the overlay and
 * accessibility views match the permissions the system now grants.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.ServiceCallReceiver;
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;
import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

/**
 * One object acts as the color picker listener, the click listener for all bound views and the
 * drawer item listener, so each callback tells its sources apart by dialog id, view id or menu
 * item id.
 */
public class MainLowerActivity extends AppCompatActivity implements ColorPickerDialogListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Closed by onNavigationItemSelected after any drawer item is handled.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in onCreate before any click can arrive; onClick, onColorSelected and
     * onCreateOptionsMenu use it to re-post notification 0.
     */
    private NotificationHelper notificationHelper;

    private CardView overlayPermissionCard, accessibilityCard;
    private SwitchCompat systemOverlaySwitch, accessibilitySwitch;
    private RelativeLayout normalLayout, androidPStyleLayout;
    private RadioButton normalRadio, androidPRadio;
    private LinearLayout selectedTogglesLayout;
    private TextView panelDurationText, sliderText;
    private ImageView iconColorPreview, resetIconColorButton,  iconColorPreviewPanel,
            resetIconColorPanelButton, backColorPreviewPanel, resetBackColorPanelButton, backColorPreview, resetBackColorButton;

    private RelativeLayout backColorPanelLayout, backColorLayout, toggleColorLayout, toggleColorPanelLayout, panelDurationLayout;
    private LinearLayout toggleStyleLayout, chooseSliderLayout, sliderPositionLayout, transparencyLayout;
    private SwitchCompat closeOnTapSwitch, animationSwitch;
    private RelativeLayout closeOnTapLayout, animationLayout;
    private View dividerView;
    /**
     * Loaded once from slider_array so the slider label can be rebuilt whenever sliderIndex
     * changes.
     */
    private String [] sliderNames;
    private Snackbar snackbar;

    /**
     * Reads fields assigned in bindViews, so it must not run before bindViews; it is called at the
     * end of bindViews, after accessibility dialog Cancel and in onActivityResult.
     */
    private void refreshPermissionState() {
        // Before API 23 overlay permission is granted with the app, so the card is simply hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(AppVolumePSlider.appContext)) {
                overlayPermissionCard.setVisibility(View.GONE);
            } else {
                // Shake the overlay permission card to draw attention to it
                ObjectAnimator.ofFloat(overlayPermissionCard, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                        .setDuration(2000).start();
                // The snackbar is anchored on toggleStyleLayout, so it only needs that view to be
                // bound.
                snackbar = Snackbar.make(toggleStyleLayout, getString(R.string.txt_floatingPermission), Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        } else overlayPermissionCard.setVisibility(View.GONE);

        // The accessibility state decides both the switch and the slider chooser: the chooser row
        // and its divider show only while the service is enabled, so a switch the user toggled is
        // put back to the real state here.
        if (!AppHelper.isAccessibilityServiceEnabled(getApplicationContext())) {
            accessibilitySwitch.setChecked(false);
            dividerView.setVisibility(View.GONE);
            chooseSliderLayout.setVisibility(View.GONE);
        } else {
            accessibilitySwitch.setChecked(true);
            dividerView.setVisibility(View.VISIBLE);
            chooseSliderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters inside this method: each view is found before it gets a listener, and
     * refreshPermissionState runs last because it reads views bound above.
     */
    private void bindViews() {

        dividerView = findViewById(R.id.viewDivider1);

        chooseSliderLayout = findViewById(R.id.viewChooseSlider);
        chooseSliderLayout.setOnClickListener(this);
        sliderText = findViewById(R.id.txtSlider);
        transparencyLayout = findViewById(R.id.viewTransparency);
        transparencyLayout.setOnClickListener(this);

        // The stored sliderIndex is used as a direct array index here, so it must stay within
        // slider_array; showSliderChooserDialog writes only indexes of that same array.
        sliderNames = getApplicationContext().getResources().getStringArray(R.array.slider_array);
        sliderText.setText(getString(R.string.txt_ChooseSlider) + ": "
                + sliderNames[AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0)]);

        accessibilityCard = findViewById(R.id.viewAccessibility);
        accessibilityCard.setOnClickListener(this);
        accessibilitySwitch = findViewById(R.id.chkAccessibility);
        accessibilitySwitch.setOnClickListener(this);

        closeOnTapLayout = findViewById(R.id.viewCloseOnTap);
        closeOnTapLayout.setOnClickListener(this);
        closeOnTapSwitch = findViewById(R.id.switchCloseOnTap);
        closeOnTapSwitch.setOnClickListener(this);
        animationLayout = findViewById(R.id.viewAnimation);
        animationLayout.setOnClickListener(this);
        animationSwitch = findViewById(R.id.switchAnimation);
        animationSwitch.setOnClickListener(this);
        // Both switches default to on when their key has never been written.
        animationSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true));
        closeOnTapSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true));

        overlayPermissionCard = findViewById(R.id.viewOverlayPermission);
        overlayPermissionCard.setOnClickListener(this);
        systemOverlaySwitch = findViewById(R.id.chkSystemOverlay);
        systemOverlaySwitch.setOnClickListener(this);

        normalLayout = findViewById(R.id.viewNormal);
        normalLayout.setOnClickListener(this);
        androidPStyleLayout = findViewById(R.id.viewAndroidPStyle);
        androidPStyleLayout.setOnClickListener(this);

        normalRadio = findViewById(R.id.rdNormal);
        normalRadio.setOnClickListener(this);
        androidPRadio = findViewById(R.id.rdAndroidPStyle);
        androidPRadio.setOnClickListener(this);

        // seekbarTypeIndex 0, which is also the default, means Android P style and 1 means normal;
        // the two radios are set opposite to each other.
        if(AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0) == 0){
            androidPRadio.setChecked(true);
            normalRadio.setChecked(false);
        } else{
            androidPRadio.setChecked(false);
            normalRadio.setChecked(true);
        }

        selectedTogglesLayout = findViewById(R.id.viewSelectedToggles);
        selectedTogglesLayout.setOnClickListener(this);

        panelDurationText = findViewById(R.id.txtPanelDuration);

        iconColorPreview = findViewById(R.id.imgIconColorPreview);
        resetIconColorButton = findViewById(R.id.imgResetIconColor);
        resetIconColorButton.setOnClickListener(this);

        iconColorPreviewPanel = findViewById(R.id.imgIconColorPreviewPanel);
        resetIconColorPanelButton = findViewById(R.id.imgResetIconColorPanel);
        resetIconColorPanelButton.setOnClickListener(this);

        backColorPreviewPanel = findViewById(R.id.imgBackColorPreviewPanel);
        resetBackColorPanelButton = findViewById(R.id.imgResetBackColorPanel);
        resetBackColorPanelButton.setOnClickListener(this);
        backColorPanelLayout = findViewById(R.id.viewBackColorPanel);
        backColorPanelLayout.setOnClickListener(this);

        backColorPreview = findViewById(R.id.imgBackColorPreview);
        resetBackColorButton = findViewById(R.id.imgResetBackColor);
        resetBackColorButton.setOnClickListener(this);

        toggleStyleLayout = findViewById(R.id.viewToggleStyle);
        toggleStyleLayout.setOnClickListener(this);

        backColorLayout = findViewById(R.id.viewBackColor);
        backColorLayout.setOnClickListener(this);

        toggleColorLayout = findViewById(R.id.viewToggleColor);
        toggleColorLayout.setOnClickListener(this);
        toggleColorPanelLayout = findViewById(R.id.viewToggleColorPanel);
        toggleColorPanelLayout.setOnClickListener(this);

        sliderPositionLayout = findViewById(R.id.viewSliderPosition);
        sliderPositionLayout.setOnClickListener(this);
        panelDurationLayout = findViewById(R.id.viewPanelDuration);
        panelDurationLayout.setOnClickListener(this);

        // Each preview shows the stored color, falling back to white for backgrounds and light
        // gray for icons, the same defaults the reset buttons write.
        AppHelper.setColorPreview(backColorPreview, AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
        AppHelper.setColorPreview(backColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));
        AppHelper.setColorPreview(iconColorPreview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
        AppHelper.setColorPreview(iconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));

        // Appending an empty string turns the int into text for setText; an int alone would be
        // taken as a string resource id.
        panelDurationText.setText(AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5) + "");

        refreshPermissionState();
    }

    /**
     * Stores the style from the normal radio alone (checked gives 1, otherwise 0), then reads it
     * back to set both radios, so they always end up opposite; e.g. both unchecked stores 0 and
     * checks Android P.
     */
    private void saveSeekbarTypeAndPreview(){
        if(normalRadio.isChecked()){
            AppVolumePSlider.sharedPreferences.edit().putInt("seekbarTypeIndex", 1).commit();
        } else {
            AppVolumePSlider.sharedPreferences.edit().putInt("seekbarTypeIndex", 0).commit();
        }

        if(AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0) == 0){
            androidPRadio.setChecked(true);
            normalRadio.setChecked(false);
        } else{
            androidPRadio.setChecked(false);
            normalRadio.setChecked(true);
        }

        // Asks ServiceCallReceiver to show the floating panel with control id 0 in preview-only
        // mode, so the user sees the new style at once.
        Intent floatingWindowBroadcastIntent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
        floatingWindowBroadcastIntent.setAction("action_floating_panel");
        floatingWindowBroadcastIntent.putExtra("args_control_id", 0);
        floatingWindowBroadcastIntent.putExtra("action_preview_only", true);
        sendBroadcast(floatingWindowBroadcastIntent);
    }

    /**
     * The switch has already been flipped by the time this runs, so checked means the user wants
     * the service on and gets the description text; unchecked gets the disable text.
     */
    private void showAccessibilityDialog(){
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.txt_replacevolumekeys));
        if(accessibilitySwitch.isChecked())
            builder.setMessage(R.string.accessibility_service_description);
        else
            builder.setMessage(R.string.accessibility_service_disable_message);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The service can only be switched in system settings; the result comes back to
                // onActivityResult, which re-reads the real state.
                Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(accessibilityIntent, 1006);
            }
        });
        builder.setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancel restores the switch and the slider chooser to the actual service state,
                // undoing the flip the click made.
                refreshPermissionState();
            }
        });
        builder.show();
    }

    private void showSliderChooserDialog(){
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_ChooseSlider));
        // Each tap in the list is committed at once and updates the label; OK only closes the
        // dialog, so there is no way to back out of a choice.
        builder.setSingleChoiceItems(getApplicationContext().getResources().getStringArray(R.array.slider_array),
                AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        AppVolumePSlider.sharedPreferences.edit().putInt("sliderIndex", index).commit();
                        sliderText.setText(getString(R.string.txt_ChooseSlider) + ": "
                                + sliderNames[AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0)]);
                    }
                });
        builder.setPositiveButton(getString(R.string.txt_Ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showSliderPositionDialog() {
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_selectPosition));
        // Position index defaults to 2 when never set; each tap is committed immediately.
        builder.setSingleChoiceItems(getApplicationContext().getResources().getStringArray(R.array.sliderPosition_array),
                AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        AppVolumePSlider.sharedPreferences.edit().putInt("sliderPositionIndex", index).commit();
                    }
                });
        builder.setPositiveButton(getString(R.string.txt_Ok),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK sends the preview broadcast, so the panel is shown once at the final
                // chosen position rather than on every tap.
                dialog.dismiss();
                Intent floatingWindowBroadcastIntent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                floatingWindowBroadcastIntent.setAction("action_floating_panel");
                floatingWindowBroadcastIntent.putExtra("args_control_id", 0);
                floatingWindowBroadcastIntent.putExtra("action_preview_only", true);
                sendBroadcast(floatingWindowBroadcastIntent);
            }
        });
        builder.show();
    }

    /**
     * Shows a dialog only on API 24 and above and only while Do Not Disturb access is not granted;
     * otherwise it does nothing.
     */
    public void requestNotificationPolicyAccess() {

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted()) {
            // The dialog is built on AppVolumePSlider.currentActivity, which onCreate sets before
            // calling this method.
            new AlertDialog.Builder(AppVolumePSlider.currentActivity).setMessage(getString(R.string.txt_donotdisturbPermission)
                    + " " + getString(R.string.app_name) + ".")
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code lands here, from both the overlay and the accessibility settings
        // pages; the request code is not checked because the permission state is simply read
        // again.
        super.onActivityResult(requestCode, resultCode, data);
        refreshPermissionState();
    }

    @Override
    public void onClick(View v) {
        // For switches and radios, Android has already toggled the checked state before this runs,
        // so isChecked returns the new value.
        switch (v.getId()){
            case R.id.chkAccessibility:
                showAccessibilityDialog();
                break;
            case R.id.chkSystemOverlay:
            // The switch and the card open the same overlay settings page for this package;
            // nothing happens below API 23.
            case R.id.viewOverlayPermission:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()))
                            , 1234);
                break;
            case R.id.imgResetBackColor:
                // Each reset writes the default color and then reads the key back to redraw the
                // preview. The two non-panel colors also re-post notification 0; the panel colors
                // do not.
                AppVolumePSlider.sharedPreferences.edit().putInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)).commit();
                AppHelper.setColorPreview(backColorPreview, AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
                notificationHelper.showNotification(0);
                break;
            case R.id.imgResetBackColorPanel:
                AppVolumePSlider.sharedPreferences.edit().putInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)).commit();
                AppHelper.setColorPreview(backColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));
                break;
            case R.id.imgResetIconColor:
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)).commit();
                AppHelper.setColorPreview(iconColorPreview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
                notificationHelper.showNotification(0);
                break;
            case R.id.imgResetIconColorPanel:
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)).commit();
                AppHelper.setColorPreview(iconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
                break;
            case R.id.rdAndroidPStyle:
                // A click on a radio button only ever checks it, so the normal radio is cleared
                // here; the code keeps the two radios exclusive itself before saving.
                if (androidPRadio.isChecked()) normalRadio.setChecked(false);
                else  normalRadio.setChecked(true);
                saveSeekbarTypeAndPreview();
                break;
            case R.id.rdNormal:
                // The click has just checked the normal radio, so the save stores 1 and clears the
                // Android P radio.
                saveSeekbarTypeAndPreview();
                break;
            case R.id.switchAnimation:
                // These entries open UnlockDialogActivity instead of changing a setting on this
                // screen, so the switch goes back to the saved value.
                animationSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true));
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.switchCloseOnTap:
                // isChecked already holds the value after the click, so it is stored as is.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isCloseOnTap", closeOnTapSwitch.isChecked()).commit();
                break;
            case R.id.viewAccessibility:
                // Tapping the card flips the switch by hand to act like a tap on the switch, so
                // the dialog sees the value the user is asking for.
                accessibilitySwitch.setChecked(!accessibilitySwitch.isChecked());
                showAccessibilityDialog();
                break;
            case R.id.viewAndroidPStyle:
                // Tapping the row flips the radio, so it acts as a toggle between the styles; e.g.
                // with Android P checked, a tap unchecks it, checks normal, and the save stores 1.
                androidPRadio.setChecked(!androidPRadio.isChecked());
                if (androidPRadio.isChecked()) normalRadio.setChecked(false);
                else  normalRadio.setChecked(true);
                saveSeekbarTypeAndPreview();
                break;
            case R.id.viewAnimation:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewBackColor:
                // Dialog id 1001 routes the chosen color to backColor in onColorSelected. Alpha is
                // hidden, so only opaque colors can be picked, and the picker opens on the stored
                // color.
                ColorPickerDialog.Builder dialogBuilder = ColorPickerDialog.newBuilder();
                dialogBuilder.setDialogId(1001);
                dialogBuilder.setShowAlphaSlider(false);
                dialogBuilder.setAllowPresets(true);
                dialogBuilder.setColor(AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
                dialogBuilder.show(this);
                break;
            case R.id.viewBackColorPanel:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewChooseSlider:
                showSliderChooserDialog();
                break;
            case R.id.viewCloseOnTap:
                // Unlike the switch itself, the row must flip the switch by hand before saving.
                closeOnTapSwitch.setChecked(!closeOnTapSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isCloseOnTap", closeOnTapSwitch.isChecked()).commit();
                break;
            case R.id.viewNormal:
                // Flipping normal and then saving by normal's state toggles the style; e.g. if
                // normal was checked, it becomes unchecked, 0 is stored and the Android P radio is
                // checked.
                normalRadio.setChecked(!normalRadio.isChecked());
                saveSeekbarTypeAndPreview();
                break;
            case R.id.viewPanelDuration:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewSelectedToggles:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewSliderPosition:
                showSliderPositionDialog();
                break;
            case R.id.viewToggleColor:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewToggleColorPanel:
                // Dialog id 1005 edits iconColorPanel, with the same picker options as the
                // background picker.
                ColorPickerDialog.Builder dialogBuilder1 = ColorPickerDialog.newBuilder();
                dialogBuilder1.setDialogId(1005);
                dialogBuilder1.setShowAlphaSlider(false);
                dialogBuilder1.setAllowPresets(true);
                dialogBuilder1.setColor(AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
                dialogBuilder1.show(this);
                break;
            case R.id.viewTransparency:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar colors are set on API 21 and above, before the content view is inflated.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(this.getResources().getColor((R.color.colorPrimaryDark)));
        }
        setContentView(R.layout.activity_lower_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle links the toolbar's navigation button to the drawer; syncState sets the icon
        // to match the drawer's current state, and the menu drawable then replaces that icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Set before requestNotificationPolicyAccess runs below, because that method builds its
        // dialog on this reference.
        AppVolumePSlider.currentActivity = this;
        // Must exist before bindViews and before any click or menu callback that shows a
        // notification.
        notificationHelper = new NotificationHelper(this);
        bindViews();
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("action_set_notif_policy_permission", false))
            requestNotificationPolicyAccess();
        // Asked on every launch, once: with the extra it was asked just above.
        if (!getIntent().getBooleanExtra("action_set_notif_policy_permission", false))
            requestNotificationPolicyAccess();
        // Runs after every view is bound and after any Do Not Disturb dialog has been shown.
        AppHelper.onAppLaunched(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.switch_menu, menu);

        // The enable switch lives in the action view of the toggleservice menu item, so it can
        // only be found after the menu is inflated.
        final SwitchCompat toggleSwitch = (SwitchCompat) MenuItemCompat.getActionView(menu.findItem(R.id.toggleservice));
        toggleSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click has already flipped the switch; its value is committed first and then
                // read back to choose between showing notification 0 and cancelling notification
                // 954.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isAppEnabled", toggleSwitch.isChecked()).commit();
                if (AppVolumePSlider.sharedPreferences.getBoolean("isAppEnabled", false))
                    new NotificationHelper(AppVolumePSlider.appContext).showNotification(0);
                else
                    NotificationHelper.cancelNotification(954);

            }
        });

        // When the app is enabled, which is the default, the notification is shown only if
        // isShowNotification is also on (default on); otherwise it is cancelled, so the menu setup
        // also brings the notification in line with the stored flags.
        if (AppVolumePSlider.sharedPreferences.getBoolean("isAppEnabled", true)) {
            toggleSwitch.setChecked(true);
            if (AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", true))
                notificationHelper.showNotification(0);
            else
                NotificationHelper.cancelNotification(954);
        } else toggleSwitch.setChecked(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only the home item is handled here; any other item goes to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 1001:
                AppVolumePSlider.sharedPreferences.edit().putInt("backColor", color).commit();
                AppHelper.setColorPreview(backColorPreview, AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
                // Only the non-panel colors, 1001 and 1002, re-post notification 0.
                notificationHelper.showNotification(0);
                break;
            case 1002:
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColor", color).commit();
                AppHelper.setColorPreview(iconColorPreview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
                notificationHelper.showNotification(0);
                break;
            case 1004:
                AppVolumePSlider.sharedPreferences.edit().putInt("backColorPanel", color).commit();
                AppHelper.setColorPreview(backColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));
                break;
            case 1005:
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColorPanel", color).commit();
                AppHelper.setColorPreview(iconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
                break;
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) { }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        // Any item, matched or not, closes the drawer afterwards.
        if (id == R.id.nav_setting)
            startActivity(new Intent(this, SettingActivity.class));
        else if (id == R.id.nav_sendsuggestion)
            AppHelper.sendSuggestion(this);
        else if (id == R.id.nav_rateus)
            AppHelper.rateApp(this);
        else if (id == R.id.nav_share)
            AppHelper.shareApp(this);
        else if (id == R.id.nav_moreapps)
            AppHelper.showMoreApps(this);
        drawerLayout.closeDrawer(Gravity.START);
        // Returning true tells NavigationView to show the item as selected.
        return true;
    }
}
