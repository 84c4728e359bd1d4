/*
 * Loads one native ad with the Google Mobile Ads SDK. When it arrives, the ad is bound into a
 * newly inflated layout_native_ad_mob, which is placed in a container the caller supplies.
 * Headline, body and call to action are copied into three child views, and those views are
 * registered with the NativeAdView. No failure listener is attached, so only a loaded ad ever
 * reaches NativeAdCallback.
 */
package com.ixbevia.magnifying.glass.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.kt.magnifying.glass.magnifier.R;

public class AdMobManager {
    private static final String NATIVE_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    public interface NativeAdCallback {
        void returnNativeAd(NativeAd nativeAd);
    }

    /**
     * Loads a native ad, binds it into a new layout_native_ad_mob that replaces the content of view,
     * and hands the ad to the callback.
     */
    public void nativeAd(Activity activity, FrameLayout view, NativeAdCallback nativeAdCallback) {
        AdLoader loader = new AdLoader.Builder(activity, NATIVE_AD_UNIT_ID)
                .forNativeAd(nativeAd -> {
                    // Inflating with the container as parent but attach false gives the layout its
                    // parameters without adding it yet.
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                            .inflate(R.layout.layout_native_ad_mob, view, false);
                    TextView headline = adView.findViewById(R.id.tv_title);
                    TextView body = adView.findViewById(R.id.tv_text);
                    Button callToAction = adView.findViewById(R.id.btn_call_to_action);
                    headline.setText(nativeAd.getHeadline());
                    body.setText(nativeAd.getBody());
                    callToAction.setText(nativeAd.getCallToAction());
                    // Registering each asset view tells the ad view which child shows which asset
                    // before setNativeAd hands it the ad.
                    adView.setHeadlineView(headline);
                    adView.setBodyView(body);
                    adView.setCallToActionView(callToAction);
                    adView.setNativeAd(nativeAd);
                    // Clearing earlier children means repeated calls on the same container show
                    // only the latest ad.
                    view.removeAllViews();
                    view.addView(adView);
                    // The callback runs after the ad is on screen, once per loaded ad.
                    nativeAdCallback.returnNativeAd(nativeAd);
                })
                .build();
        loader.loadAd(new AdRequest.Builder().build());
    }
}
