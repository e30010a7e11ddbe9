package netease.wm.log.appender;

import android.util.Log;

import netease.wm.log.interceptor.Interceptor;

/**
 * Writes records to logcat.
 */
public class AndroidAppender extends AbsAppender {

    @Override
    protected void write(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }

    public static class Builder {
        private int level = Log.VERBOSE;
        private Interceptor interceptor;

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public AndroidAppender build() {
            AndroidAppender appender = new AndroidAppender();
            appender.setLevel(level);
            appender.addInterceptor(interceptor);
            return appender;
        }
    }
}
