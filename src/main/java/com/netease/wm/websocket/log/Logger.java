/*
 * Provides the process-wide ILogger. On the first call, getInstance creates it reflectively from
 * loggerClass and then reuses it, and its log passes each line to WMLog.d under a fixed tag.
 */
package com.netease.wm.websocket.log;

import netease.wm.log.WMLog;

public class Logger implements ILogger {
    private static Class loggerClass = Logger.class;
    private static ILogger instance = null;

    @Override
    public void log(String content) {
        WMLog.d("[wenman2019 websocket]", content);
    }

    public static synchronized ILogger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    try {
                        // Class.newInstance can reach the private constructor because the call is
                        // made from inside Logger; on InstantiationException or
                        // IllegalAccessException, the trace is printed and null is returned.
                        Object obj = loggerClass.newInstance();
                        if (obj instanceof ILogger) {
                            instance = (ILogger) obj;
                        } else {
                            throw new RuntimeException("LoggerClazz must is ILogger subclass");
                        }
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    private Logger() {
    }
}
