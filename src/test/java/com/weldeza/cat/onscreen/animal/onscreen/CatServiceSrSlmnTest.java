/*
 * Tests the overlay service end to end under Robolectric. The main screen's Start button sends an
 * Intent, and pressStart builds the service from that Intent. The service's
 * "ServiceStartArguments" threads and the main looper are then run by hand, so their posted work
 * happens at a known point. Results are read back from three places: the views added to the window
 * manager, notification 11 in the notification manager, and the overlay's FieldSurfaceViewSrSlmn,
 * whose drawing and clocks are driven with helpers from FieldSurfaceViewSrSlmnTest. The service
 * field is shared with the @After hook, which destroys whatever a test left running.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.draw;
import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.drawn;
import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.passTime;
import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.showOn;
import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.soundPlayed;
import static com.weldeza.cat.onscreen.animal.onscreen.FieldSurfaceViewSrSlmnTest.toFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatServiceSrSlmnTest {

    /**
     * The Application the activity and service also use, so saved settings and the started and
     * stopped service records are seen by both sides.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivitySrSlmn activity;
    /**
     * Set by pressStart or by a test directly; null tells stopService there is nothing to tear
     * down, as after the stop test has destroyed the service itself.
     */
    private ServiceController<CatServiceSrSlmn> service;

    @After
    public void stopService() {
        if (service != null) {
            // The service threads are idled after destroy, so whatever the teardown left queued on
            // them runs before the next test starts.
            service.destroy();
            idleServiceThreads();
        }
    }

    /** Runs what the services posted to their threads, the newest thread first. */
    private static void idleServiceThreads() {
        for (Looper looper : serviceLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private static List<Looper> serviceLoopers() {
        List<Looper> loopers = new ArrayList<>();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Dead threads are skipped because their loopers can no longer run posted work.
            if (looper.getThread().getName().equals("ServiceStartArguments") && looper.getThread().isAlive()) {
                loopers.add(looper);
            }
        }
        // Thread ids come from an increasing counter, so sorting by id descending puts the latest
        // service's thread first. A restarted service's setup then runs before a stopping one's
        // leftover teardown, which is the order quickRestartAfterStopKeepsOneOverlayAndItsPoll is
        // built around.
        loopers.sort((a, b) -> Long.compare(b.getThread().getId(), a.getThread().getId()));
        return loopers;
    }

    private static void idleMain(int seconds) {
        // Advances the main looper's clock by the given seconds and runs each task that falls due
        // in that span, which is how the toggle tests wait for changes to arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Presses Start and runs the service with the Intent it sent, as the system does. */
    private void pressStart() {
        activity.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(app).getNextStartedService();
        // flags 0 and startId 1 match a first start. The Intent is the one the activity sent, so
        // its extras, such as the saved edge, reach onStartCommand.
        service = Robolectric.buildService(CatServiceSrSlmn.class, intent).create().startCommand(0, 1);
        idleServiceThreads();
    }

    private static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only RelativeLayout roots count as overlays, so other kinds of window views do not
            // change the counts asserted below.
            if (view instanceof RelativeLayout) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static FieldSurfaceViewSrSlmn overlayView() {
        // Throws IndexOutOfBoundsException when no overlay is up, so a test must have run
        // pressStart first.
        return overlays().get(0).findViewById(R.id.view_Scan);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void startAddsOneFullScreenOverlayWithTheChosenEdgeAfterTheDelay() throws Exception {
        // Edge 2 is saved before the activity opens, so the Start Intent carries it.
        new SaveValueSrSlmn(app).setKeyDirection(2);
        activity = MainActivitySrSlmnTest.open();
        pressStart();

        assertEquals(1, overlays().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays().get(0).getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        FieldSurfaceViewSrSlmn view = overlayView();
        assertNotNull(view.soundPool);

        showOn(view, 720, 1280);
        // Nothing is drawn yet because the delay has not passed.
        assertTrue(drawn(draw(view)).isEmpty());
        passTime(view, 10_000);
        // On a 720x1280 surface, a top at or below 640 puts everything drawn in the bottom half,
        // the side edge 2 lands on in portrait.
        assertTrue(drawn(draw(view)).top >= 640);
        view.surfaceDestroyed(view.getHolder());

        // A second start command, with startId 2, reaches the running service and must not add
        // another overlay.
        service.startCommand(0, 2);
        idleServiceThreads();
        assertEquals(1, overlays().size());
    }

    @Test
    public void quickRestartAfterStopKeepsOneOverlayAndItsPoll() {
        activity = MainActivitySrSlmnTest.open();
        pressStart();
        // Kept so the replacement service gets the same Intent as the first one.
        Intent intent = service.getIntent();
        // The stopping service's thread is held back, as a busy thread can be.
        for (Looper looper : serviceLoopers()) {
            shadowOf(looper).pause();
        }
        // The destroy's work stays queued on the paused thread. Because idleServiceThreads runs
        // the newest thread first, the new service's setup runs before that teardown.
        service.destroy();
        service = Robolectric.buildService(CatServiceSrSlmn.class, intent).create().startCommand(0, 1);
        idleServiceThreads();
        idleMain(1);

        assertEquals(1, overlays().size());
        // The surviving overlay must be the parent of the new instance's own view, not a leftover
        // from the old instance.
        assertEquals(overlays().get(0), service.get().fieldSurfaceView.getParent());
    }

    @Test
    public void soundToggleIsSavedAndReachesTheRunningOverlay() throws Exception {
        activity = MainActivitySrSlmnTest.open();
        // Sound is turned off before Start, so the saved value is already false when the service
        // starts.
        activity.findViewById(R.id.toggleButtonSound).performClick();
        assertFalse(new SaveValueSrSlmn(app).getPlaySound());
        pressStart();
        idleMain(1);

        FieldSurfaceViewSrSlmn view = overlayView();
        // Delay mode 0 shows the cat at once, so frames can be reached without passTime.
        view.setModes(0, 2);
        showOn(view, 720, 1280);
        // Frame 20 is one of the frames that plays a sound when sound is on.
        toFrame(view, 20);
        draw(view);
        assertFalse(soundPlayed(view));

        activity.findViewById(R.id.toggleButtonSound).performClick();
        assertTrue(new SaveValueSrSlmn(app).getPlaySound());
        // One second on the main looper lets the saved change reach the overlay that is already
        // running.
        idleMain(1);
        // Frame 200 is the next sound frame, so a play recorded now can only come from the change.
        toFrame(view, 200);
        draw(view);
        assertTrue(soundPlayed(view));
        view.surfaceDestroyed(view.getHolder());
    }

    @Test
    public void notificationFollowsTheIconToggle() {
        activity = MainActivitySrSlmnTest.open();
        pressStart();
        idleMain(1);
        // The icon is off when nothing is saved, so starting alone posts no notification 11.
        assertNull(notifications().getNotification(11));

        activity.findViewById(R.id.toggleButtonNotification).performClick();
        assertTrue(new SaveValueSrSlmn(app).getShowIcon());
        idleMain(1);
        Notification notification = notifications().getNotification(11);
        assertEquals("Cat Screen", shadowOf(notification).getContentTitle().toString());
        assertEquals("Screen Saver Active", shadowOf(notification).getContentText().toString());
        // Tapping the notification opens the main screen.
        assertEquals(MainActivitySrSlmn.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        activity.findViewById(R.id.toggleButtonNotification).performClick();
        idleMain(1);
        assertNull(notifications().getNotification(11));
    }

    @Test
    public void stopEndsTheOverlayItsDrawThreadAndNotification() throws Exception {
        activity = MainActivitySrSlmnTest.open();
        activity.findViewById(R.id.stop).performClick();
        // Stop before any start sends no stop request.
        assertNull(shadowOf(app).getNextStoppedService());

        // Saved before Start so notification 11 is expected as soon as the service has run.
        new SaveValueSrSlmn(app).setShowIcon(true);
        pressStart();
        idleMain(1);
        FieldSurfaceViewSrSlmn view = overlayView();
        showOn(view, 720, 1280);
        assertNotNull(notifications().getNotification(11));

        activity.findViewById(R.id.stop).performClick();
        assertEquals(CatServiceSrSlmn.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new SaveValueSrSlmn(app).isServiceRunning());
        // The shadow application only records the stop request, so the test destroys the service
        // itself and clears the field so stopService does not destroy it a second time.
        service.destroy();
        service = null;
        idleServiceThreads();

        assertTrue(overlays().isEmpty());
        assertNull(notifications().getNotification(11));
        // Each DrawThread still listed gets up to one second to finish and must then be dead.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof FieldSurfaceViewSrSlmn.DrawThread) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }
}
