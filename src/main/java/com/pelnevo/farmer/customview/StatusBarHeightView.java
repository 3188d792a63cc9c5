/*
 * A LinearLayout that adds the system status bar's height to its top padding once, when it is
 * constructed.
 */
package com.pelnevo.farmer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * description：顶部栏：在上方留出状态栏的高度（状态栏透明时内容不被遮住）
 */
public class StatusBarHeightView extends LinearLayout {

    public StatusBarHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The dimension is looked up by name in the platform resources. An id of 0 means it was
        // not found, and then 0 is added. The layout's own top padding is kept.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
        setPadding(getPaddingLeft(), getPaddingTop() + statusBarHeight, getPaddingRight(), getPaddingBottom());
    }
}
