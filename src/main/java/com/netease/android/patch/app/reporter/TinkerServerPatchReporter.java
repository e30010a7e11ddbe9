package com.netease.android.patch.app.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * 合成补丁的结果:成功时记下补丁版本(补丁文件的MD5),PreferencesManager.getPatchVersion读取它
 */
public class TinkerServerPatchReporter extends DefaultPatchReporter {
    public TinkerServerPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
        super.onPatchResult(patchFile, success, cost);
        if (success) {
            context.getSharedPreferences("tinker_server_config", Context.MODE_PRIVATE).edit()
                    .putString("tinker_patch_version", SharePatchFileUtil.getMD5(patchFile)).apply();
        }
    }
}
