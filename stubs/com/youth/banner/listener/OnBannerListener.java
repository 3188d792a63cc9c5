/*
 * Stand-in for Banner 1.x's OnBannerListener (com.youth.banner), which no registry serves with
 * this API.
 */
package com.youth.banner.listener;

/**
 * description：a click on a page, with the page's position in the list given to setImages
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
