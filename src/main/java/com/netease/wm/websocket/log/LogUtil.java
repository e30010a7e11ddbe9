/*
 * Static shortcut forwarding each log line to the shared Logger instance.
 */
package com.netease.wm.websocket.log;

public class LogUtil {

    public static void log(String content) {
        Logger.getInstance().log(content);
    }
}
