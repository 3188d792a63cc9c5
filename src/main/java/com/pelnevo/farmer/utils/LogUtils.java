/*
 * Writes log lines under one tag: HTTP traffic at info level as label and content joined by a
 * full-width colon, other output at debug level.
 */
package com.pelnevo.farmer.utils;

import android.util.Log;

/**
 * description：日志
 */
public class LogUtils {
    private static final String TAG = "farmer";

    public static void printHttpLog(String label, String content) {
        Log.i(TAG, label + "：" + content);
    }

    public static void printDebugLog(String content) {
        Log.d(TAG, content);
    }
}
