package com.netease.pms;

/**
 * Result of a plugin task: the data (a Plugin, a list of them or a path), the result code and its
 * message (ResultCode).
 */
public interface PluginCallback {

    void onResult(Object param, int status, String msg);
}
