/*
 * Static helpers the tests call from their set-up. They undo state that outlives one test and
 * stand in for the user's choices in the system settings.
 */
package com.draritro.volumecontrollikeandroidp;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;
import com.draritro.volumecontrollikeandroidp.services.RockerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for the tests: the access a user grants in the system settings, given through
 * Robolectric's shadows, and a fresh start for the statics that a real process sets only once.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * NotificationHelper keeps the first NotificationManager it sees in a static field; each test
     * has its own application, so the field is cleared before each one.
     */
    public static void newProcess() throws Exception {
        // setAccessible lets the test write the field whatever its access; passing null as the
        // target works only because the field is static.
        Field manager = NotificationHelper.class.getDeclaredField("notificationManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    public static void grantOverlay(boolean granted) {
        // This sets Robolectric's overlay permission for the whole run, until it is changed again.
        ShadowSettings.setCanDrawOverlays(granted);
    }

    public static void grantDoNotDisturb(boolean granted) {
        // This drives the do-not-disturb dialog MainActivity shows at launch.
        shadowOf(notificationManager()).setNotificationPolicyAccessGranted(granted);
    }

    public static void enableAccessibility() {
        Context context = RuntimeEnvironment.getApplication();
        // This replaces the whole list with one entry, in the "package/full.class.Name" form that
        // AppHelper.isAccessibilityServiceEnabled splits and unflattens.
        Settings.Secure.putString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/" + RockerService.class.getName());
    }

    public static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
