/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves with this
 * API: an ImageView whose image fits the view and zooms (pinch, double tap) through its
 * PhotoViewAttacher.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * description：a zoomable image view
 */
public class PhotoView extends ImageView {
    /** The attacher that last took this view; it fits each new image. */
    PhotoViewAttacher mAttacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while ImageView's constructor sets an image from the layout.
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
