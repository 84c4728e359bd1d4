/*
 * Shows an image fitted and centred in the view, then lets a pinch scale it about the pinch focus
 * and a one-finger drag move it. Both gestures work through one shared image Matrix. fit()
 * rebuilds that matrix and resets the zoom whenever the bitmap or the view size changes. The scale
 * listener and onTouchEvent then post scale and translation onto the same matrix. mScale tracks
 * the zoom relative to the fitted size, so pinches stay between 1 and MAX_SCALE.
 */
package com.ixbevia.magnifying.glass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image fits the view, zooms by pinching (up to 5 times the fitted size) and pans by dragging.
 */
public class TouchImageView extends ImageView {
    /**
     * Upper zoom bound relative to the fitted image. The lower bound is 1, which is the fitted
     * size itself.
     */
    private static final float MAX_SCALE = 5f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * Zoom relative to the fitted image.
     */
    private float mScale = 1f;
    /**
     * Last seen position of the pointer that drives the drag. Each move translates the matrix by
     * the difference from it.
     */
    private float mLastX, mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so the accumulated zoom stays within 1..MAX_SCALE. At mScale 4
                // with a gesture factor of 1.5, the step becomes 5/4 = 1.25 and lands exactly on
                // 5. At mScale 1, any shrinking factor becomes 1.
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                mScale *= factor;
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap discards any earlier zoom and pan.
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout, fit() leaves the identity matrix. This refit places the image once the
        // view has a real size.
        fit();
    }

    /**
     * Centers the whole image in the view, at zoom 1.
     */
    private void fit() {
        Drawable d = getDrawable();
        mMatrix.reset();
        mScale = 1f;
        // With no drawable, no view width yet, or no intrinsic width, the matrix stays at
        // identity.
        if (d != null && getWidth() > 0 && d.getIntrinsicWidth() > 0) {
            mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first. Its callback changes the matrix apart from
        // the drag handling below.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves with two or more fingers are left to the scale detector, so a pinch does
                // not also drag the image.
                if (event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                // fall through: the drag goes on from here
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the drag.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                // Without this, the next one-finger move would jump by the distance between the
                // lifted finger and the one that stays.
                mLastX = event.getX(stays);
                mLastY = event.getY(stays);
                break;
        }
        // Consuming every event keeps the rest of the gesture, including the moves after
        // ACTION_DOWN, coming to this view.
        return true;
    }
}
