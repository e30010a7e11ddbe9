package com.netease.bookparser;

/** Receives the book parser's log lines (NTLog.setLogHelper). */
public interface ILogHelp {
    void debug(String tag, String msg);

    void error(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);
}
