package com.netease.permission.request;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.netease.permission.control.SettingService;
import com.netease.permission.target.Target;

/**
 * 打开本应用的系统设置页；结果以 requestCode 回到发起的 Activity
 */
public class SettingExecutor implements SettingService {

    private final Target target;
    private final int requestCode;

    public SettingExecutor(Target target, int requestCode) {
        this.target = target;
        this.requestCode = requestCode;
    }

    @Override
    public void execute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", target.getContext().getPackageName(), null));
        target.startActivityForResult(intent, requestCode);
    }

}
