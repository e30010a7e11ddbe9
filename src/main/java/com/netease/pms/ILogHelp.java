package com.netease.pms;

/**
 * Receives the SDK's log lines (see NTLog).
 */
public interface ILogHelp {

    void debug(String tag, String msg);

    void error(String tag, String msg);
}
