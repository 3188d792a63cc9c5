/*
 * Stand-in for SmartRefreshLayout 1.x's DefaultRefreshHeaderCreator (com.scwang.smartrefresh.layout),
 * which no registry serves with this API.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

/**
 * description：makes the header of every SmartRefreshLayout (SmartRefreshLayout.setDefaultRefreshHeaderCreator)
 */
public interface DefaultRefreshHeaderCreator {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
