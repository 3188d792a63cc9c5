/*
 * Runs one runtime permission request from code that has no Activity. request() splits the
 * expanded list into already granted and still needed, and it answers at once when nothing is
 * needed. Otherwise it publishes itself in the static field current and starts PermissionActivity.
 * That activity asks the system, optionally after the rationale listener, then hands back to
 * onResult. onResult sorts each asked permission, clears current, finishes the activity and calls
 * the callbacks.
 */
package com.pelnevo.farmer.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * description：运行时权限：permission(...).rationale(...).callback(...).request()。
 * 权限组（如 "android.permission-group.STORAGE"）展开为其中的权限；已授予的直接回调 onGranted，
 * 其余由一个透明的 PermissionActivity 向系统申请
 */
public class PermissionUtils {

    /**
     * Receives only the overall outcome: onGranted when nothing ended up denied, onDenied
     * otherwise.
     */
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * onGranted gets every granted permission, including those already granted before asking;
     * onDenied gets the denied-forever list first.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /**
     * Called before asking when at least one permission should show a rationale; the listener must
     * call again(true) to ask, or again(false) to report without asking.
     */
    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    /** The request that PermissionActivity is asking for. */
    private static PermissionUtils current;

    /**
     * toRequest, granted, denied and deniedForever are filled by request and onResult and never
     * cleared, so each instance should be requested only once.
     */
    private final List<String> permissions = new ArrayList<>();
    private final List<String> toRequest = new ArrayList<>();
    private final List<String> granted = new ArrayList<>();
    private final List<String> denied = new ArrayList<>();
    private final List<String> deniedForever = new ArrayList<>();
    private OnRationaleListener onRationaleListener;
    private SimpleCallback simpleCallback;
    private FullCallback fullCallback;

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    /**
     * Keeps first-seen order and drops repeats: the STORAGE group plus READ_EXTERNAL_STORAGE
     * yields the two storage permissions once each.
     */
    private PermissionUtils(String... names) {
        for (String name : names) {
            for (String permission : group(name)) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
    }

    /**
     * Only the storage and camera group names are expanded; any other name comes back as a single
     * permission.
     */
    private static List<String> group(String name) {
        if ("android.permission-group.STORAGE".equals(name)) {
            return Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if ("android.permission-group.CAMERA".equals(name)) {
            return Arrays.asList(Manifest.permission.CAMERA);
        }
        return Arrays.asList(name);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        onRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        simpleCallback = callback;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        fullCallback = callback;
        return this;
    }

    public void request() {
        // Checks against the Application from AppUtils, so AppUtils.init must have run.
        Context app = AppUtils.getApp();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(app, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                toRequest.add(permission);
            }
        }
        if (toRequest.isEmpty()) {
            result();
            return;
        }
        // Set before the activity starts because PermissionActivity reads it in onCreate; a second
        // request() before the first one ends replaces it.
        current = this;
        Intent intent = new Intent(app, PermissionActivity.class);
        // NEW_TASK is needed to start an activity from the Application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }

    /**
     * Re-checks the real grant state rather than reading result arrays. After a refusal, a
     * permission that may still show a rationale goes to denied; one with no rationale, as after
     * "don't ask again", goes to deniedForever.
     */
    private void onResult(Activity activity) {
        for (String permission : toRequest) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                denied.add(permission);
            } else {
                deniedForever.add(permission);
            }
        }
        // current is cleared and the activity finished before the callbacks run, so a callback can
        // start a new request.
        current = null;
        activity.finish();
        result();
    }

    private void result() {
        // Example: READ granted earlier and WRITE refused forever give granted [READ] and
        // deniedForever [WRITE], so onDenied([WRITE], []) is called; an empty permission list
        // counts as all granted.
        boolean allGranted = denied.isEmpty() && deniedForever.isEmpty();
        // Both callbacks may be set, and each one that is set is called.
        if (simpleCallback != null) {
            if (allGranted) {
                simpleCallback.onGranted();
            } else {
                simpleCallback.onDenied();
            }
        }
        if (fullCallback != null) {
            if (allGranted) {
                fullCallback.onGranted(granted);
            } else {
                fullCallback.onDenied(deniedForever, denied);
            }
        }
    }

    /**
     * 透明页面：向系统申请权限并把结果交回 PermissionUtils
     */
    public static class PermissionActivity extends Activity {
        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PermissionUtils request = current;
            // With no pending request in current, the activity closes at once.
            if (request == null) {
                finish();
                return;
            }
            final String[] names = request.toRequest.toArray(new String[0]);
            boolean showRationale = false;
            for (String name : names) {
                // The rationale is offered if any single permission asks for one.
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(this, name);
            }
            if (request.onRationaleListener != null && showRationale) {
                request.onRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                    @Override
                    public void again(boolean again) {
                        if (again) {
                            ActivityCompat.requestPermissions(PermissionActivity.this, names, REQUEST_CODE);
                        } else {
                            // Reporting without asking classifies the permissions by their current
                            // state.
                            request.onResult(PermissionActivity.this);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, names, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // The result arrays are ignored, because onResult reads each permission's state
            // itself.
            PermissionUtils request = current;
            if (request != null) {
                request.onResult(this);
            } else {
                finish();
            }
        }
    }
}
