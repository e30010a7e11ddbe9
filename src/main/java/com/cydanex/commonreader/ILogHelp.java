package com.cydanex.commonreader;

/** Receives the reader engine's log lines (NTLog.setLogHelper). */
public interface ILogHelp {
    void debug(String tag, String message);

    void warn(String tag, String message);

    void info(String tag, String message);

    void error(String tag, String message);
}
