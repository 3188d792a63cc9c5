package com.elmelix.hypermedia.core;

/**
 * description：打开的内容的信息，由 CoreLib 填写：方向（0 横屏，1 竖屏，2 自动）、设计尺寸、是否先放广告
 */
public class ContentInfo {
    public int orientation;
    public int width;
    public int height;
    public boolean advert;

    public int getOrientation() {
        return orientation;
    }
}
