package com.netease.pms;

import android.content.Context;

import com.netease.pms.File.FileManager;
import com.netease.pms.http.DefaultHttpEngine;
import com.netease.pms.http.IHttpEngine;
import com.netease.pms.log.NTLog;
import com.netease.pms.util.ContextUtil;

/**
 * Entry of the plugin SDK: init with the application context, settings, then one PluginHost per
 * host app.
 */
public class PluginSdk {

    private static IPluginConfig config;
    private static IHttpEngine httpEngine = new DefaultHttpEngine();

    public static void init(Context context) {
        ContextUtil.setContext(context.getApplicationContext());
    }

    public static void setConfig(IPluginConfig pluginConfig) {
        config = pluginConfig;
    }

    public static void setDebug(boolean debug) {
        NTLog.setDebugEnabled(debug);
    }

    public static void setLogger(PluginLogger logger) {
        NTLog.setLogHelp(logger);
    }

    public static boolean isTestEnv() {
        return config != null && config.isTestEnv();
    }

    public static IHttpEngine getHttpEngine() {
        return httpEngine;
    }

    /**
     * @param hostKey          the host's name on the plugin server
     * @param versionCode      the host's version
     * @param extractOnInstall unpack a plugin's dex and so files when it is installed
     * @param channel          the host's channel
     * @param installDir       the folder that plugins are downloaded and unpacked to
     * @param assetFileName    asset with the lowest plugin versions the host accepts
     */
    public static PluginHost createHost(String hostKey, int versionCode, boolean extractOnInstall,
            String channel, String installDir, String assetFileName) {
        FileManager.getInstance().setRootDir(installDir);
        return new PluginHost(hostKey, versionCode, extractOnInstall, channel, installDir, assetFileName);
    }
}
