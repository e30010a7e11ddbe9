package com.netease.android.patch.app.reporter;

import android.content.Context;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

/**
 * 补丁加载结果的上报,沿用Tinker的默认处理(加载失败时清除补丁并重试)
 */
public class TinkerServerLoadReporter extends DefaultLoadReporter {
    public TinkerServerLoadReporter(Context context) {
        super(context);
    }
}
