// Stand-in for the MiPush SDK's logger setup: keeps the app's log sink for the stand-in's lines.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface sink;

    public static void a(Context context, LoggerInterface loggerInterface) {
        sink = loggerInterface;
    }

    static void log(String line) {
        if (sink != null) {
            sink.a(line);
        }
    }
}
