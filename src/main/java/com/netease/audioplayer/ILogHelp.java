/*
 * Interface through which the player hands info and error log lines to its host.
 */
package com.netease.audioplayer;

/**
 * 用于跟外部输出日志的接口
 */
public interface ILogHelp {

    void logInfo(String tag, String msg);

    void logError(String tag, String msg);
}
