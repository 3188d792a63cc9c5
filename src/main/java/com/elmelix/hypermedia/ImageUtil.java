/*
 * Helpers for images: decoding a drawable resource in a smaller pixel format, and wrapping a
 * bitmap in a Drawable.
 */
package com.elmelix.hypermedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * description：图片工具：省内存地读取资源图片，位图转 Drawable
 */
public class ImageUtil {

    /**
     * Decodes a drawable resource as RGB_565, half the memory of ARGB_8888, for full-screen
     * backgrounds that need no alpha.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // The raw resource stream is closed in the finally block even when decoding throws.
        // BitmapFactory returns null rather than throwing when the data can't be decoded, so
        // callers must handle a null bitmap.
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }
}
