/*
 * Robolectric tests for three pieces: the notification NotificationHelper posts, the
 * VolumeControlWidget home-screen widgets and ServiceCallReceiver's routing. Each test first calls
 * TestSupport.newProcess, so NotificationHelper's cached manager belongs to that test's
 * application. A tap is checked by inflating the RemoteViews, clicking a view, running the main
 * looper and reading the next service the application started.
 */
package com.draritro.volumecontrollikeandroidp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.draritro.volumecontrollikeandroidp.helpers.NotificationHelper;
import com.draritro.volumecontrollikeandroidp.services.floatingSliderService;
import com.draritro.volumecontrollikeandroidp.services.notificationActionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class NotificationAndReceiverTest {

    /**
     * The channel id is compared as an exact string with the one the app creates.
     */
    private static final String CHANNEL = "com.example.volumecontrollikeandroidp.notification";
    /**
     * The order matters: index i is the control id a tap on that icon must carry, so 0 is Ring and
     * 2 is Media.
     */
    private static final int[] STREAM_ICONS = {R.id.imgRing, R.id.imgNotification, R.id.imgMedia,
            R.id.imgAlarm, R.id.imgSystem, R.id.imgInCallVoice};

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private Notification posted() {
        // The app posts under id 954. This returns null when nothing was posted or the
        // notification was cancelled.
        return shadowOf(TestSupport.notificationManager()).getNotification(954);
    }

    private Intent tap(View view) {
        // The pending intent and whatever it starts run on the main looper, so the looper is idled
        // before reading. getNextStartedService removes the intent it returns, so each tap is read
        // exactly once.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void notificationIconsFollowTheSavedChoicesAndReachThePanel() {
        // "Ring,Media" should leave only controls 0 and 2 visible. The loop still taps the hidden
        // icons, whose pending intents must also be right.
        AppVolumePSlider.sharedPreferences.edit().putInt("backColor", Color.BLUE)
                .putString("SelectedToggles", "Ring,Media").commit();
        new NotificationHelper(app).showNotification(0);

        Notification notification = posted();
        assertEquals(CHANNEL, notification.getChannelId());
        assertNotNull(TestSupport.notificationManager().getNotificationChannel(CHANNEL));
        // apply inflates the RemoteViews into real views, so their background, visibility and
        // click intents can be read.
        View views = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals(Color.BLUE, ((ColorDrawable) views.getBackground()).getColor());
        for (int i = 0; i < STREAM_ICONS.length; i++) {
            ImageView icon = views.findViewById(STREAM_ICONS[i]);
            assertEquals(i == 0 || i == 2 ? View.VISIBLE : View.GONE, icon.getVisibility());
            // Robolectric's description of a bitmap records how it was drawn; a description ending
            // in PorterDuffColorFilter shows the icon was tinted.
            assertTrue(shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getDescription()
                    .endsWith(" with PorterDuffColorFilter"));
            Intent started = tap(icon);
            assertEquals(floatingSliderService.class.getName(), started.getComponent().getClassName());
            assertEquals("action_floating_panel", started.getAction());
            assertEquals(i, started.getIntExtra("args_control_id", -1));
        }

        Intent close = tap(views.findViewById(R.id.imgClose));
        // The close tap's intent is run through a real floatingSliderService, which must cancel
        // the notification and save isShowNotification as false.
        Robolectric.buildService(floatingSliderService.class, close).create().startCommand(0, 1);
        assertNull(posted());
        assertFalse(AppVolumePSlider.sharedPreferences.getBoolean("isShowNotification", true));
    }

    @Test
    public void enablingTheFirstWidgetPostsTheNotificationAndFillsEveryWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widgets sends the provider's first-enable and update broadcasts, which must
        // post the notification and fill both widgets.
        int[] ids = widgets.createWidgets(VolumeControlWidget.class, R.layout.volume_controls_notification, 2);

        assertNotNull(posted());
        for (int id : ids) {
            View view = widgets.getViewFor(id);
            // Widgets hide the close icon and, with no saved choices, show every stream icon.
            assertEquals(View.GONE, view.findViewById(R.id.imgClose).getVisibility());
            for (int icon : STREAM_ICONS) {
                assertEquals(View.VISIBLE, view.findViewById(icon).getVisibility());
            }
        }

        // A widget added later gets only APPWIDGET_UPDATE, and still the saved colours and taps.
        AppVolumePSlider.sharedPreferences.edit().putInt("backColor", Color.BLUE).commit();
        // Only the colour saved after the first two widgets were created is changed here, so the
        // blue background proves the update reads the preferences again.
        View later = widgets.getViewFor(widgets.createWidget(VolumeControlWidget.class,
                R.layout.volume_controls_notification));
        assertEquals(Color.BLUE, ((ColorDrawable) later.getBackground()).getColor());
        assertEquals(View.GONE, later.findViewById(R.id.imgClose).getVisibility());
        ImageView media = later.findViewById(R.id.imgMedia);
        assertTrue(shadowOf(((BitmapDrawable) media.getDrawable()).getBitmap()).getDescription()
                .endsWith(" with PorterDuffColorFilter"));
        Intent started = tap(media);
        assertEquals(floatingSliderService.class.getName(), started.getComponent().getClassName());
        // 2 is Media's control id, the same as its index in STREAM_ICONS.
        assertEquals(2, started.getIntExtra("args_control_id", -1));

        // The posted notification keeps its close icon; only the widgets hide it.
        View views = posted().contentView.apply(app, new FrameLayout(app));
        // The close icon is hidden in the widgets' views only. The posted notification, inflated
        // here, still shows it.
        assertEquals(View.VISIBLE, views.findViewById(R.id.imgClose).getVisibility());
    }

    @Test
    public void receiverRoutesThePanelActionAndEveryOtherAction() {
        // The receiver must pass on the action, the control id and the preview flag unchanged.
        app.sendBroadcast(new Intent(app, ServiceCallReceiver.class).setAction("action_floating_panel")
                .putExtra("args_control_id", 3).putExtra("action_preview_only", true));
        shadowOf(Looper.getMainLooper()).idle();
        Intent panel = shadowOf(app).getNextStartedService();
        assertEquals(floatingSliderService.class.getName(), panel.getComponent().getClassName());
        assertEquals("action_floating_panel", panel.getAction());
        assertEquals(3, panel.getIntExtra("args_control_id", -1));
        assertTrue(panel.getBooleanExtra("action_preview_only", false));
        // Every broadcast sent so far is scanned, because the list also holds the test's own
        // broadcast to the receiver.
        boolean closedDialogs = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            closedDialogs |= Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(sent.getAction());
        }
        assertTrue(closedDialogs);

        // Any action other than action_floating_panel goes to notificationActionService.
        app.sendBroadcast(new Intent(app, ServiceCallReceiver.class).setAction("other"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent other = shadowOf(app).getNextStartedService();
        assertEquals(notificationActionService.class.getName(), other.getComponent().getClassName());
        ServiceController<notificationActionService> service =
                Robolectric.buildService(notificationActionService.class, other).create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        // A last foreground notification shows that startForeground was called before the service
        // stopped itself.
        assertNotNull(shadow.getLastForegroundNotification());
        assertTrue(shadow.isStoppedBySelf());
    }
}
