/*
 * Static entry point for logging. A map filled once in the static block holds one AbsLog per
 * Module, and each method looks up its module's logger and forwards msg and log to it. The
 * overloads without a module use Default, and all three enum values are mapped.
 */
package com.netease.push.core.log;

import java.util.HashMap;
import java.util.Map;

public class UnityLog {
    public enum Module {
        Default,//默认
        ReceivePush,//push消息接收相关
        ThirdTrack//第三方埋点相关
    }

    private static Map<Module, AbsLog> loggers = new HashMap<>();

    static {
        loggers.put(Module.Default, new DefaultLogImpl());
        loggers.put(Module.ReceivePush, new ReceivePushLogImpl());
        loggers.put(Module.ThirdTrack, new ThirdTrackLogImpl());
    }

    public static void logInfo(String msg, String log) {
        loggers.get(Module.Default).logInfo(msg, log);
    }

    /**
     * The module is used directly as the map key, so a null module gets no logger back and the
     * call throws NullPointerException. The same holds for logError.
     */
    public static void logInfo(Module module, String msg, String log) {
        loggers.get(module).logInfo(msg, log);
    }

    public static void logError(String msg, String log) {
        loggers.get(Module.Default).logError(msg, log);
    }

    public static void logError(Module module, String msg, String log) {
        loggers.get(module).logError(msg, log);
    }
}
