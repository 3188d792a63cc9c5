/*
 * Shows the device's last known latitude and longitude in one padded TextView. It asks for the
 * location permission in onCreate and then reads at once. Because that first read can happen
 * before the user answers, onRequestPermissionsResult reads again. A SecurityException or a
 * missing fix both end in a fallback message.
 */
package com.elmelix.hypermedia.dreambookplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.PermissionUtils;
import android.widget.TextView;

/**
 * description：我的位置：显示手机最后得到的经纬度（GPS 或网络定位）
 */
public class MyLocationActivity extends Activity {

    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textView = new TextView(this);
        textView.setPadding(40, 40, 40, 40);
        setContentView(textView);
        // Runs before the first read; the read that follows may still lack permission, in which
        // case the catch below handles it.
        PermissionUtils.requesetLocationPermission(this);
        showLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reads again whatever the user chose; if the permission was refused, the message stays as
        // the fallback.
        showLocation();
    }

    private void showLocation() {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // GPS is tried first; the network provider is used only when GPS has no stored fix.
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // Without the location permission there is nothing to show yet.
        }
        // Reached with null both when neither provider has a fix and when the permission was
        // missing.
        if (location == null) {
            textView.setText("暂时无法获取位置");
        } else {
            textView.setText("纬度：" + location.getLatitude() + "\n经度：" + location.getLongitude());
        }
    }
}
