package com.netease.pris.plgin;

import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.activity.util.ContextUtil;
import com.netease.pms.PluginManager;
import com.netease.pms.PluginSdk;
import com.netease.pris.util.Util;

import java.io.File;

/**
 * 插件管理入口：首次使用时初始化插件SDK，本应用作为插件宿主
 */
public class PluginManagerCenter {

    private static PluginManagerCenter instance;

    private final PluginManager pluginManager;

    public static synchronized PluginManagerCenter getInstance() {
        if (instance == null) {
            instance = new PluginManagerCenter(ContextUtil.getContext());
        }
        return instance;
    }

    private PluginManagerCenter(Context context) {
        PluginSdk.init(context);
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // own package: always found
        }
        String installDir = new File(context.getFilesDir(), "plugins").getAbsolutePath();
        pluginManager = PluginSdk.createHost(context.getPackageName(), versionCode, true,
                Util.getChannelName(context), installDir, "plugin_min_versions.json").getPluginManager();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
