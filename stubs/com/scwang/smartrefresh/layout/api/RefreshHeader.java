/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshHeader (com.scwang.smartrefresh.layout), which no
 * registry serves with this API.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * description：the view above the content, shown while pulling down and refreshing
 */
public interface RefreshHeader extends RefreshInternal {
}
