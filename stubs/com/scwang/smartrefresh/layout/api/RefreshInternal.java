/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
 * with this API: what the layout asks of its header and footer.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * description：a header or footer: a view that shows the layout's state
 */
public interface RefreshInternal {

    View getView();

    /** Background (first colour) and text colour (second). */
    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout layout, RefreshState state);

    /** A refresh (header) or a load (footer) ended, well or not. */
    void onFinish(RefreshLayout layout, boolean success);
}
