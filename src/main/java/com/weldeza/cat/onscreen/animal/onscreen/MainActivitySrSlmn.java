/*
 * Main screen that starts and stops the cat service and edits the settings it reads. Start and
 * stop check a saved running flag rather than asking the system, so a second start is refused with
 * a toast and stop does nothing unless the flag is set; start passes the saved edge as the
 * "bundle.cat_edge" extra. The sound and notification toggles and the direction image write
 * straight to SaveValueSrSlmn, and the running service polls the sound and icon values each
 * second. The screen also loads a banner and an interstitial ad, stores the display size, and asks
 * for confirmation on back.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivitySrSlmn extends AppCompatActivity {

    String TAG = "SMAKEVIEW";

    InterstitialAd mInterstitialAd;
    SaveValueSrSlmn saveValue;
    ToggleButton toggleButtonNotification, toggleButtonSound;
    ImageView imageViewDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before any content view is added, as requestFeature
        // requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp_srslmn);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The interstitial is shown as soon as it loads; the listener is removed in onPause and on
        // exit, so a load that finishes late does not show it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
        // The banner becomes visible only after an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        saveValue = new SaveValueSrSlmn(getApplicationContext());

        toggleButtonNotification = (ToggleButton) findViewById(R.id.toggleButtonNotification);
        toggleButtonSound = (ToggleButton) findViewById(R.id.toggleButtonSound);

        // The stored values are applied before the change listeners are attached, so setting them
        // writes nothing back.
        toggleButtonNotification.setChecked(saveValue.getShowIcon());
        toggleButtonSound.setChecked(saveValue.getPlaySound());

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved flag, changed only in these two handlers, decides whether a start is
                // sent; the edge travels as an extra that the service reads in onStartCommand.
                if (!saveValue.isServiceRunning()) {
                    startService(new Intent(MainActivitySrSlmn.this,
                            CatServiceSrSlmn.class)
                            .putExtra("bundle.cat_edge", saveValue.getDirection())
                    );
                    saveValue.setServiceRunning(true);
                } else {
                    Toast.makeText(getApplicationContext(), "Cat Screen Is Active!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveValue.isServiceRunning()) {
                    stopService(new Intent(MainActivitySrSlmn.this,
                            CatServiceSrSlmn.class));
                    saveValue.setServiceRunning(false);
                }
            }
        });

        imageViewDirection = (ImageView) findViewById(R.id.direction);
        int currDir = saveValue.getDirection();
        // Shows the stored edge; any value outside 0 to 3 leaves the image unchanged.
        switch (currDir) {
            case 0:
                imageViewDirection.setImageResource(R.drawable.left);
                break;
            case 1:
                imageViewDirection.setImageResource(R.drawable.rigth);
                break;
            case 2:
                imageViewDirection.setImageResource(R.drawable.bottom);
                break;
            case 3:
                imageViewDirection.setImageResource(R.drawable.top);
                break;
        }
        imageViewDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the edge 0 → 1 → 2 → 3 → 0 and saves it, so 3 becomes 0 and
                // shows the left image; any other stored value is saved back unchanged. The new
                // edge reaches the overlay only on the next start, because the service reads it
                // from the start intent and applies it only when it builds the overlay.
                int currDir = saveValue.getDirection();
                switch (currDir) {
                    case 0:
                        currDir = 1;
                        imageViewDirection.setImageResource(R.drawable.rigth);
                        break;
                    case 1:
                        currDir = 2;
                        imageViewDirection.setImageResource(R.drawable.bottom);
                        break;
                    case 2:
                        currDir = 3;
                        imageViewDirection.setImageResource(R.drawable.top);
                        break;
                    case 3:
                        currDir = 0;
                        imageViewDirection.setImageResource(R.drawable.left);
                        break;
                }
                saveValue.setKeyDirection(currDir);
            }
        });

        toggleButtonSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The service's one-second poll pushes this flag to the view, so the change
                // applies while the overlay is running.
                saveValue.setPlaySound(isChecked);
            }
        });

        toggleButtonNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read by the same poll, which posts or cancels the notification within about a
                // second.
                saveValue.setShowIcon(isChecked);
            }
        });

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Stores the default display's pixel height and width each time the activity is created.
        saveValue.saveHeight(metrics.heightPixels);
        saveValue.saveWidth(metrics.widthPixels);

    }





    private AdView mAdView;

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Dropping the interstitial listener keeps an ad that finishes loading while paused from
        // being shown.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed along with the activity and destroyed with it.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: the activity closes only through Yes, and Rate Us
        // opens the store page for this package.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You want to exit?").setTitle("Exit").setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivitySrSlmn.this.finish();
                if (mInterstitialAd != null) {
                    mInterstitialAd.setAdListener(null);
                }
            }
        });
        builder.setNegativeButton("Rate Us", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The store URI is built from this app's own package name.
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + getApplicationContext().getPackageName()));
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    // No app store is installed to open the page.
                }
            }
        });
        builder.show();
    }

}
