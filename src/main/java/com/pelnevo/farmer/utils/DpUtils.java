/*
 * Converts dp to pixels using the screen density.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;

/**
 * description：dp 与 px 换算
 */
public class DpUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 10.3 dp at density 2.0 gives 21.1, which
        // becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }
}
