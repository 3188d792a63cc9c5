/*
 * Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener (com.scwang.smartrefresh.layout), which
 * no registry serves with this API.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/**
 * description：called when the layout starts loading more (pulled up and let go)
 */
public interface OnLoadMoreListener {

    void onLoadMore(RefreshLayout refreshLayout);
}
