/*
 * Checks PermissionUtils' request flow with one FullCallback that collects results into two lists.
 * A group whose permissions are all granted goes straight to onGranted without any screen. An
 * ungranted group starts PermissionUtils.PermissionActivity, and that activity's
 * onRequestPermissionsResult reports back to the same callback and then finishes.
 */
package com.pelnevo.farmer.utils;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {
    /**
     * Fills up across both requests in the test, which is why the count is still 2 after the
     * camera request.
     */
    private final List<String> granted = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();

    /**
     * onDenied stores only the denied-forever list; the plain denied list is dropped.
     */
    private final PermissionUtils.FullCallback callback = new PermissionUtils.FullCallback() {
        @Override
        public void onGranted(List<String> permissionsGranted) {
            granted.addAll(permissionsGranted);
        }

        @Override
        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
            deniedForever.addAll(permissionsDeniedForever);
        }
    };

    @Test
    public void grantedGroupGoesStraightToOnGrantedOthersAreAskedFor() {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // Both storage permissions are granted, so the STORAGE group request reports exactly these
        // 2 to onGranted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.permission("android.permission-group.STORAGE").callback(callback).request();
        assertEquals(2, granted.size());

        PermissionUtils.permission("android.permission-group.CAMERA").callback(callback).request();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionUtils.PermissionActivity.class.getName(), started.getComponent().getClassName());
        PermissionUtils.PermissionActivity activity = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, started).create().get();
        // -1 is PackageManager.PERMISSION_DENIED; the test expects it to count as denied forever,
        // with no change to granted, and the activity to finish.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(2, granted.size());
        assertEquals(1, deniedForever.size());
        assertTrue(activity.isFinishing());
    }
}
