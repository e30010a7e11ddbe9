package com.cydanex.mobidroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The dialogs of the screen sharer.
 */
class Dialogs {

    /**
     * Explains that the floating button needs the overlay permission and opens its settings page.
     */
    static void showRequestPermissionInfo(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("请在设置中允许应用显示悬浮窗，以便进行可视化调试。")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                        activity.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
