/*
 * Application singleton. On process start it stores itself in a static field and starts
 * UpdaterService. After consent it loads an interstitial into the static mInterstitialAd, where
 * other code reads it. loadadindex uses the stored application as its context, so onCreate must
 * have run first.
 */
package com.ixbevia.magnifying.glass.util;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixbevia.magnifying.glass.autoupdate.UpdaterService;

public class ApplicationClass extends Application {
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    public static ApplicationClass applicationClass;
    /**
     * The interstitial ready to show; null until the first load after consent.
     */
    public static InterstitialAd mInterstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives the static loadadindex a context, since that method has no instance of its own.
        applicationClass = this;
        startService(new Intent(this, UpdaterService.class));
    }

    /**
     * Once the user's consent is given, the first interstitial is loaded.
     */
    public void setConsentGiven(boolean consentGiven) {
        if (consentGiven) {
            loadadindex();
        }
    }

    public static void loadadindex() {
        // Each call starts a fresh load. The field is replaced only when a new ad arrives, and a
        // failed load leaves the previous value in place.
        InterstitialAd.load(applicationClass, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }
                });
    }
}
