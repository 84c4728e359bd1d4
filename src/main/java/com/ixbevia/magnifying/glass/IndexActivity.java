/*
 * Home screen with two images that open Magnifier and MainActivity, plus a banner ad, an
 * interstitial shown every other click and an exit dialog carrying a native ad. The banner view is
 * created in onCreate but is only loaded when the inherited consent state allows ads, so
 * loadBanner runs both at creation and from onConsentGiven. Every back press shows the exit
 * dialog, which is rebuilt with a fresh native ad request whenever the user stays.
 */
package com.ixbevia.magnifying.glass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;

import com.ixbevia.magnifying.glass.old_emp.ScreenActivity;
import com.ixbevia.magnifying.glass.util.ApplicationClass;
import com.ixbevia.magnifying.glass.util.CommonMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.kt.magnifying.glass.magnifier.R;

public class IndexActivity extends ScreenActivity implements View.OnClickListener {
    ImageView img, live;
    private Toolbar mTopToolbar;
    private NativeAd nativeAdExit;

    private AdView adView;

    private AlertDialog exitDialog;
    /**
     * Static, so the click count carries across instances of this screen for the life of the
     * process.
     */
    static int counter = 0;

    private static final long BACK_PRESS_DELAY = 1000;
    private boolean mDoublePressBackToExit = false;
    RelativeLayout r1, r2;
    FrameLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_index_1);
        setSupportActionBar(mTopToolbar);

        live = findViewById(R.id.live);
        img = findViewById(R.id.img);
        live.setOnClickListener(this);
        img.setOnClickListener(this);

        adContainer = findViewById(R.id.banner_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainer.addView(adView);
        loadBanner();
        setUpExitDialog();
    }

    @Override
    protected void onConsentGiven() {
        super.onConsentGiven();
        loadBanner();
    }

    private void loadBanner() {
        // adView stays null until onCreate creates it, so an earlier call does nothing.
        if (consentInformation.canRequestAds() && adView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            // Fixed size of 320 by 100 density-independent pixels.
            AdSize adSize = new AdSize(320, 100);


            // Set the ad size on the ad view.
            adView.setAdSize(adSize);

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.live) {
            Intent intent = new Intent(IndexActivity.this, Magnifier.class);
            startActivity(intent);
            showInterstitial();
        } else if (id == R.id.img) {
            Intent intent = new Intent(IndexActivity.this, MainActivity.class);
            startActivity(intent);
            showInterstitial();
        }
    }

    /**
     * Shows the ad on every second call. A counter of 0 becomes 1 without showing; the next call,
     * finding 1, shows the ad and resets to 0. If no ad is loaded, the counter stays at 1, so each
     * later call tries again.
     */
    public void showInterstitial() {
        if (counter == 1) {
            if (ApplicationClass.mInterstitialAd != null) {
                ApplicationClass.mInterstitialAd.show(IndexActivity.this);
                ApplicationClass.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        ApplicationClass.loadadindex();

                    }
                });
                counter = 0;
            }
        } else {
            counter++;
        }
    }

    @Override
    public void onBackPressed() {
        exitDialog.show();
    }

    private void setUpExitDialog() {
        @SuppressLint("InflateParams") View exitView = LayoutInflater.from(this).inflate(R.layout.layout_exit, null, false);
        // Asks for the native ad into the dialog's container before the dialog exists; the
        // callback keeps whatever arrives, including null when the SDK has not been started.
        adLoader.nativeAd(this, exitView.findViewById(R.id.fl_native_ad), nativeAd -> nativeAdExit = nativeAd);

        // Not cancelable, so only the three buttons close it. The no and rate-us buttons rebuild
        // the dialog with a newly inflated view and a new native ad request for the next back
        // press; the yes button runs the default back handling.
        exitDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.exit_msg))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> super.onBackPressed())
                .setNegativeButton(getString(R.string.no), (dialog, which) -> setUpExitDialog())
                .setNeutralButton(getString(R.string.rate_us), (dialog, which) -> {
                    CommonMethods.rateUs(IndexActivity.this);
                    setUpExitDialog();
                })
                .setView(exitView)
                .create();
    }

    private void setSupportActionBar(Toolbar toolbar) {
    }

}
