/*
 * An Activity that runs one permission step and then closes itself. Callers set a static listener
 * and launch it with the permissions in the KEY_INPUT_PERMISSIONS extra. With a rationale listener
 * set, it only reports whether any permission needs a rationale; otherwise, with a permission
 * listener, it asks the system and forwards the result. If both are set, only the rationale step
 * runs, and the permission listener stays for the next launch.
 */
package com.netease.permission.request;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 用来向系统发起权限申请的Activity
 */
public final class PermissionActivity extends Activity {

    /**
     * Static, so they outlive a single launch; they must be set before the activity starts.
     */
    private static PermissionListener permissionListener;
    private static RationaleListener rationaleListener;

    public static void setRationaleListener(RationaleListener rationaleListener) {
        PermissionActivity.rationaleListener = rationaleListener;
    }

    public static void setPermissionListener(PermissionListener permissionListener) {
        PermissionActivity.permissionListener = permissionListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String[] permissions = getIntent().getStringArrayExtra("KEY_INPUT_PERMISSIONS");
        // Without the extra there is nothing to do, and no listener is called.
        if (permissions == null) {
            finish();
        } else {
            if (rationaleListener != null) {
                boolean rationale = false;
                // Stops at the first permission that needs a rationale; an empty array reports
                // false.
                for (String permission : permissions) {
                    rationale = shouldShowRequestPermissionRationale(permission);
                    if (rationale) {
                        break;
                    }
                }
                rationaleListener.onRationale(rationale);
                // Cleared so that the next launch goes on to the real request; the permission
                // listener is kept.
                rationaleListener = null;

                finish();
                return;
            }

            if (permissionListener != null) {
                // The code 1 is never read back; onRequestPermissionsResult forwards whatever
                // arrives.
                requestPermissions(permissions, 1);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null) {
            permissionListener.onPermissionsResult(permissions, grantResults);
        }
        // Cleared even when already null, so a listener never receives a second result.
        permissionListener = null;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero resources turn off the closing animation; every exit path in this class goes
        // through finish().
        overridePendingTransition(0, 0);
    }

    interface PermissionListener {

        /**
         * Receives the permission request result.
         */
        void onPermissionsResult(String[] permissions, int[] grantResults);
    }

    interface RationaleListener {

        /**
         * Reports whether a rationale should be shown.
         *
         * @param showRationale true if any requested permission should show a rationale.
         */
        void onRationale(boolean showRationale);
    }

}
