package com.netease.permission.request;

import com.netease.permission.control.Rationale;

/**
 * 需要向用户说明权限用途时回调
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
