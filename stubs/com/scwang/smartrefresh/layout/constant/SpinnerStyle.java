/*
 * Stand-in for SmartRefreshLayout 1.x's SpinnerStyle (com.scwang.smartrefresh.layout), which no
 * registry serves with this API.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * description：how a header or footer moves; Translate: the content moves with it
 */
public enum SpinnerStyle {
    Translate
}
