/*
 * Robolectric tests of the home screen, IndexActivity, and of the image magnifier it opens. They
 * cover ads after consent, the two launch buttons, the interstitial cadence, and the exit dialog.
 * Each test starts the home screen through startHome, which idles the main looper so posted work
 * finishes before the assertions. setUp resets the static interstitial and the tap counter,
 * because both live on across tests in the same process.
 */
package com.ixbevia.magnifying.glass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixbevia.magnifying.glass.util.ApplicationClass;
import com.kt.magnifying.glass.magnifier.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Process-wide state of the app, which Robolectric keeps between tests.
        ApplicationClass.mInterstitialAd = null;
        // Reset so the every-second-tap test counts from zero.
        IndexActivity.counter = 0;
    }

    /**
     * setup() drives create, start and resume. Idling afterwards runs whatever those steps posted
     * to the main looper.
     */
    private static IndexActivity startHome() {
        IndexActivity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void homeScreenStartsAdsOnceConsentIsGiven() {
        IndexActivity home = startHome();

        // The test expects startup alone to get as far as loading an interstitial.
        assertNotNull(ApplicationClass.mInterstitialAd);
        FrameLayout container = home.findViewById(R.id.banner_container);
        // The banner is expected to be the container's first child, sized 320x100, with exactly
        // one child view of its own.
        AdView banner = (AdView) container.getChildAt(0);
        assertEquals(home.getString(R.string.adaptive_banner_ad_unit_id), banner.getAdUnitId());
        assertEquals(320, banner.getAdSize().getWidth());
        assertEquals(100, banner.getAdSize().getHeight());
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void liveOpensTheMagnifier() {
        IndexActivity home = startHome();
        home.findViewById(R.id.live).performClick();
        // getNextStartedActivity pops the intent the click started, so the target class can be
        // checked without running it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(Magnifier.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void imageMagnifierShowsThePickedImageToZoom() throws Exception {
        IndexActivity home = startHome();
        home.findViewById(R.id.img).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The intent from the home screen is reused to build the image screen, as the system
        // would.
        MainActivity images = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        images.findViewById(R.id.gs).performClick();
        Intent pick = shadowOf(images).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        TouchImageView view = images.findViewById(R.id.iv_main);

        // A cancelled pick with null data must leave the view without a drawable.
        shadowOf(images).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(view.getDrawable());

        // A real 60x40 PNG in the cache directory gives the content resolver a file Uri to open,
        // so the whole decode path runs.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(images).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // An intrinsic width of 60 shows that the picked file's bitmap reached the view.
        assertEquals(60, view.getDrawable().getIntrinsicWidth());

        // Comparing the matrix scale before and after a spreading pinch, with the span going from
        // 100 to 300, shows that the zoom grew.
        float before = scale(view);
        LiveMagnifierTest.pinch(view, 100, 300);
        assertTrue(scale(view) > before);
    }

    /**
     * Reads the horizontal scale from the nine values of the view's image matrix.
     */
    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void everySecondTapShowsTheInterstitialAndItsDismissalLoadsTheNext() {
        IndexActivity home = startHome();
        // Kept so the test can tell, after the second tap, whether a new interstitial replaced it.
        InterstitialAd first = ApplicationClass.mInterstitialAd;

        // The first tap is expected not to show the ad, so the same instance remains.
        home.findViewById(R.id.live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(first, ApplicationClass.mInterstitialAd);

        // The second tap shows the ad. Its dismissal is expected to load a different instance and
        // to bring the counter back to 0.
        home.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ApplicationClass.mInterstitialAd);
        assertNotSame(first, ApplicationClass.mInterstitialAd);
        assertEquals(0, IndexActivity.counter);
    }

    @Test
    public void backShowsTheExitDialogWithTheNativeAd() {
        startHome();
        // A second visit: the ad SDK is up before the exit dialog is built.
        IndexActivity home = startHome();

        // Back is expected to raise the exit dialog rather than finish, with the native ad's view
        // in fl_native_ad.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        FrameLayout slot = exit.findViewById(R.id.fl_native_ad);
        NativeAdView ad = (NativeAdView) slot.getChildAt(0);
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());

        // The negative button closes the dialog and keeps the screen open. The next back must
        // build a new dialog instance.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        Dialog rebuilt = ShadowDialog.getLatestDialog();
        assertNotSame(exit, rebuilt);

        ((AlertDialog) rebuilt).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button opens the store page for the app's own package.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.kt.magnifying.glass.magnifier"), store.getData());

        home.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the positive button finishes the activity.
        assertTrue(home.isFinishing());
    }
}
