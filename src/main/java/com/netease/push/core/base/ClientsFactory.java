package com.netease.push.core.base;

import com.netease.push.core.log.UnityLog;

/**
 * Makes a vendor client from its class name, so a channel whose classes are not in the app is
 * simply skipped.
 */
public class ClientsFactory {

    public static IPushClient createClient(String className) {
        try {
            return (IPushClient) Class.forName(className).newInstance();
        } catch (Throwable e) {
            UnityLog.logError("ClientsFactory", "createClient " + className + ": " + e);
            return null;
        }
    }
}
