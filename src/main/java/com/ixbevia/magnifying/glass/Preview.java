package com.ixbevia.magnifying.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Surface showing the camera's live preview. Each preview frame goes to the PreviewFrameCallback as a
 * Bitmap, and pinch gestures go to the ZoomGesturesCallback as zoom steps.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ZoomGesturesCallback {
        /**
         * @param zoomEvent +1 when the fingers spread, -1 when they pinch.
         */
        void onZoomEvent(int zoomEvent);
    }

    public interface PreviewFrameCallback {
        void onPreviewFrame(Bitmap frame);
    }

    private Camera mCamera;
    private boolean mSurfaceReady = false;
    /**
     * Display orientation in degrees, applied whenever a camera is set.
     */
    private int mRotation = 0;
    private ZoomGesturesCallback mZoomGesturesCallback;
    private PreviewFrameCallback mPreviewFrameCallback;
    private final ScaleGestureDetector mScaleDetector;

    public Preview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // One zoom step each time the span has grown or shrunk by a tenth since the last step.
                float factor = detector.getScaleFactor();
                if (mZoomGesturesCallback == null || Math.abs(factor - 1f) < 0.1f) return false;
                mZoomGesturesCallback.onZoomEvent(factor > 1f ? 1 : -1);
                return true;
            }
        });
    }

    public void setZoomGesturesCallback(ZoomGesturesCallback callback) {
        mZoomGesturesCallback = callback;
    }

    public void setPreviewFramesCallback(PreviewFrameCallback callback) {
        mPreviewFrameCallback = callback;
    }

    /**
     * Shows the camera's preview here once the surface exists; null detaches the camera.
     */
    public void setCamera(Camera camera) {
        mCamera = camera;
        startPreview();
    }

    /**
     * Sets the orientation used for the next camera; the view itself is not rotated.
     */
    public void setRotation(int degrees) {
        mRotation = degrees;
    }

    /**
     * Sets the orientation and, when apply is true, turns the running camera's display at once.
     */
    public void setRotationDuringPreview(int degrees, boolean apply) {
        mRotation = degrees;
        if (apply && mCamera != null) mCamera.setDisplayOrientation(degrees);
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady) return;
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.e("Preview", "Failed to set the preview display.", e);
        }
        mCamera.setDisplayOrientation(mRotation);
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mCamera != null) mCamera.stopPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewFrameCallback == null || data == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        mPreviewFrameCallback.onPreviewFrame(toBitmap(data, size.width, size.height));
    }

    /**
     * Converts an NV21 frame (the Y plane, then V and U interleaved at half resolution) to a new Bitmap.
     */
    static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int luma = Math.max((nv21[y * width + x] & 0xff) - 16, 0) * 1192;
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                int r = Math.min(Math.max((luma + 1634 * v) >> 10, 0), 255);
                int g = Math.min(Math.max((luma - 833 * v - 400 * u) >> 10, 0), 255);
                int b = Math.min(Math.max((luma + 2066 * u) >> 10, 0), 255);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // A pinch is no tap: the tap is cancelled once a second finger is down.
        if (event.getPointerCount() > 1) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
