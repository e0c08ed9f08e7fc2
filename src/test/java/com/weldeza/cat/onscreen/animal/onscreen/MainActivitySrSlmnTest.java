/*
 * Checks the main screen through Robolectric: what it shows from saved settings, the Intent its
 * Start button sends, how the direction control cycles and saves the edge, the exit dialog, and
 * the ad views. open() is shared with the service test. It runs the full create, start and resume
 * setup, then idles the main looper so posted work has run before a test looks. Settings are
 * written and read through SaveValueSrSlmn on the same Application the activity uses.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivitySrSlmnTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the main screen and lets its main looper run. */
    static MainActivitySrSlmn open() {
        MainActivitySrSlmn activity = Robolectric.buildActivity(MainActivitySrSlmn.class).setup().get();
        // Work the activity posted to the main thread during setup runs here, before any
        // assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static int imageOf(MainActivitySrSlmn activity) {
        ImageView direction = activity.findViewById(R.id.direction);
        // getCreatedFromResId gives the resource id the image's drawable was made from, so tests
        // can compare it with R.drawable ids.
        return shadowOf(direction.getDrawable()).getCreatedFromResId();
    }

    private static String textOf(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenOpensWithSavedSettings() {
        // Only the edge is saved, so the toggles show their defaults: icon off, sound on.
        new SaveValueSrSlmn(app).setKeyDirection(2);
        MainActivitySrSlmn activity = open();

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(((ToggleButton) activity.findViewById(R.id.toggleButtonNotification)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButtonSound)).isChecked());
        assertEquals(R.drawable.bottom, imageOf(activity));
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SharedPreferences prefs = app.getSharedPreferences("Cat Screen", 0);
        // The screen size is saved under "screenWidrh" and "screenheight" in the "Cat Screen"
        // preferences. The default -1 makes a missing key fail the check.
        assertEquals(metrics.widthPixels, prefs.getInt("screenWidrh", -1));
        assertEquals(metrics.heightPixels, prefs.getInt("screenheight", -1));
    }

    @Test
    public void startSendsSavedEdgeOnceAndSavesRunning() {
        new SaveValueSrSlmn(app).setKeyDirection(3);
        MainActivitySrSlmn activity = open();

        activity.findViewById(R.id.start).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CatServiceSrSlmn.class.getName(), started.getComponent().getClassName());
        // The saved edge travels as the int extra "bundle.cat_edge".
        assertEquals(3, started.getIntExtra("bundle.cat_edge", -1));
        assertTrue(new SaveValueSrSlmn(app).isServiceRunning());

        // With the service marked running, a second press sends no Intent and shows a toast
        // instead.
        activity.findViewById(R.id.start).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Cat Screen Is Active!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void directionTapCyclesSavesAndReachesNextStart() {
        MainActivitySrSlmn activity = open();
        View direction = activity.findViewById(R.id.direction);
        // With nothing saved the edge starts at 0, so taps give edges 1, 2, 3, 0, 1 with the
        // images rigth, bottom, top, left, rigth. The fifth tap shows the count wrapping modulo 4.
        int[] images = {R.drawable.rigth, R.drawable.bottom, R.drawable.top, R.drawable.left, R.drawable.rigth};
        for (int i = 0; i < images.length; i++) {
            direction.performClick();
            assertEquals((i + 1) % 4, new SaveValueSrSlmn(app).getDirection());
            assertEquals(images[i], imageOf(activity));
        }
        activity.findViewById(R.id.start).performClick();
        // The last tapped edge, 1, is what Start sends.
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("bundle.cat_edge", -1));
    }

    @Test
    public void storedEdgeOutsideRangeIsSavedBackUnchanged() {
        new SaveValueSrSlmn(app).setKeyDirection(7);
        MainActivitySrSlmn activity = open();
        // An edge outside 0..3, here 7, shows the left image.
        assertEquals(R.drawable.left, imageOf(activity));

        activity.findViewById(R.id.direction).performClick();
        // A tap leaves 7 saved and the image unchanged instead of wrapping into range.
        assertEquals(7, new SaveValueSrSlmn(app).getDirection());
        assertEquals(R.drawable.left, imageOf(activity));
    }

    @Test
    public void backAsksToExitRatesAndFinishes() {
        MainActivitySrSlmn activity = open();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit", textOf(dialog, android.support.v7.appcompat.R.id.alertTitle));
        assertEquals("You want to exit?", textOf(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks reach their listeners through a main-thread message, so the looper
        // is idled before the results are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The negative button opens this package's market: details page and leaves the activity
        // running.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), rate.getData());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsShowOnceLoadedAndNotAfterLeaving() {
        MainActivitySrSlmn activity = open();
        // After open() has let the main looper run, the banner is VISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(activity.mInterstitialAd.isLoaded());

        ActivityController<MainActivitySrSlmn> left = Robolectric.buildActivity(MainActivitySrSlmn.class);
        left.create();
        // Right after create, before the looper runs, the banner is GONE, so it only becomes
        // visible later.
        assertEquals(View.GONE, left.get().findViewById(R.id.adView).getVisibility());
        left.start().resume().pause();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The activity is paused before its posted ad load runs. loaded only turns false again
        // through show(), so true here means the interstitial was not shown once the activity had
        // left the foreground.
        assertTrue(left.get().mInterstitialAd.isLoaded());
    }
}
