/*
 * Reports network state from ConnectivityManager.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * description：网络状态
 */
public class NetUtil {

    /**
     * 当前连接的是否是 WIFI
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only for a connected WIFI network; a missing manager or no active network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
