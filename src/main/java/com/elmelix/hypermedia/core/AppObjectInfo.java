/*
 * Holds one object's position, size, optional clip rectangle, opacity and visibility as public
 * fields. A snapshot can be copied and later compared to detect changes.
 */
package com.elmelix.hypermedia.core;

class AppObjectInfo {
    public int x;
    public int y;
    public int width;
    public int height;

    public boolean clip;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;

    public float opacity;
    public boolean visible;

    /**
     * Builds a new instance instead of calling super.clone, so Cloneable is not needed; every
     * field is a primitive, so the copy shares nothing with the original.
     */
    public AppObjectInfo clone() {
        AppObjectInfo copy = new AppObjectInfo();
        copy.x = this.x;
        copy.y = this.y;
        copy.width = this.width;
        copy.height = this.height;
        copy.clip = this.clip;
        copy.clipX = this.clipX;
        copy.clipY = this.clipY;
        copy.clipWidth = this.clipWidth;
        copy.clipHeight = this.clipHeight;
        copy.opacity = this.opacity;
        copy.visible = this.visible;

        return copy;
    }

    /**
     * Both arguments must be non-null; opacity uses ==, so NaN never matches and 0.0f matches
     * -0.0f.
     */
    public static boolean equals(AppObjectInfo x, AppObjectInfo y) {
        return x.x == y.x &&
                x.y == y.y &&
                x.width == y.width &&
                x.height == y.height &&
                x.clip == y.clip &&
                x.clipX == y.clipX &&
                x.clipY == y.clipY &&
                x.clipWidth == y.clipWidth &&
                x.clipHeight == y.clipHeight &&
                x.opacity == y.opacity &&
                x.visible == y.visible;

    }
}
