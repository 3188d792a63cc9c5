/*
 * Runtime-permission helpers that start a request only when the permission is not already granted,
 * always with request code 0. The request is asynchronous: the user's answer arrives later in the
 * activity's permission-result callback, not here.
 */
package org.zenvovel.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static void requestPermissions(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            String[] array = {permission};
            // The fixed request code 0 means every request made through this class reports back
            // with the same code.
            ActivityCompat.requestPermissions(activity, array, 0);
        }
    }

    public static void requesetStoragePermission(Activity activity) {
        requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
