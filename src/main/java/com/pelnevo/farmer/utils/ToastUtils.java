/*
 * Shows a short toast from a string or a string resource id, using the application context from
 * AppUtils so callers need no Activity.
 */
package com.pelnevo.farmer.utils;

import android.widget.Toast;

/**
 * description：通过 Application 显示 Toast
 */
public class ToastUtils {

    public static void show(String message) {
        Toast.makeText(AppUtils.getApp(), message, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(AppUtils.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
