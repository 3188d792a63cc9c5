/*
 * Stand-in for PhotoView's PhotoViewAttacher (com.github.chrisbanes.photoview), which no registry
 * serves with this API: fits an ImageView's image to the view (centred) and zooms it by pinching
 * (1x to 3x) or double tapping (1x / 2x), panning while zoomed.
 */
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * description：zoom and pan for an ImageView
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    private static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    /** The user's zoom and pan, on top of fitting the image to the view. */
    private final Matrix mZoomMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).mAttacher = this;
        }
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap only toggles between 1x and 2x in this stub, while PhotoView's own
                // attacher steps through its medium scale (1.75x by default) and its maximum scale
                // (3x) before it returns to 1x.
                if (getScale() > 1.01f) {
                    mZoomMatrix.reset();
                    apply();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1.01f) {
                    // Panning has no limit here, so the image can be dragged off the view;
                    // PhotoView's attacher keeps the image's edges within the view while it is
                    // zoomed.
                    mZoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }
        });
        update();
    }

    /** Fits the view's current image again, unzoomed. */
    public void update() {
        mZoomMatrix.reset();
        apply();
    }

    private float getScale() {
        float[] values = new float[9];
        mZoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
        if (scale * factor <= 1.01f) {
            mZoomMatrix.reset();
        } else {
            mZoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        apply();
    }

    private void apply() {
        Drawable drawable = mImageView.getDrawable();
        int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(mZoomMatrix);
        mImageView.setImageMatrix(matrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        apply();
    }
}
