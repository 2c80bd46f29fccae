/*
 * Settings screen that shows preferences held in AppVolumePSlider.sharedPreferences and writes
 * every change back with commit. onCreate colours the system bars, inflates the layout and calls
 * initViews, which registers this activity as click listener on each row and switch and loads
 * current values. onClick then dispatches by view id. Each switch can be reached two ways: tapping
 * its row flips the switch in code before saving, while tapping the switch saves the state it has
 * already toggled to. The size dialog saves a seek bar value and broadcasts to ServiceCallReceiver
 * so the floating panel can be previewed.
 */
package com.draritro.volumecontrollikeandroidp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.ServiceCallReceiver;
import com.draritro.volumecontrollikeandroidp.helpers.AppHelper;
import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout shareLayout;

    private LinearLayout suggestionsLayout;

    private LinearLayout rateLayout;

    private LinearLayout moreAppsLayout;

    private RelativeLayout playSoundLayout;

    private SwitchCompat playSoundSwitch;

    private SwitchCompat notificationSwitch;

    private RelativeLayout notificationLayout;

    private TextView screenshotTimeoutText;

    private LinearLayout ad2Layout;

    /**
     * Its checked state decides whether screenshotTimeoutLayout is visible; initViews and both
     * long-press cases in onClick keep the two in step.
     */
    private SwitchCompat longPressSwitch;

    private RelativeLayout screenshotTimeoutLayout;

    private RelativeLayout longPressLayout;

    private ImageView ad2Image;

    private LinearLayout sizeLayout;

    /**
     * Must run after setContentView, since every findViewById here looks in the inflated layout; a
     * missing view would give null and fail on the next setOnClickListener.
     */
    private void initViews() {

        ad2Image = findViewById(R.id.imgAd2);
        ad2Image.setOnClickListener(this);


        ad2Layout = findViewById(R.id.viewAd2);
        ad2Layout.setOnClickListener(this);
        ad2Image.setOnClickListener(this);

        sizeLayout = findViewById(R.id.viewSize);
        sizeLayout.setOnClickListener(this);

        longPressLayout = findViewById(R.id.viewIsDisableOnLongPress);
        longPressLayout.setOnClickListener(this);
        longPressSwitch = findViewById(R.id.chkIsDisableOnLongPress);
        longPressSwitch.setOnClickListener(this);
        // A missing key counts as enabled, as it does for the notification and sound switches
        // below.
        longPressSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("isLongClickEnable", true));

        screenshotTimeoutLayout = findViewById(R.id.viewDurationForScreenshotTimeout);
        screenshotTimeoutLayout.setOnClickListener(this);
        screenshotTimeoutText = findViewById(R.id.txtDurationForScreenshotTimeout);
        // The value is stored in milliseconds and shown as whole seconds by integer division with
        // a leading space: the default 20000 shows " 20", and 25999 would show " 25".
        screenshotTimeoutText.setText(" "+ (AppVolumePSlider.sharedPreferences.getInt("milisForScreenshot", 20000) / 1000 ));

        // The timeout row only matters while long press is enabled, so it is hidden otherwise.
        if (longPressSwitch.isChecked())
            screenshotTimeoutLayout.setVisibility(View.VISIBLE);
        else
            screenshotTimeoutLayout.setVisibility(View.GONE);


        // showNotificaions Switch
        notificationLayout = findViewById(R.id.viewNotification);
        notificationLayout.setOnClickListener(this);
        notificationSwitch = findViewById(R.id.chkNotification);
        notificationSwitch.setOnClickListener(this);
        notificationSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", true));

        // playSound Switch
        playSoundLayout = findViewById(R.id.viewPlaySound);
        playSoundLayout.setOnClickListener(this);
        playSoundSwitch = findViewById(R.id.chkPlaySound);
        playSoundSwitch.setOnClickListener(this);
        playSoundSwitch.setChecked(AppVolumePSlider.sharedPreferences.getBoolean("isPlaySound", true));



        moreAppsLayout = findViewById(R.id.viewMoreApps);
        moreAppsLayout.setOnClickListener(this);


        rateLayout = findViewById(R.id.viewRate);
        rateLayout.setOnClickListener(this);


        shareLayout = findViewById(R.id.viewShare);
        shareLayout.setOnClickListener(this);

        suggestionsLayout = findViewById(R.id.viewSuggestions);
        suggestionsLayout.setOnClickListener(this);

        TextView txtVersion = findViewById(R.id.txtVersion);
        // Looking up the app's own package should succeed; if it throws, the label is shown with
        // "?" instead of a version.
        try {
            String pkgName = getApplicationContext().getPackageName();
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0);
            txtVersion.setText(getString(R.string.txt_Version) + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            txtVersion.setText(getString(R.string.txt_Version) + "?");
        }

    }

    /**
     * Shows a non-cancelable dialog with a 0 to 1000 seek bar that starts at the stored size, or
     * 500 if none. Only OK saves anything and triggers a preview; Cancel just closes the dialog,
     * so dragging alone changes nothing.
     */
    public void showSizeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Size");

        View view = LayoutInflater.from(this).inflate(R.layout.transparency_layout, null, false);
        final SeekBar seekBar = view.findViewById(R.id.seekbarTransparency);
        // The max is set before the progress because SeekBar clamps progress to the current max;
        // with the default max of 100, a stored 500 would be cut to 100.
        seekBar.setMax(1000);
        seekBar.setProgress(AppVolumePSlider.sharedPreferences.getInt("sizeOfVerticalBar", 500));
        alertDialog.setView(view);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The "size changed" flag and the new size go out as two separate commits, with
                // the flag written first.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("issizechanged", true).commit();
                AppVolumePSlider.sharedPreferences.edit().putInt("sizeOfVerticalBar", seekBar.getProgress()).commit();
                // An explicit intent aimed at ServiceCallReceiver asks for a preview of the
                // floating panel with control id 0, so the new size can be seen straight away.
                Intent i = new Intent(AppVolumePSlider.appContext, ServiceCallReceiver.class);
                i.setAction("action_floating_panel");
                i.putExtra("args_control_id", 0);
                i.putExtra("action_preview_only", true);
                SettingActivity.this.sendBroadcast(i);



            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // With cancel disabled, back or an outside touch cannot dismiss the dialog, so it only
        // closes through the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.imgAd2:
            case R.id.viewAd2:

                AppHelper.openPlayStore("com.example.androidpvolumeslider", this);
                break;
            case R.id.viewSize:
                showSizeDialog();
                break;
            // A row click does not reach its switch, so the switch is flipped here before the new
            // state is saved and the timeout row is shown or hidden.
            case R.id.viewIsDisableOnLongPress:
                longPressSwitch.setChecked(!longPressSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isLongClickEnable", longPressSwitch.isChecked()).commit();
                if (longPressSwitch.isChecked())
                    screenshotTimeoutLayout.setVisibility(View.VISIBLE);
                else
                    screenshotTimeoutLayout.setVisibility(View.GONE);
                break;
            // The switch has already toggled itself when its click arrives, so its current state
            // is saved as is.
            case R.id.chkIsDisableOnLongPress:
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isLongClickEnable", longPressSwitch.isChecked()).commit();
                if (longPressSwitch.isChecked())
                    screenshotTimeoutLayout.setVisibility(View.VISIBLE);
                else
                    screenshotTimeoutLayout.setVisibility(View.GONE);
                break;
            // This row opens the unlock screen rather than an editor for the timeout.
            case R.id.viewDurationForScreenshotTimeout:
                startActivity(new Intent(this, UnlockDialogActivity.class));
                break;
            case R.id.viewNotification:
                notificationSwitch.setChecked(!notificationSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isShowNotification", notificationSwitch.isChecked()).commit();
                // This reads back the value just committed, so the false default never applies
                // here; showNotification gets argument 0, while cancelling uses id 954.
                if (AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", false))
                    new NotificationHelper(AppVolumePSlider.appContext).showNotification(0);
                else
                    NotificationHelper.cancelNotification(954);
                break;
            case R.id.chkNotification:
                // This mirrors the row case without the manual flip, because the switch has
                // already changed state.
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isShowNotification", notificationSwitch.isChecked()).commit();
                if (AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", false))
                    new NotificationHelper(AppVolumePSlider.appContext).showNotification(0);
                else
                    NotificationHelper.cancelNotification(954);
                break;
            case R.id.viewPlaySound:
                playSoundSwitch.setChecked(!playSoundSwitch.isChecked());
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isPlaySound", playSoundSwitch.isChecked()).commit();
                break;
            case R.id.chkPlaySound:
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isPlaySound", playSoundSwitch.isChecked()).commit();
                break;
            // The rate-clicked flag is stored once rateApp has been called, whether or not a
            // rating is actually left.
            case R.id.viewRate:
                AppHelper.rateApp(this);
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isRateclicked", true).commit();
                break;
            case R.id.viewShare:
                AppHelper.shareApp(this);
                break;
            case R.id.viewSuggestions:
                AppHelper.sendSuggestion(this);
                break;
            case R.id.viewMoreApps:
                AppHelper.showMoreApps(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status and navigation bar colour calls need API 21, so older devices keep the
        // default bar colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            Window window = getWindow();
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
        }

        setContentView(R.layout.setting_layout);
        // This shows the up arrow, which onOptionsItemSelected handles as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.txt_settings);

        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            // The up arrow acts exactly like the back button; returning true consumes the event so
            // the superclass does not handle it too.
            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(menuItem);
    }
}
