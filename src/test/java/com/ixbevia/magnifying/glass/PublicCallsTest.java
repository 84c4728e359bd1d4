/*
 * Checks a handful of the app's public calls under Robolectric: the stored permission flag, the ad
 * loader's answer before and after initSdk, Magnifier's last known location, and the height
 * HorizontalScrollViewEx takes inside a RelativeLayout. Each test builds what it needs, acts, and
 * asserts the visible result. UpdateServer.clear runs after every test so nothing it was told to
 * serve reaches the next one.
 */
package com.ixbevia.magnifying.glass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @After
    public void tearDown() throws Exception {
        UpdateServer.clear();
    }

    @Test
    public void permissionPreferenceIsStoredAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PermissionPreferences.isPermissionPermitted(context));
        PermissionPreferences.setPermissionPermitted(context, true);
        assertTrue(PermissionPreferences.isPermissionPermitted(context));
    }

    @Test
    public void adLoaderHandsNullBeforeTheSdkIsInitialised() throws Exception {
        // The constructor is reached through reflection because it is not accessible here; the new
        // instance is one on which initSdk has not yet run.
        Constructor<AdLoader> constructor = AdLoader.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        AdLoader fresh = constructor.newInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeded with a non-null marker, so the assertNull below proves the callback was called
        // with null rather than never called.
        AtomicReference<Object> handed = new AtomicReference<>("nothing");
        fresh.nativeAd(activity, new FrameLayout(activity), handed::set);
        assertNull(handed.get());

        fresh.initSdk(activity);
        fresh.nativeAd(activity, new FrameLayout(activity), handed::set);
        assertNotNull(handed.get());
    }

    @Test
    public void lastKnownLocationComesFromTheLastEnabledProviderWithAFix() throws Exception {
        Device.camera(true, "auto");
        Magnifier magnifier = Device.startMagnifier().get();
        LocationManager manager = (LocationManager) magnifier.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Both providers are enabled but neither has a last location yet, so the lookup gives
        // null.
        assertNull(magnifier.getLastKnownLocation());

        List<String> providers = manager.getProviders(true);
        Location first = new Location(providers.get(0));
        Location second = new Location(providers.get(1));
        // Worked: with a location only on the first listed provider, the result comes from it;
        // once the second also has one, the result switches to the second, so the later enabled
        // provider with a location wins.
        shadowOf(manager).setLastKnownLocation(providers.get(0), first);
        assertEquals(providers.get(0), magnifier.getLastKnownLocation().getProvider());
        shadowOf(manager).setLastKnownLocation(providers.get(1), second);
        assertEquals(providers.get(1), magnifier.getLastKnownLocation().getProvider());
    }

    @Test
    public void horizontalScrollViewIsPinnedTo64DpAndKeepsItsFullHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        HorizontalScrollViewEx scroller = new HorizontalScrollViewEx(activity);
        scroller.setId(com.karumi.dexter.R.id.scrollView);
        parent.addView(scroller, new RelativeLayout.LayoutParams(500, 300));
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 800);

        float density = activity.getResources().getDisplayMetrics().density;
        // Worked: at density 1.0 the height must be 64 px, and at 2.0 it must be 128; the cast
        // drops any fraction.
        assertEquals((int) (density * 64), scroller.getLayoutParams().height);
        // The height first requested, 300, is still reported here although the layout height was
        // changed to 64 dp.
        assertEquals(300, scroller.getFullHeight());
    }
}
