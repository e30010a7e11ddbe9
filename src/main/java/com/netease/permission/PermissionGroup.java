package com.netease.permission;

import android.Manifest;

/**
 * 常用的权限组
 */
public final class PermissionGroup {

    /** 存储 */
    public static final String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** 应用启动时申请的权限 */
    public static final String[] COMMON = STORAGE;
}
