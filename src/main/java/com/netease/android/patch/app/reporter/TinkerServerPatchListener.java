package com.netease.android.patch.app.reporter;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;

/**
 * 收到补丁时的检查,沿用Tinker的默认检查
 */
public class TinkerServerPatchListener extends DefaultPatchListener {
    public TinkerServerPatchListener(Context context) {
        super(context);
    }
}
