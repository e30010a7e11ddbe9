package com.netease.pms;

/**
 * The host's logger, handed to PluginSdk.setLogger.
 */
public interface PluginLogger extends ILogHelp {
}
