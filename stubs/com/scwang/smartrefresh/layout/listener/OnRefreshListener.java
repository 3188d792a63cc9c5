/*
 * Stand-in for SmartRefreshLayout 1.x's OnRefreshListener (com.scwang.smartrefresh.layout), which
 * no registry serves with this API.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * description：called when the layout starts refreshing (pulled down and let go, or autoRefresh)
 */
public interface OnRefreshListener {

    void onRefresh(RefreshLayout refreshLayout);
}
