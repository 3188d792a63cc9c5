/*
 * Stand-in for Banner 1.x's ImageLoader (com.youth.banner), which no registry serves with this API.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * description：shows one of the banner's images (an item given to Banner.setImages) in a page's view
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view of one page. */
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
