/*
 * Handles connectivity broadcasts and ignores other actions. Each one checks NetUtil.isWifi and
 * posts a NetworkEvent on the default EventBus: a connected text when Wi-Fi is the connection, and
 * a disconnected text otherwise, which includes mobile data.
 */
package com.pelnevo.farmer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.pelnevo.farmer.event.NetworkEvent;
import com.pelnevo.farmer.utils.NetUtil;

import org.greenrobot.eventbus.EventBus;

public class NetStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if (NetUtil.isWifi(context)) {
                Log.d("chenm_wifi","WIFI已连接");
                EventBus.getDefault().post(new NetworkEvent("已连接"));

            } else {
                Log.d("chenm_wifi","WIFI未连接");
                EventBus.getDefault().post(new NetworkEvent("已断开"));
            }
        }
    }
}
