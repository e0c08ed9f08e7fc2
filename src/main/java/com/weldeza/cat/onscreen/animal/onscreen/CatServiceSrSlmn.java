/*
 * Shows the animated surface view as a full-screen overlay above other apps and removes it again
 * on stop. onStartCommand stores the edge extra and posts message 1 to a handler on a background
 * looper, whose handleMessage runs initilization to inflate and attach the overlay; onDestroy
 * posts 0 so removeAll detaches it. Both methods are synchronized on the service instance, while
 * the overlay root and the looper are static and shared with later instances. A main-thread
 * handler runs setValue every second, pushing the saved sound flag to the view and showing or
 * cancelling the notification.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class CatServiceSrSlmn extends Service {

    Notification notification = null;
    /**
     * One id is used for posting and cancelling, so the repost every second replaces the existing
     * notification instead of adding another.
     */
    private final static int NOTIFICATION_ID = 11;

    FieldSurfaceViewSrSlmn fieldSurfaceView;

    /**
     * Non-null while an overlay is attached; because it is static, a service instance created
     * later still sees and removes an overlay added by an earlier one.
     */
    private static RelativeLayout relativeLayout;
    private ServiceHandler serviceHandler;
    private static Looper looper;
    SaveValueSrSlmn saveValue;
    private int delayMode = 1,
            variant = 2;
    private int edge = 0;
    /**
     * Sent to setMouseSize, which turns 0 into a scale of 1.0.
     */
    private int mouseSize = 0;
    private boolean serviceStopped = false;

    @Override
    public void onCreate() {
        super.onCreate();

        saveValue = new SaveValueSrSlmn(getApplicationContext());

        // Start a thread to check messages from user and handle them
        // in specific thread
        //Initiate thread once; later service instances reuse it
        if (looper == null) {
            HandlerThread thread = new HandlerThread("ServiceStartArguments",
                    Process.THREAD_PRIORITY_DEFAULT);
            thread.start();
            // Define a handler object that handles the messages on that thread
            looper = thread.getLooper();
        }
        // Overlay setup and teardown of every instance run on this one background looper. Each
        // start command posts 1 and each stop posts 0, so they are handled one at a time in
        // arrival order, and a quick restart's setup follows the previous teardown.
        serviceHandler = new ServiceHandler(this, looper);

        // Starts the settings poll; its first run comes one second after creation.
        checking.postDelayed(valueChecker, 1 * 1000);
    }

    @Override
    public void onDestroy() {
        StartCatSrSlmn.log("Service: onDestroy()");
        // Teardown goes through the background handler, so it runs after any setup still queued
        // there.
        serviceHandler.sendEmptyMessage(0);
        // The poll is stopped first so setValue cannot repost the notification after it is
        // cancelled below.
        checking.removeCallbacks(valueChecker);
        removeNotification();
        super.onDestroy();
    }

    public synchronized void removeAll() {
        if (relativeLayout != null) {
            // Looked up from the shared layout, because this instance's field is only set if this
            // instance built or re-read the overlay.
            fieldSurfaceView = (FieldSurfaceViewSrSlmn) relativeLayout.findViewById(R.id.view_Scan);
            if (fieldSurfaceView != null)
                fieldSurfaceView.stopDrawingThread();
            // stopDrawingThread only lowers the run flag. The draw thread is joined later, when
            // the surface is destroyed.
            relativeLayout.removeAllViews();
            // If removeView throws, the exception is dropped and the layout reference is still
            // cleared, so the next start inflates a fresh overlay.
            try {
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.removeView(relativeLayout);
            } catch (Exception ex) {
                relativeLayout = null;
            }
            relativeLayout = null;
        }
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = Service.START_STICKY;
        Bundle extras;

        // After the system recreates a sticky service the intent can be null; edge then keeps its
        // field value, which is 0 on a new instance.
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null)
                edge = extras.getInt("bundle.cat_edge", 0);
        }

        StartCatSrSlmn.log("Service: onStartCommand() mStopService=" + serviceStopped);
        // Received user command
        if (serviceStopped) {
            StartCatSrSlmn.log("Service: onStartCommand() send stop message result="
                    + serviceHandler.sendEmptyMessage(0));
            result = Service.START_NOT_STICKY;
        } else {
            StartCatSrSlmn.log("Service: onStartCommand() send start message result="
                    + serviceHandler.sendEmptyMessage(1));
        }
        return result;
    }


    /**
     * The state of the app is checked and the state of the interface is set
     */
    private void setValue() {
        // Runs on the main thread once a second, so a change to the saved sound or icon setting
        // takes effect within about a second.
        fieldSurfaceView.setSoundOnOff(saveValue.getPlaySound());
        if (saveValue.getShowIcon())
            showNotification();
        else
            removeNotification();

    }

    /**
     * A notification is displayed
     */
    private void showNotification() {
        Intent myIntent = new Intent(this, MainActivitySrSlmn.class);
        // The notification is ongoing, so it cannot be swiped away; tapping it opens the main
        // activity, and FLAG_UPDATE_CURRENT reuses the pending intent across the repeated posts.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("Screen Saver Active")
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT));


        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    //hiding the notification
    private void removeNotification() {
        ((NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
    }

    private final class ServiceHandler extends Handler {
        final CatServiceSrSlmn catService;

        public ServiceHandler(CatServiceSrSlmn catService, Looper looper) {
            super(looper);
            this.catService = catService;
        }

        @Override
        public void handleMessage(Message msg) {
            // Convert msg what value into a string
            StartCatSrSlmn.log("Service: handleMessage() msg=" + msg
                    + " (" + (msg.what == 1 ? "start job" : "stop service"));
            // Only what 1 builds the overlay; any other value tears it down.
            if (msg.what == 1)
                catService.initilization();
            else
                catService.removeAll();
        }
    }

    // the interface of the application is shown
    private synchronized void initilization() {
        // A start while the overlay exists only re-reads the view, so repeated start commands do
        // not add a second overlay.
        if (relativeLayout == null) {

            // Full-screen system overlay; FLAG_NOT_FOCUSABLE leaves key input to the windows
            // below, and TRANSLUCENT lets the cleared surface pixels show the screen beneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            relativeLayout = (RelativeLayout) inflater.inflate(R.layout.activity_cat_srslmn, null);

            fieldSurfaceView = (FieldSurfaceViewSrSlmn) relativeLayout.findViewById(R.id.view_Scan);
            // delayMode 1 makes the view stay blank for 10 seconds before the first frame.
            fieldSurfaceView.setModes(delayMode, variant);
            // This loads the four clips; whether they play is decided later by setSoundOnOff from
            // the poll.
            fieldSurfaceView.setSound(true);
            fieldSurfaceView.setMouseEdge(edge);
            fieldSurfaceView.setMouseSize(mouseSize);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            // The view is configured before addView because surfaceCreated, which follows once the
            // window is attached, reads delayMode to set the start time.
            wm.addView(relativeLayout, params);
        } else {
            fieldSurfaceView = (FieldSurfaceViewSrSlmn) relativeLayout.findViewById(R.id.view_Scan);
        }

    }

    /**
     * Created on the thread that builds the service, the main thread, so valueChecker runs there
     * rather than on the background looper.
     */
    Handler checking = new Handler();
    /**
     * Reposts itself after each run, forming a one-second loop that only the removeCallbacks in
     * onDestroy ends.
     */
    Runnable valueChecker = new Runnable() {

        @Override
        public void run() {
            setValue();
            checking.postDelayed(valueChecker, 1 * 1000);

        }
    };
}
