/*
 * Writes info and error lines to Android's Log only while PushConfig.isDebug() is true. The Log
 * tag is the subclass tag, a colon and the msg argument, and log becomes the message text.
 */
package com.netease.push.core.log;

import android.util.Log;

import com.netease.push.core.PushConfig;

public abstract class AbsLog {

    public void logInfo(String msg, String log) {
        if (PushConfig.isDebug()) {
            Log.i(formatMessage(msg), log);
        }
    }

    public void logError(String msg, String log) {
        if (PushConfig.isDebug()) {
            Log.e(formatMessage(msg), log);
        }
    }

    protected String formatMessage(String format) {
        return getTag() + ": " + format;
    }

    protected abstract String getTag();
}
