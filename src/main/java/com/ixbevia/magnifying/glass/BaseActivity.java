/*
 * Runs the User Messaging Platform consent flow each time an activity is created, and starts ads
 * once consent allows them. onCreate reads the consent state, gets the shared AdLoader and asks
 * for a consent update. Whichever path first finds that ads may be requested calls requestAd. That
 * method starts the SDK, records consent on the application object and calls the onConsentGiven
 * hook that subclasses override to load their ads.
 */
package com.ixbevia.magnifying.glass;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.ixbevia.magnifying.glass.util.ApplicationClass;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivity extends AppCompatActivity {
    protected ConsentInformation consentInformation;
    /**
     * Per-instance guard so requestAd does its work at most once for this activity, although both
     * the form callback and the immediate check below can reach it.
     */
    private AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    public AdLoader adLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        adLoader = AdLoader.createInstance(getApplicationContext());
        requestConsentInformationForm();
    }

    private void requestConsentInformationForm() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();
        consentInformation.requestConsentInfoUpdate(this,
                params,
                () -> {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w("UMP", String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                // Runs after the form closes or fails; a load error is only
                                // logged, so ads still start if consent gathered earlier allows
                                // them.
                                if (consentInformation.canRequestAds()) {
                                    requestAd();
                                }
                            }
                    );
                },
                formError -> Log.w("UMP", String.format("%s: %s",
                        formError.getErrorCode(), formError.getMessage())));
        // Checked right after the asynchronous update is issued, so consent kept from an earlier
        // session starts ads without waiting for the callbacks.
        if (consentInformation.canRequestAds()) {
            requestAd();
        }
    }

    private void requestAd() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        adLoader.initSdk(getApplicationContext());
        ApplicationClass.applicationClass.setConsentGiven(true);
        onConsentGiven();
    }

    protected void onConsentGiven(){}
}
