/*
 * These helpers hold no state of their own: the launch prompt reads and writes
 * AppVolumePSlider.sharedPreferences, which must already be set when onAppLaunched runs. Icons go
 * through two steps. drawableToBitmap yields a bitmap, then tintBitmap paints a separate copy in
 * one colour. Every store link goes through openPlayStore, which tries the market scheme and falls
 * back to the web page. rateApp and the launch prompt both rely on it.
 * isAccessibilityServiceEnabled reads the secure settings list rather than asking the service
 * itself.
 */
package com.draritro.volumecontrollikeandroidp.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;

import com.draritro.volumecontrollikeandroidp.AppVolumePSlider;
import com.draritro.volumecontrollikeandroidp.R;
import com.draritro.volumecontrollikeandroidp.activities.BubbleAdActivity;
import com.draritro.volumecontrollikeandroidp.services.RockerService;

/**
 * Static helpers shared by the activities, the services and the notification: icon bitmaps, colour
 * previews, the accessibility check and the store, share, mail and rate actions.
 */
public class AppHelper {

    /**
     * Returns a bitmap of the drawable. A BitmapDrawable gives its own bitmap; any other drawable
     * is drawn into a new bitmap of its intrinsic size, 1 px on a side that is not positive (a
     * colour drawable, for example, has no intrinsic size).
     *
     * @param drawable the drawable
     * @return the bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable whose bitmap is null falls through to the drawing path below, so this
        // method never returns null for it.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // This is the drawable's own bitmap, not a copy, so anything drawn onto it shows
                // up wherever the drawable is used; tintBitmap therefore writes into a new bitmap.
                return bitmap;
            }
        }

        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Bitmap.createBitmap throws for a side of 0 or less. A ColorDrawable reports -1 for both
        // sides and so becomes a 1×1 bitmap filled with its colour.
        if (width <= 0) {
            width = 1;
        }
        if (height <= 0) {
            height = 1;
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, which may be empty or sized for some view, so
        // they are reset to the bitmap's size first. The new bounds stay on the drawable after
        // this call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a new bitmap of the same size, painted in the colour wherever the source is opaque
     * (SRC_IN keeps the source's alpha). The source bitmap is left unchanged, so a bitmap shared
     * by a BitmapDrawable is never tinted in place.
     *
     * @param bitmap the source bitmap
     * @param color  the colour
     * @return the tinted copy
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        // The result is always ARGB_8888, so it has an alpha channel whatever the source's config.
        // Example: a white icon on a transparent background, tinted 0xFF0000FF, comes out blue
        // where it was opaque and transparent elsewhere; a half-transparent edge pixel keeps its
        // half alpha.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Shows the colour on a preview image by tinting it.
     *
     * @param imageView the preview
     * @param color     the colour
     */
    public static void setColorPreview(ImageView imageView, int color) {
        // Unlike tintBitmap this leaves the drawable alone and only changes how the view draws it.
        // The one-argument setColorFilter uses SRC_ATOP, which the settings-screen tests compare
        // against.
        imageView.setColorFilter(color);
    }

    /**
     * Whether this app's RockerService is among the enabled accessibility services. The setting
     * is a ':'-separated list of flattened component names; no setting means none is enabled.
     *
     * @param context the context
     * @return true if RockerService is enabled
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        // The value is null when no accessibility service has ever been enabled on the device.
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabledServices == null) {
            return false;
        }

        // Comparing ComponentName objects rather than strings also matches the short form
        // "package/.RockerService", because unflattenFromString expands a leading dot with the
        // package name.
        ComponentName rockerService = new ComponentName(context, RockerService.class);
        for (String entry : enabledServices.split(":")) {
            // An entry without a '/', such as the empty piece a trailing colon leaves, unflattens
            // to null and so never matches.
            ComponentName enabled = ComponentName.unflattenFromString(entry);
            if (rockerService.equals(enabled)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the store page of a package in the store app. Where nothing handles the market link,
     * the store's web page is opened instead; where nothing handles that either, nothing happens.
     *
     * @param packageName the package whose page is shown
     * @param context     the context; outside an activity the page opens in a new task
     */
    public static void openPlayStore(String packageName, Context context) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Starting an activity from a service or the application without FLAG_ACTIVITY_NEW_TASK
        // throws. An activity context keeps the store page in its own task.
        if (!(context instanceof Activity)) {
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // The fallback is a new Intent, so the new-task flag has to be added to it again.
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!(context instanceof Activity)) {
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException ex) {
            }
        }
    }

    /**
     * Opens this app's own store page. Callers record isRateclicked themselves.
     *
     * @param activity the activity
     */
    public static void rateApp(Activity activity) {
        // Passing the activity as the context means no new-task flag is added.
        openPlayStore(activity.getPackageName(), activity);
    }

    /**
     * Shares this app's store link as plain text through a chooser, the same share as the
     * settings screen's share row.
     *
     * @param activity the activity
     */
    public static void shareApp(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser shows the list of targets every time, even when the user has set a default
        // app for plain text.
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.txt_Sharevia)));
    }

    /**
     * Opens an email draft whose subject is the app's name. Without a mail app nothing happens.
     *
     * @param activity the activity
     */
    public static void sendSuggestion(Activity activity) {
        // ACTION_SENDTO with a bare "mailto:" URI limits the handlers to mail apps. No recipient
        // is filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens the app's own list of its maker's other apps.
     *
     * @param activity the activity
     */
    public static void showMoreApps(Activity activity) {
        activity.startActivity(new Intent(activity, BubbleAdActivity.class));
    }

    /**
     * Counts this launch in the preferences. On every fifth launch, until the user has chosen to
     * rate (isRateclicked, which the settings screen's rate row sets too), it asks whether to rate
     * the app: Ok opens the store page and sets isRateclicked, Cancel only closes the dialog.
     *
     * @param activity the launched activity, which hosts the dialog
     */
    public static void onAppLaunched(final Activity activity) {
        // The count starts from 0, so the first launch stores 1. Trace: stored 4 becomes 5, 5 % 5
        // is 0, and the prompt shows unless already rated; stored 5 becomes 6 and nothing shows.
        int launchCount = AppVolumePSlider.sharedPreferences.getInt("launchCount", 0) + 1;
        // commit writes synchronously, so the new count is saved before any dialog is built. The
        // count is saved on every launch and keeps rising after rating.
        AppVolumePSlider.sharedPreferences.edit().putInt("launchCount", launchCount).commit();

        // Once isRateclicked is true, a multiple of five still returns here. MainActivityTest
        // relies on this when the count goes from 9 to 10 without a new prompt.
        if (launchCount % 5 != 0
                || AppVolumePSlider.sharedPreferences.getBoolean("isRateclicked", false)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setMessage("Enjoying the app? Please rate it.");
        builder.setPositiveButton(activity.getString(R.string.txt_Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // openPlayStore swallows the case where no store or browser can open the page, so
                // the flag below is set even then.
                rateApp(activity);
                AppVolumePSlider.sharedPreferences.edit().putBoolean("isRateclicked", true).commit();
            }
        });
        // Cancel leaves isRateclicked false, so the prompt comes back at the next multiple of
        // five.
        builder.setNegativeButton(activity.getString(R.string.txt_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }
}
