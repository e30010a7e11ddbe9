package com.netease.permission.target;

import android.content.Context;
import android.content.Intent;

/**
 * 权限申请和设置页的发起方
 */
public interface Target {

    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
