package netease.wm.log.interceptor;

import netease.wm.log.LogData;

/**
 * Decides whether a log record is written: true lets it through.
 */
public interface Interceptor {

    boolean intercept(LogData data);
}
