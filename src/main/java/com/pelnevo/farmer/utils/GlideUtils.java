/*
 * Loads images into ImageViews with Glide, bound to the given context's lifecycle. Covers are
 * loaded as they are, and head images are cropped to a circle.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * description：图片加载：书籍封面，圆形头像
 */
public class GlideUtils {

    public static void loadBookPic(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadHeadPic(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView);
    }
}
