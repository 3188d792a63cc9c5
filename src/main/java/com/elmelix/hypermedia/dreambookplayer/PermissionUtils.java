/*
 * Requests one permission with request code 0, only when it is not already granted; the answer
 * arrives in the calling activity's onRequestPermissionsResult.
 */
package com.elmelix.hypermedia.dreambookplayer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {
    public static void requestPermissions(Activity activity, String permissionName) {
        if (ContextCompat.checkSelfPermission(activity, permissionName) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permissionName}, 0);
        }
    }
}
