/*
 * Stand-in for SmartRefreshLayout 1.x's RefreshFooter (com.scwang.smartrefresh.layout), which no
 * registry serves with this API.
 */
package com.scwang.smartrefresh.layout.api;

/**
 * description：the view below the content, shown while pulling up and loading more
 */
public interface RefreshFooter extends RefreshInternal {
}
