package android.os;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils  {
    /**
     * Asks in one request for those of the permissions not yet granted. Every request uses request
     * code 0, so results cannot be told apart by code.
     */
    public static void requestPermissions(Activity activity, String... perNames){
        List<String> missing = new ArrayList<String>();
        for (String perName : perNames) {
            if (ContextCompat.checkSelfPermission(activity, perName) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perName);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 0);
        }
    }

    public static void requesetLocationPermission(Activity activity){
        requestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requesetStoragePermission(Activity activity){
        requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestCameraPermission(Activity activity){
        requestPermissions(activity, Manifest.permission.CAMERA);
    }

    /**
     * Makes one request covering, in this order: storage, location, camera. Each permission is
     * only included if it is missing.
     */
    public static void requestNeededPermissions(Activity activity){
        requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }
}
