package com.netease.pms;

/**
 * One host app's plugin settings, made by PluginSdk.createHost; its PluginManager runs the tasks.
 */
public class PluginHost {

    private final PluginManager pluginManager;

    PluginHost(String hostKey, int versionCode, boolean extractOnInstall, String channel,
            String installDir, String assetFileName) {
        pluginManager = new PluginManager(hostKey, versionCode, extractOnInstall, channel, installDir,
                assetFileName);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
