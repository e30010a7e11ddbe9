/*
 * Wraps a single runtime permission request behind four callbacks. Builder checks the context,
 * permissions and callback and copies them into a new helper; requestPermissions then draws a
 * fresh request code, starts an OKPermission request and routes each result to Callback. Each
 * listener ignores results whose code differs from the latest one, so only the most recent request
 * on an instance reaches the callback. After a failure, the permissions are checked again to
 * choose between granted, settings-required and denied.
 */
package com.netease.permission.help;

import android.app.Activity;
import android.content.Context;

import com.netease.permission.OKPermission;
import com.netease.permission.control.Rationale;
import com.netease.permission.control.SettingService;
import com.netease.permission.request.PermissionListener;
import com.netease.permission.request.RationaleListener;

import java.util.List;

/**
 * 运行时权限帮助类
 */
public class PermissionHelper {
    private Context context;
    private Callback callback;
    private int requestCode;
    private String[] permissions;
    /**
     * Shared by every instance and only ever incremented, so codes stay distinct across helpers
     * until the modulo wraps.
     */
    private static long requestCodeSeed = 0;

    /**
     * 发起权限请求
     */
    public void requestPermissions() {
        // Storing the new code before start() lets the listeners below drop answers to an earlier
        // call on this helper.
        requestCode = nextRequestCode();
        OKPermission
                .request(context)
                .requestCode(requestCode)
                .permissions(permissions)
                .listener(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> perms) {
                        if (PermissionHelper.this.requestCode == requestCode) {
                            // Success is rechecked against the current grants, so a permission
                            // blocked by its app op still ends in onDenied.
                            if (OKPermission.hasPermissions(context, perms)) {
                                callback.onGranted();
                            } else {
                                callback.onDenied();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> perms) {
                        if (PermissionHelper.this.requestCode == requestCode) {
                            // A failure report may still leave every permission held, and that
                            // case is treated as granted.
                            if (OKPermission.hasPermissions(context, perms)) {
                                callback.onGranted();
                            } else if (OKPermission.hasAlwaysDeniedPermission(context, perms)) {
                                if (context instanceof Activity) {
                                    // The settings service gets its own code from the shared seed;
                                    // this.requestCode is left unchanged, so later results for the
                                    // original request are still accepted.
                                    callback.onSettingRequired(
                                            OKPermission.settingService((Activity) context, nextRequestCode()));
                                }
                            } else {
                                callback.onDenied();
                            }
                        }
                    }
                })
                .rationaleListener(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        if (PermissionHelper.this.requestCode == requestCode) {
                            callback.onRationale(rationale);
                        }
                    }
                })
                .start();
    }

    /**
     * 获取请求码
     */
    private static int nextRequestCode() {
        // Worked example: when the seed reaches Integer.MAX_VALUE the modulo gives 0, so results
        // stay in 0 to MAX_VALUE minus one and never go negative.
        requestCodeSeed++;
        return (int) (requestCodeSeed % Integer.MAX_VALUE);
    }

    /**
     * 权限请求回调
     */
    public interface Callback {
        /**
         * 权限已获得授权
         */
        void onGranted();

        /**
         * 需要弹出权限说明提示框
         */
        void onRationale(Rationale rationale);

        /**
         * 有权限被拒绝且不再弹出说明时，提供跳转设置页面的服务
         */
        void onSettingRequired(SettingService settingService);

        /**
         * 权限拒绝
         */
        void onDenied();
    }

    /**
     * 构造器
     */
    public static class Builder {
        private Context context;
        private String[] permissions;
        private Callback callback;

        /**
         * Private, so instances come only from create().
         */
        private Builder() {

        }

        public static Builder create() {
            return new Builder();
        }

        /**
         * context
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * 集合的权限
         */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * 回调
         */
        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 生成帮助类
         */
        public PermissionHelper build() {
            // Fails before any state is copied; an empty permissions array still passes.
            validate();
            PermissionHelper permissionHelper = new PermissionHelper();
            permissionHelper.context = this.context;
            permissionHelper.callback = this.callback;
            permissionHelper.permissions = this.permissions;
            return permissionHelper;
        }

        /**
         * 参数合法性检测
         */
        private void validate() {
            // Any one null field throws, and the message names the Builder.
            if (null == this.callback || null == this.permissions || null == this.context) {
                throw new RuntimeException("PermissionHelper.Builder`s params can not be init null. Please check your code.");
            }
        }
    }
}
