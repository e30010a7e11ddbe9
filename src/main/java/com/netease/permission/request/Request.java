package com.netease.permission.request;

/**
 * 一次权限申请
 */
public interface Request {

    Request requestCode(int requestCode);

    Request permissions(String... permissions);

    Request listener(PermissionListener listener);

    Request rationaleListener(RationaleListener listener);

    void start();
}
