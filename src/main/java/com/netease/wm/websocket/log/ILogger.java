/*
 * Sink for each log line written through LogUtil.
 */
package com.netease.wm.websocket.log;

public interface ILogger {
    void log(String content);
}
