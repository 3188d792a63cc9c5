/*
 * Stand-in for Banner 1.x's BannerConfig (com.youth.banner), which no registry serves with this
 * API: the values the app passes to setBannerStyle (1) and setIndicatorGravity (6).
 */
package com.youth.banner;

/**
 * description：banner styles and indicator places
 */
public class BannerConfig {
    /** Styles: no indicator; a row of dots, one for each image. */
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    /** Where the dots sit at the bottom. */
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;
}
