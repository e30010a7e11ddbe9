// Stand-in for the MiPush SDK's log sink: the SDK hands its log lines to the app through it.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void a(String content, Throwable t);

    void a(String content);
}
