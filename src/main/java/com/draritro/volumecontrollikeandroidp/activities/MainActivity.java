/*
 * Settings screen for the volume-slider app. It reads each option from the shared preferences held
 * by AppVolumePSlider and shows it in switches, radio buttons, color previews and text. When the
 * user changes an option, the new value is written back with commit(). onCreate builds the drawer
 * and toolbar, calls initView to bind views and load values, then asks for Do Not Disturb access
 * and starts Unity Ads. One onClick switch routes every row and control tap. Panel changes end
 * with a preview-only broadcast to ServiceCallReceiver, and notification color changes re-post the
 * notification through NotificationHelper.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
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
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Acts as the click listener for every settings row, the color-picker listener and the drawer
 * listener, so each new clickable view must get a case in onClick and each new picker dialog id a
 * case in onColorSelected.
 */
public class MainActivity extends AppCompatActivity implements ColorPickerDialogListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout mDrawerLayout;
    private LinearLayout mViewChooseSliderLayout;
    private LinearLayout mViewTransparencyLayout;
    /**
     * Divider shown and hidden together with the slider chooser row, both only while the
     * accessibility service is enabled.
     */
    private View mViewSeperator1;
    private TextView mChooseSliderTextView;
    /**
     * Labels from R.array.slider_array, indexed by the stored "sliderIndex" value to build the
     * chooser text.
     */
    private String[] mSliderStringArray;
    private RelativeLayout mCloseOnTapLayout;
    private SwitchCompat mCloseOnTapSwitch;
    private RelativeLayout mAnimateLayout;
    private SwitchCompat mAnimateSwitch;
    /**
     * Kept so the last permission hint can be referenced; a new one is made on each
     * updatePermissionView call that finds the overlay permission missing.
     */
    private Snackbar mSnackBar;
    private CardView mOverlayPermissionView;
    private SwitchCompat mSystemOverlaySwitch;
    private CardView mAccessibilityView;
    private SwitchCompat mAccessibilitySwitch;
    private RadioButton mNormalRadio;
    private RelativeLayout mNormalLayout;
    private RadioButton mAndroidPRadio;
    private RelativeLayout mAndroidPLayout;
    private LinearLayout mViewSelectedToggles;
    private TextView mTxtPanelDuration;
    private ImageView mIconColorResetImageView;
    private ImageView mIconColorResetPanel;
    private ImageView mImgIconColorPeview;
    private ImageView mImgIconColorPreviewPanel;
    private ImageView mImgBackColorPreview;
    private ImageView mIMgBackColorPreviewPanel;
    private ImageView mImgResetBackColor;
    private ImageView mImgResetBackColorPanel;
    private LinearLayout mViewToggleStyle;
    private RelativeLayout mViewBackColor;
    private RelativeLayout mViewBackColorPanel;
    private RelativeLayout mViewIconColor;
    private RelativeLayout mViewIconColorPanel;
    private LinearLayout mViewSliderPosition;
    private RelativeLayout mViewPanelDuration;
    /**
     * Created in onCreate before any click can arrive; the color handlers use it to re-post the
     * notification after a notification color changes.
     */
    private NotificationHelper notificationHelper;

    private LinearLayout mViewAd;

    private RelativeLayout mKnobLayout;
    private RadioButton mKnobRadio;

    /**
     * Set by AdsListener once the video placement is ready and cleared again when the ad finishes
     * or errors; read only in onBackPressed.
     */
    private boolean mAdReady=false;
    /**
     * Becomes true after the first back press shows either the Unity ad or BubbleAdActivity, so
     * only the next back press really leaves the screen.
     */
    private boolean mAdShown=false;

    /**
     * Held in a field so the listener instance passed to UnityAds.initialize stays referenced by
     * this activity.
     */
    private AdsListener mAdsListener;

    private String UNITY_GAME_ID= "YOUR_UNITY_GAME_ID";

    private boolean mTestMode = false;
    /**
     * Placement name that AdsListener compares, ignoring case, against the placement id Unity
     * reports, and that onBackPressed passes to UnityAds.show.
     */
    public String mPlacementId="video";

    /**
     * Syncs the overlay card and the accessibility controls with the real system state. It is
     * called at the end of initView, whenever a settings screen returns a result, and when the
     * accessibility dialog is cancelled.
     */
    private void updatePermissionView() {

        // Runtime overlay permission exists only from Android M, so on older versions the
        // permission card is simply hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(AppVolumePSlider.appContext)) {
                mOverlayPermissionView.setVisibility(View.GONE);
            } else {
                // Shakes the card sideways with shrinking offsets (25, 15, 6 pixels) over 2000 ms,
                // ending at 0, to draw the eye to the missing permission.
                ObjectAnimator.ofFloat(mOverlayPermissionView, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0).setDuration(2000).start();

                // Anchored to mViewToggleStyle, which initView binds before it calls this method;
                // calling this earlier would pass a null view.
                mSnackBar = Snackbar.make(mViewToggleStyle, getString(R.string.txt_floatingPermission), Snackbar.LENGTH_LONG);
                mSnackBar.show();
            }

        } else {
            mOverlayPermissionView.setVisibility(View.GONE);
        }
        // The slider chooser only matters while the accessibility service is on, so the switch,
        // divider and chooser row are all driven from this one check.
        if (!AppHelper.isAccessibilityServiceEnabled(getApplicationContext())) {
            mAccessibilitySwitch.setChecked(false);
            mViewSeperator1.setVisibility(View.GONE);
            mViewChooseSliderLayout.setVisibility(View.GONE);

        } else {
            mAccessibilitySwitch.setChecked(true);
            mViewSeperator1.setVisibility(View.VISIBLE);
            mViewChooseSliderLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Binds every view, wires clicks to onClick and loads saved values. Views used by
     * updatePermissionView must be bound before the final call to it.
     */
    private void initView() {

        mViewAd=findViewById(R.id.viewAd2);
        mViewAd.setOnClickListener(this);

        mKnobRadio=findViewById(R.id.rdKnob);
        mKnobRadio.setOnClickListener(this);

        mKnobLayout=findViewById(R.id.viewKnob);
        mKnobLayout.setOnClickListener(this);

        //CHOOSE SLIDER
        mViewSeperator1 = findViewById(R.id.viewDivider1);
        mViewChooseSliderLayout = findViewById(R.id.viewChooseSlider);
        mViewChooseSliderLayout.setOnClickListener(this);
        mChooseSliderTextView = findViewById(R.id.txtSlider);
        mViewTransparencyLayout = findViewById(R.id.viewTransparency);
        mViewTransparencyLayout.setOnClickListener(this);
        mSliderStringArray = getApplicationContext().getResources().getStringArray(R.array.slider_array);
        // The stored "sliderIndex" is used directly as an array position, so it must stay within
        // the length of R.array.slider_array.
        mChooseSliderTextView.setText(getString(R.string.txt_ChooseSlider) + ": " + mSliderStringArray[AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0)]);
        //CHOOSE SLIDER end

        //CLOSE ON TAP
        mCloseOnTapLayout = findViewById(R.id.viewCloseOnTap);
        mCloseOnTapLayout.setOnClickListener(this);
        mCloseOnTapSwitch = findViewById(R.id.switchCloseOnTap);
        mCloseOnTapSwitch.setOnClickListener(this);
        //CLOSE ON TAP end

        //ANIMATE
        mAnimateLayout = findViewById(R.id.viewAnimation);
        mAnimateLayout.setOnClickListener(this);
        mAnimateSwitch = findViewById(R.id.switchAnimation);
        mAnimateSwitch.setOnClickListener(this);
        //ANIMATE end

        mAnimateSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("animateOnPanel", true));
        mCloseOnTapSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("isCloseOnTap", true));


        mOverlayPermissionView = findViewById(R.id.viewOverlayPermission);
        mOverlayPermissionView.setOnClickListener(this);
        mSystemOverlaySwitch = findViewById(R.id.chkSystemOverlay);
        mSystemOverlaySwitch.setOnClickListener(this);
        mAccessibilityView = findViewById(R.id.viewAccessibility);
        mAccessibilityView.setOnClickListener(this);
        mAccessibilitySwitch = findViewById(R.id.chkAccessibility);
        mAccessibilitySwitch.setOnClickListener(this);
        mNormalLayout = findViewById(R.id.viewNormal);
        mNormalLayout.setOnClickListener(this);

        mAndroidPLayout = findViewById(R.id.viewAndroidPStyle);
        mAndroidPLayout.setOnClickListener(this);

        mNormalRadio = findViewById(R.id.rdNormal);
        mNormalRadio.setOnClickListener(this);
        mAndroidPRadio = findViewById(R.id.rdAndroidPStyle);
        mAndroidPRadio.setOnClickListener(this);
        // "seekbarTypeIndex" 0 means Android P style, which is also the default; any other value
        // selects the normal slider.
        if (AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0) == 0) {
            mAndroidPRadio.setChecked(true);
            mNormalRadio.setChecked(false);
        } else {
            mAndroidPRadio.setChecked(false);
            mNormalRadio.setChecked(true);
        }
        mViewSelectedToggles = findViewById(R.id.viewSelectedToggles);
        mViewSelectedToggles.setOnClickListener(this);
        mTxtPanelDuration = findViewById(R.id.txtPanelDuration);
        mImgIconColorPeview = findViewById(R.id.imgIconColorPreview);
        mIconColorResetImageView = findViewById(R.id.imgResetIconColor);
        mIconColorResetImageView.setOnClickListener(this);
        mImgIconColorPreviewPanel = findViewById(R.id.imgIconColorPreviewPanel);
        mIconColorResetPanel = findViewById(R.id.imgResetIconColorPanel);
        mIconColorResetPanel.setOnClickListener(this);

        mIMgBackColorPreviewPanel = findViewById(R.id.imgBackColorPreviewPanel);
        mImgResetBackColorPanel = findViewById(R.id.imgResetBackColorPanel);
        mImgResetBackColorPanel.setOnClickListener(this);
        mViewBackColorPanel = findViewById(R.id.viewBackColorPanel);
        mViewBackColorPanel.setOnClickListener(this);
        mImgBackColorPreview = findViewById(R.id.imgBackColorPreview);
        mImgResetBackColor = findViewById(R.id.imgResetBackColor);
        mImgResetBackColor.setOnClickListener(this);
        mViewToggleStyle = findViewById(R.id.viewToggleStyle);
        mViewToggleStyle.setOnClickListener(this);
        mViewBackColor = findViewById(R.id.viewBackColor);
        mViewBackColor.setOnClickListener(this);
        mViewIconColor = findViewById(R.id.viewToggleColor);
        mViewIconColor.setOnClickListener(this);
        mViewIconColorPanel = findViewById(R.id.viewToggleColorPanel);
        mViewIconColorPanel.setOnClickListener(this);
        mViewSliderPosition = findViewById(R.id.viewSliderPosition);
        mViewSliderPosition.setOnClickListener(this);
        mViewPanelDuration = findViewById(R.id.viewPanelDuration);
        mViewPanelDuration.setOnClickListener(this);

        // Color previews fall back to white backgrounds and light-gray icons when no color has
        // been saved, and the same defaults are repeated everywhere these keys are read.
        AppHelper.setColorPreview(mImgBackColorPreview, AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
        AppHelper.setColorPreview(mIMgBackColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));

        AppHelper.setColorPreview(mImgIconColorPeview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
        AppHelper.setColorPreview(mImgIconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));

        // Default auto-hide duration is 5 seconds; the same default is used by
        // showPanelDurationDialog.
        mTxtPanelDuration.setText("" + AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5));
        updatePermissionView();
    }

    /**
     * Takes the normal radio as the source of truth: checked stores 1, unchecked stores 0. It then
     * reads the value back so both radios show the stored choice, and asks ServiceCallReceiver for
     * a preview of the floating panel.
     */
    private void updateAndPreviewSliderType() {

        if (mNormalRadio.isChecked()) {
            AppVolumePSlider.sharedPreferences.edit().putInt("seekbarTypeIndex", 1).commit();
        } else {
            AppVolumePSlider.sharedPreferences.edit().putInt("seekbarTypeIndex", 0).commit();
        }
        // Reading back forces the two radios into opposite states even if a caller left both
        // checked or both clear.
        if (AppVolumePSlider.sharedPreferences.getInt("seekbarTypeIndex", 0) == 0) {
            mAndroidPRadio.setChecked(true);
            mNormalRadio.setChecked(false);
        } else {
            mAndroidPRadio.setChecked(false);
            mNormalRadio.setChecked(true);
        }

        // Preview-only broadcast with control id 0; the same intent is built after a position
        // change and after a transparency change.
        Intent floatingWindowBroadcastIntent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
        floatingWindowBroadcastIntent.setAction("action_floating_panel");
        floatingWindowBroadcastIntent.putExtra("args_control_id", 0);
        floatingWindowBroadcastIntent.putExtra("action_preview_only", true);
        sendBroadcast(floatingWindowBroadcastIntent);
    }

    /**
     * The switch has already been flipped before this runs, so its state is the one the user asked
     * for and picks the enable or disable message.
     */
    private void accessibilityServiceDiloag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.txt_replacevolumekeys));
        if (mAccessibilitySwitch.isChecked()) {
            builder.setMessage(R.string.accessibility_service_description);
        } else {
            builder.setMessage(R.string.accessibility_service_disable_message);
        }

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                // Request code 1006 is not inspected. onActivityResult re-syncs the switch with
                // the real service state whatever the user did in settings.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 1006);
            }
        });
        builder.setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {

                // Cancelling undoes the flipped switch by reading the real service state again.
                updatePermissionView();

            }
        });


        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setSliderNameDiloag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_ChooseSlider));
        // Preselects the stored index (default 0) so the current slider shows as checked.
        builder.setSingleChoiceItems(getApplicationContext().getResources().getStringArray(R.array.slider_array), AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Saved as soon as an item is tapped, so the choice sticks even if the
                        // dialog is closed without OK.
                        AppVolumePSlider.sharedPreferences.edit().putInt("sliderIndex", which).commit();
                        mChooseSliderTextView.setText(getString(R.string.txt_ChooseSlider) + ": " + mSliderStringArray[AppVolumePSlider.sharedPreferences.getInt("sliderIndex", 0)]);

                    }
                });
        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void changeSliderPositionDiloag() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.txt_selectPosition));
        // Default position index is 2 when nothing has been stored.
        builder.setSingleChoiceItems(getApplicationContext().getResources().getStringArray(R.array.sliderPosition_array), AppVolumePSlider.sharedPreferences.getInt("sliderPositionIndex", 2),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Saved on tap, but the panel is previewed only when OK is pressed.
                        AppVolumePSlider.sharedPreferences.edit().putInt("sliderPositionIndex", which).commit();
                    }
                });
        builder.setPositiveButton(getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
                Intent floatingWindowBroadcastIntent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                floatingWindowBroadcastIntent.setAction("action_floating_panel");
                floatingWindowBroadcastIntent.putExtra("args_control_id", 0);
                floatingWindowBroadcastIntent.putExtra("action_preview_only", true);
                sendBroadcast(floatingWindowBroadcastIntent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Does nothing below Android N and nothing when access is already granted. Otherwise it shows
     * a non-cancelable prompt whose OK opens the Do Not Disturb access settings screen.
     */
    public void requestDndAccess() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isNotificationPolicyGranted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isNotificationPolicyGranted = notificationManager.isNotificationPolicyAccessGranted();
            if (isNotificationPolicyGranted) {
                // Granted
            } else {
                // Not granted
                AlertDialog.Builder builder = new AlertDialog.Builder(AppVolumePSlider.currentActivity);
                builder.setMessage(getString(R.string.txt_donotdisturbPermission) + " " + getString(R.string.app_name) + ".").setCancelable(false).setPositiveButton(getString(R.string.txt_Ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent dndIntent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                startActivity(dndIntent);
                            }
                        }).setNegativeButton(getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //No
                    }
                }).show();
            }
        }
    }

    /**
     * Any returning settings screen (overlay code 1234 or accessibility code 1006) leads to the
     * same full refresh, so request codes are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePermissionView();
    }

    /**
     * First back press shows the video ad when it is ready, or opens BubbleAdActivity when it is
     * not; both mark the ad as shown. Only the next back press finishes normally. The toolbar home
     * item routes through here as well.
     */
    @Override
    public void onBackPressed() {

        if(mAdReady && !mAdShown)
        {
            UnityAds.show(MainActivity.this, mPlacementId);

            mAdReady=false;
            mAdShown=true;
        }
        else if(!mAdReady && !mAdShown)
        {
            startActivity(new Intent(MainActivity.this,BubbleAdActivity.class));

            mAdReady=false;
            mAdShown=true;
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the store page for a fixed package name through AppHelper.
            case R.id.viewAd2:

                AppHelper.openPlayStore("com.light.paidappssales",this);

                break;
            // Tapping a RadioButton always leaves it checked, so this just stores and previews the
            // state that follows from the click.
            case R.id.rdNormal:
                updateAndPreviewSliderType();
                break;
            case R.id.viewNormal:
                // Tapping the row flips the radio instead, so a second tap on the same row
                // switches the slider type back.
                mNormalRadio.setChecked(!mNormalRadio.isChecked());
                updateAndPreviewSliderType();
                break;
            case R.id.rdAndroidPStyle:
                // Keeps the normal radio opposite to the Android P radio, because
                // updateAndPreviewSliderType derives the stored type from the normal radio alone.
                if (mAndroidPRadio.isChecked()) {
                    mNormalRadio.setChecked(false);
                } else {
                    mNormalRadio.setChecked(true);
                }

                updateAndPreviewSliderType();
                break;
            case R.id.viewAndroidPStyle:
                mAndroidPRadio.setChecked(!mAndroidPRadio.isChecked());
                if (mAndroidPRadio.isChecked()) {
                    mNormalRadio.setChecked(false);
                } else {
                    mNormalRadio.setChecked(true);
                }
                updateAndPreviewSliderType();
                break;
            case R.id.viewBackColor:
                // Picker id 1001 routes the result to the "backColor" case in onColorSelected;
                // alpha is hidden, so only opaque colors are offered.
                ColorPickerDialog.Builder colorpickerBuilder = ColorPickerDialog.newBuilder();
                colorpickerBuilder.setDialogId(1001);
                colorpickerBuilder.setShowAlphaSlider(false);
                colorpickerBuilder.setAllowPresets(true);
                colorpickerBuilder.setColor(AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
                colorpickerBuilder.show(this);
                break;
            case R.id.viewBackColorPanel:
                startActivity(new Intent(MainActivity.this, UnlockDialogActivity.class));
                break;
            // Reset writes the default light gray, refreshes the preview from the stored value and
            // re-posts notification 0 so the new icon color shows at once.
            case R.id.imgResetIconColor:
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)).commit();
                AppHelper.setColorPreview(mImgIconColorPeview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
                notificationHelper.showNotification(0);
                break;
            case R.id.imgResetBackColor:
                startActivity(new Intent(MainActivity.this, UnlockDialogActivity.class));
                break;
            case R.id.imgResetIconColorPanel:
                {
                    // Reset for the panel icon color does not re-post the notification, because
                    // this color is not used there.
                    AppVolumePSlider.sharedPreferences.edit().putInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)).commit();
                    AppHelper.setColorPreview(mImgIconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));

                }
                break;
            case R.id.imgResetBackColorPanel:
                startActivity(new Intent(MainActivity.this, UnlockDialogActivity.class));
                break;
            case R.id.rdKnob:

                // Unchecked at once so the knob option never stays selected; the tap only opens
                // BubbleAdActivity with the "action_knob" action.
                mKnobRadio.setChecked(false);

                Intent intentKnob=new Intent(this,BubbleAdActivity.class);
                intentKnob.setAction("action_knob");

                startActivity(intentKnob);
                break;
            case R.id.viewKnob:

                mKnobRadio.setChecked(false);

                Intent intentKnob2=new Intent(this,BubbleAdActivity.class);
                intentKnob2.setAction("action_knob");

                startActivity(intentKnob2);
                break;
            case R.id.viewToggleColor:
                {
                    ColorPickerDialog.Builder colorpickerBuilder2 = ColorPickerDialog.newBuilder();
                    // Picker id 1002 routes to the notification icon color case.
                    colorpickerBuilder2.setDialogId(1002);
                    colorpickerBuilder2.setShowAlphaSlider(false);
                    colorpickerBuilder2.setAllowPresets(true);
                    colorpickerBuilder2.setColor(AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
                    colorpickerBuilder2.show(this);

                }

                break;
            case R.id.viewToggleColorPanel:
                {
                    ColorPickerDialog.Builder colorpickerBuilder2 = ColorPickerDialog.newBuilder();
                    // Picker id 1005 routes to the panel icon color case.
                    colorpickerBuilder2.setDialogId(1005);
                    colorpickerBuilder2.setShowAlphaSlider(false);
                    colorpickerBuilder2.setAllowPresets(true);
                    colorpickerBuilder2.setColor(AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
                    colorpickerBuilder2.show(this);
                }
                break;
            case R.id.viewSelectedToggles:

                startActivity(new Intent(MainActivity.this, UnlockDialogActivity.class));
                break;
            case R.id.viewChooseSlider:
                setSliderNameDiloag();
                break;
            case R.id.viewCloseOnTap:
                // Row taps flip the switch by hand and then save its new state.
                mCloseOnTapSwitch.setChecked(!mCloseOnTapSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isCloseOnTap", mCloseOnTapSwitch.isChecked()).commit();
                break;
            case R.id.viewAnimation:
                mAnimateSwitch.setChecked(!mAnimateSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("animateOnPanel", mAnimateSwitch.isChecked()).commit();
                break;
            case R.id.viewSliderPosition:
                changeSliderPositionDiloag();
                break;
            case R.id.viewTransparency:
                showTransparencyDialog();
                break;
            case R.id.viewAccessibility:
                // Flips the switch before the dialog so the dialog text matches the requested
                // state; cancelling restores it through updatePermissionView.
                mAccessibilitySwitch.setChecked(!mAccessibilitySwitch.isChecked());
                accessibilityServiceDiloag();
                break;
            // The switch has already toggled itself on click, so only the dialog is needed.
            case R.id.chkAccessibility:
                accessibilityServiceDiloag();
                break;
            case R.id.viewPanelDuration:
                showPanelDurationDialog();
                break;
            case R.id.chkSystemOverlay:
            case R.id.viewOverlayPermission:
                // Opens this package's overlay permission page; below Android M there is no such
                // screen, so the tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 1234);
                }
                break;
            // A SwitchCompat toggles itself on click, so its current state is the new value to
            // save.
            case R.id.switchAnimation:
                AppVolumePSlider.sharedPreferences.edit().putBoolean("animateOnPanel", mAnimateSwitch.isChecked()).commit();
                break;
            case R.id.switchCloseOnTap:
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isCloseOnTap", mCloseOnTapSwitch.isChecked()).commit();
                break;
            default:
                break;

        }
    }

    /**
     * Tracks readiness of the mPlacementId placement only; events for other placements are
     * ignored.
     */
    private class AdsListener implements  IUnityAdsListener
    {
        @Override
        public void onUnityAdsReady(String s) {
            if(s.equalsIgnoreCase(MainActivity.this.mPlacementId))
            {
                // The ready callback alone is not trusted: mAdReady is set only if UnityAds also
                // reports the placement as ready.
                if (UnityAds.isReady(MainActivity.this.mPlacementId)) {
                    mAdReady=true;
                }
            }
        }

        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

            // Every finish state (completed, skipped or error) clears readiness, so the same ad is
            // never shown twice from onBackPressed.
            if(s.equalsIgnoreCase(MainActivity.this.mPlacementId))
            {
                if(finishState == UnityAds.FinishState.COMPLETED)
                {
                    mAdReady=false;
                }
                else if ( finishState == UnityAds.FinishState.SKIPPED )
                {

                    mAdReady=false;

                }
                else if ( finishState == UnityAds.FinishState.ERROR )
                {

                    mAdReady=false;
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            // Any SDK error, for any placement, clears readiness so back presses fall back to
            // BubbleAdActivity or a normal exit.
            mAdReady=false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colored status and navigation bars need Lollipop, together with the flag that lets the
        // window draw the system bar backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        // Must come before any findViewById, including the ones in initView.
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Links the toolbar navigation button to the drawer; syncState sets the starting icon
        // before the custom menu icon replaces it.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Stored before requestDndAccess, which uses this reference as the context for its dialog.
        AppVolumePSlider.currentActivity = this;

        // Created before initView and before the menu is inflated, because click handlers and
        // onCreateOptionsMenu call it.
        notificationHelper = new NotificationHelper(this);
        initView();

        // Launches that carry the permission extra ask for Do Not Disturb access right away.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("action_set_notif_policy_permission", false)) {
                requestDndAccess();
            }
        }

        // Asked on every launch, once: with the extra it was asked just above.
        if (!getIntent().getBooleanExtra("action_set_notif_policy_permission", false)) {
            requestDndAccess();
        }

        // Unity Ads starts last, after all views are bound; readiness then arrives later through
        // mAdsListener.
        AppHelper.onAppLaunched(this);
        mAdsListener=new AdsListener();
        UnityAds.initialize(this,UNITY_GAME_ID,mAdsListener,mTestMode);

    }

    /**
     * Builds the toolbar switch that turns the whole app on or off. It is first checked from
     * "isAppEnabled" (default on), and the notification is posted at once when enabled.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.switch_menu, menu);
        MenuItem checkable = menu.findItem(R.id.toggleservice);
        final SwitchCompat checkbox = (SwitchCompat) MenuItemCompat.getActionView(checkable);
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the new switch state, then reads it back to post notification 0 or cancel
                // notification id 954.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isAppEnabled", checkbox.isChecked()).commit();
                if (AppVolumePSlider.sharedPreferences.getBoolean("isAppEnabled", false)) {
                    NotificationHelper volumeControl = new NotificationHelper(AppVolumePSlider.appContext);
                    volumeControl.showNotification(0);

                } else {
                    NotificationHelper.cancelNotification(954);
                }

            }
        });
        // Default here is true, so a fresh install starts enabled and shows the notification as
        // soon as the menu is created.
        if (AppVolumePSlider.sharedPreferences.getBoolean("isAppEnabled", true)) {
            checkbox.setChecked(true);

            notificationHelper.showNotification(0);
        } else {
            checkbox.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Edits the auto-hide time in seconds in a non-cancelable dialog. Empty input leaves the
     * stored value and label unchanged.
     */
    public void showPanelDurationDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(getString(R.string.txt_AutoHidePanel));

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View subView = inflater.inflate(R.layout.input_layout, null, false);
        final EditText input = subView.findViewById(R.id.txtInput);
        input.setText("" + AppVolumePSlider.sharedPreferences.getInt("PanelDurationSeconds", 5));
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Forces the keyboard open as soon as the field gets focus, since the dialog
                // window would not show it otherwise.
                if (hasFocus) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        alertDialog.setView(subView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().length() > 0) {
                            int panelDuration = 2;
                            // Inputs longer than six characters are set to 1000 before parsing.
                            // For example "1234567" becomes 1000, "0" is raised to 1, and "250000"
                            // passes the length check but is above 100000, so it also becomes
                            // 1000.
                            if (input.getText().length() > 6) {
                                panelDuration = 1000;
                            } else {
                                panelDuration = Integer.valueOf(input.getText().toString());
                            }
                            if (panelDuration < 1) {
                                panelDuration = 1;
                            }
                            if (panelDuration > 100000) {
                                panelDuration = 1000;
                            }
                            // The label is updated from the clamped value, so it always matches
                            // what was stored.
                            AppVolumePSlider.sharedPreferences.edit().putInt("PanelDurationSeconds", panelDuration).commit();
                            mTxtPanelDuration.setText("" + panelDuration);
                        }
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Lets the user pick a transparency from 0 to 100, defaulting to 100 when unset. Only OK saves
     * and previews; Cancel discards the slider position.
     */
    public void showTransparencyDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setTitle(getString(R.string.txt_Transparency));

        LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
        View subView = inflater.inflate(R.layout.transparency_layout, null, false);
        final SeekBar transparency = subView.findViewById(R.id.seekbarTransparency);
        // Max is set in code so the stored value and the slider share the same 0–100 range
        // whatever the layout declares.
        transparency.setMax(100);
        transparency.setProgress(AppVolumePSlider.sharedPreferences.getInt("transparency", 100));


        alertDialog.setView(subView);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.txt_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppVolumePSlider.sharedPreferences.edit().putInt("transparency", transparency.getProgress()).commit();
                        Intent floatingWindowBroadcastIntent = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                        floatingWindowBroadcastIntent.setAction("action_floating_panel");
                        floatingWindowBroadcastIntent.putExtra("args_control_id", 0);
                        floatingWindowBroadcastIntent.putExtra("action_preview_only", true);
                        sendBroadcast(floatingWindowBroadcastIntent);

                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onDialogDismissed(int i) {

    }

    /**
     * Maps picker ids to preference keys: 1001 back color, 1002 icon color, 1004 panel back color,
     * 1005 panel icon color. Only the two notification colors re-post the notification; the panel
     * colors just refresh their previews.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 1004:// Back color panel
                AppVolumePSlider.sharedPreferences.edit().putInt("backColorPanel", color).commit();
                // The preview is redrawn from the stored value rather than from the argument, so
                // it shows exactly what was saved.
                AppHelper.setColorPreview(mIMgBackColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("backColorPanel", ContextCompat.getColor(this, R.color.colorWhite)));
                break;
            case 1005:// Icon color panel
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColorPanel", color).commit();
                AppHelper.setColorPreview(mImgIconColorPreviewPanel, AppVolumePSlider.sharedPreferences.getInt("iconColorPanel", ContextCompat.getColor(this, R.color.colorGrayLight)));
                break;
            case 1001:// Back color
                AppVolumePSlider.sharedPreferences.edit().putInt("backColor", color).commit();
                AppHelper.setColorPreview(mImgBackColorPreview, AppVolumePSlider.sharedPreferences.getInt("backColor", ContextCompat.getColor(this, R.color.colorWhite)));
                notificationHelper.showNotification(0);
                break;
            case 1002:// Icon color
                AppVolumePSlider.sharedPreferences.edit().putInt("iconColor", color).commit();
                AppHelper.setColorPreview(mImgIconColorPeview, AppVolumePSlider.sharedPreferences.getInt("iconColor", ContextCompat.getColor(this, R.color.colorGrayLight)));
                notificationHelper.showNotification(0);
                break;
            default:
                break;
        }
    }

    /**
     * Every item closes the drawer and is reported as handled, including ids with no action here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();
        if (id == R.id.nav_setting) {
            Intent send = new Intent(this, SettingActivity.class);
            startActivity(send);
        } else if (id == R.id.nav_sendsuggestion) {
            AppHelper.sendSuggestion(this);
        } else if (id == R.id.nav_rateus) {
            AppHelper.rateApp(this);
        } else if (id == R.id.nav_share) {
            AppHelper.shareApp(this);
        } else if (id == R.id.nav_moreapps) {
            AppHelper.showMoreApps(this);
        }
        mDrawerLayout.closeDrawer(Gravity.START);
        return true;
    }
}
