package com.ixbevia.magnifying.glass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;

import com.kt.magnifying.glass.magnifier.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The device the tests run the magnifier on: a back camera mounted at 90 degrees with the parameters a test
 * gives, the brightness setting, and the preview surface, which the system creates.
 */
final class Device {
    static final int FRAME_WIDTH = 40;
    static final int FRAME_HEIGHT = 30;

    /**
     * Gives camera 0 its info and parameters (Robolectric keeps them between tests, so every key is set).
     */
    static Camera.Parameters camera(boolean zoom, String focusModes) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Camera camera = Camera.open(0);
        Camera.Parameters p = camera.getParameters();
        p.set("zoom-supported", String.valueOf(zoom));
        p.set("max-zoom", 30);
        p.set("zoom", 0);
        p.set("focus-mode-values", focusModes);
        p.set("focus-mode", "fixed");
        p.set("flash-mode-values", "off,torch");
        p.set("flash-mode", "off");
        p.set("max-num-metering-areas", 0);
        p.set("preview-size", FRAME_WIDTH + "x" + FRAME_HEIGHT);
        camera.release();
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        return p;
    }

    static ActivityController<Magnifier> startMagnifier() throws Exception {
        UpdateServer.magnifierStarted();
        return Robolectric.buildActivity(Magnifier.class).setup();
    }

    /**
     * The system creates the preview's surface.
     */
    static void createSurface(Magnifier magnifier) {
        ShadowSurfaceView.FakeSurfaceHolder holder =
                Shadow.<ShadowSurfaceView>extract(magnifier.findViewById(R.id.preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /**
     * A mid-grey NV21 preview frame.
     */
    static byte[] frame() {
        byte[] frame = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        return frame;
    }

    static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
