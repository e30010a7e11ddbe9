package com.netease.pms;

/**
 * The host's settings for the SDK, handed to PluginSdk.setConfig.
 */
public interface IPluginConfig {

    /**
     * True to use the plugin test server.
     */
    boolean isTestEnv();
}
