/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (com.scwang.smartrefresh.layout),
 * which no registry serves with this API: what the app's screens call on a refresh layout.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * description：a layout that refreshes when pulled down and loads more when pulled up
 */
public interface RefreshLayout {

    /** The header's background (first colour) and text colour (second), as colour resource ids. */
    RefreshLayout setPrimaryColorsId(int... colorIds);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Only bounces when pulled: no header, no footer, no refresh and no loading. */
    RefreshLayout setEnablePureScrollMode(boolean enabled);

    /** Ends a refresh as a success. */
    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    /** Ends a load as a success. */
    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    /** Shows the header and refreshes as if pulled; false when refreshing can't start now. */
    boolean autoRefresh();
}
