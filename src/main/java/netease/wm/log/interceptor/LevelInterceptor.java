package netease.wm.log.interceptor;

import android.util.Log;

import netease.wm.log.LogData;

/**
 * Lets through records at or above the appender's level.
 */
public class LevelInterceptor implements Interceptor {

    private int level = Log.VERBOSE;

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public boolean intercept(LogData data) {
        return data.level >= level;
    }
}
