package com.netease.permission.target;

import android.content.Context;
import android.content.Intent;

/**
 * Where a permission request starts its screens from: an Activity or a plain Context.
 */
public interface Target {
    Context getContext();

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);
}
