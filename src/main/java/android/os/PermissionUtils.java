package android.os;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils  {
    /**
     * Only asks when the permission is not yet granted. Every request uses request code 0, so
     * results cannot be told apart by code.
     */
    public static void requestPermissions(Activity activity, String perName){
        int permissionCheck = ContextCompat.checkSelfPermission(activity, perName);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{perName}, 0);
        }
    }

    public static void requesetLocationPermission(Activity activity){
        requestPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        requestPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requesetStoragePermission(Activity activity){
        requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestCameraPermission(Activity activity){
        requestPermissions(activity, Manifest.permission.CAMERA);
    }

    /**
     * Makes three separate requests in this order: storage, location, camera. Each one only fires
     * if its permission is missing.
     */
    public static void requestNeededPermissions(Activity activity){
        requesetStoragePermission(activity);
        requesetLocationPermission(activity);
        requestCameraPermission(activity);
    }
}
