/*
 * Keeps one process-wide AdLoader that makes native ad requests wait for Mobile Ads SDK start-up.
 * Callers get it through createInstance and call initSdk once consent allows ads. After that,
 * nativeAd forwards to an AdMobManager; before that, it answers its callback with null straight
 * away.
 */
package com.ixbevia.magnifying.glass;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.ixbevia.magnifying.glass.util.AdMobManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

class AdLoader {

    /**
     * Null until createInstance first runs, so getInstance returns null before then.
     */
    private static AdLoader instance;
    private AdMobManager adMobManager;

    private AdLoader() {
    }

    public synchronized static AdLoader createInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader();
        }

        return instance;
    }

    public static AdLoader getInstance() {
        return instance;
    }

    public void initSdk(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Setting this field only here is what switches nativeAd from the immediate null answer to
        // real loading.
        adMobManager = new AdMobManager();
    }

    public void nativeAd(Activity activity, FrameLayout view, AdMobManager.NativeAdCallback nativeAdCallback) {
        if (adMobManager != null) {

            adMobManager.nativeAd(activity, view, nativeAdCallback);
        } else {
            nativeAdCallback.returnNativeAd(null);
        }
    }

}
