/*
 * Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib), which no registry serves
 * with this API.
 */
package com.luck.picture.lib.config;

/**
 * description：what a picker picks
 */
public final class PictureMimeType {
    /** Images, the only kind the app picks. */
    public static final int TYPE_IMAGE = 1;

    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
