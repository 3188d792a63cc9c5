/*
 * Stand-in for SmartRefreshLayout 1.x's DefaultRefreshFooterCreator (com.scwang.smartrefresh.layout),
 * which no registry serves with this API.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * description：makes the footer of every SmartRefreshLayout (SmartRefreshLayout.setDefaultRefreshFooterCreator)
 */
public interface DefaultRefreshFooterCreator {

    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
