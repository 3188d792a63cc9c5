/*
 * Returns a device id: ANDROID_ID when the system gives a non-empty one, otherwise a random UUID.
 * The UUID is created once and stored in preferences under sp_device_id, so later calls return the
 * same value.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * description：设备唯一标识：ANDROID_ID，没有时用一次生成并保存的 UUID
 */
public class DeviceUtils {
    private static final String SP_DEVICE_ID = "sp_device_id";

    public static String getUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = SPUtils.getString(context, SP_DEVICE_ID);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                SPUtils.putString(context, SP_DEVICE_ID, id);
            }
        }
        return id;
    }
}
