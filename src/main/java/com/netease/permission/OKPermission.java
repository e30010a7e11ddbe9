/*
 * Static entry points for runtime permissions: two checks used after a request, plus factories
 * that wrap a Context or Activity in a target object and return a Request or SettingService.
 * PermissionHelper calls hasPermissions first and calls hasAlwaysDeniedPermission only when that
 * check fails.
 */
package com.netease.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.ContextCompat;

import com.netease.permission.control.SettingService;
import com.netease.permission.request.DefaultRequest;
import com.netease.permission.request.Request;
import com.netease.permission.request.SettingExecutor;
import com.netease.permission.target.AppActivityTarget;
import com.netease.permission.target.ContextTarget;

import java.util.Arrays;
import java.util.List;

/**
 * 权限处理类
 */
public class OKPermission {

    /**
     * 判断是否已有权限
     */
    public static boolean hasPermissions(Context context, String... perms) {
        return hasPermissions(context, Arrays.asList(perms));
    }

    /**
     * 判断是否已有权限
     */
    public static boolean hasPermissions(Context context, List<String> perms) {
        // Below API 23 there is no runtime grant to check, so the loop is skipped and the result
        // is true; an empty list also gives true.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String perm : perms) {
                // -1 is PackageManager.PERMISSION_DENIED; any one denied permission ends the check
                // with false.
                if (ContextCompat.checkSelfPermission(context, perm) == -1) {
                    return false;
                }
                // A granted permission can still be switched off by its app op, so when the
                // permission maps to an op, that op must also be MODE_ALLOWED for the caller's own
                // package.
                String op = AppOpsManagerCompat.permissionToOp(perm);
                if (!TextUtils.isEmpty(op)) {
                    if (AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName())
                            != AppOpsManagerCompat.MODE_ALLOWED) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 判断是否有不再弹出说明的（被永久拒绝的）权限
     */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> perms) {
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }

        if (perms.size() == 0) {
            return false;
        }

        // Only an Activity can answer shouldShowRequestPermissionRationale, so other contexts
        // always give false.
        if (context instanceof Activity) {
            for (String perm : perms) {
                // The rationale call returns false once a permission is denied with
                // do-not-ask-again, and also before it was ever requested; one such permission is
                // enough for true.
                if (!((Activity) context).shouldShowRequestPermissionRationale(perm)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 执行设置
     */
    public static SettingService settingService(Activity context, int requestCode) {
        // Wraps the Activity in an AppActivityTarget; requestCode goes to the SettingExecutor
        // unchanged.
        return new SettingExecutor(new AppActivityTarget(context), requestCode);
    }

    /**
     * 创建请求
     */
    public static Request request(Context context) {
        return new DefaultRequest(new ContextTarget(context));
    }
}
