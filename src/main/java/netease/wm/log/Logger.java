/*
 * Sends each log call to a list of appenders, in the order they were added, and the Builder
 * creates one Logger and attaches appenders to it. flush and release are passed to every appender,
 * and release also empties the list, so later printLog calls reach none.
 */
package netease.wm.log;

import java.util.ArrayList;
import java.util.List;

import netease.wm.log.appender.AndroidAppender;
import netease.wm.log.appender.Appender;
import netease.wm.log.appender.FileAppender;

public class Logger {
    private List<Appender> appenders = new ArrayList<>();
    /**
     * Holds the most recently added FileAppender; a later one replaces this reference, though both
     * stay in the list.
     */
    private FileAppender fileAppender;

    protected Logger() {
    }

    public void addAppender(Appender appender) {
        if (appender != null) {
            appenders.add(appender);
            if (appender instanceof FileAppender) {
                fileAppender = (FileAppender) appender;
            }
        }
    }


    protected void printLog(int level, String tag, String msg) {
        if (appenders != null) {
            for (Appender appender : appenders) {
                appender.log(level, tag, msg);
            }
        }
    }



    public void flush() {
        for (Appender appender : appenders) {
            appender.flush();
        }
    }

    public void release() {
        for (Appender appender : appenders) {
            appender.close();
        }
        // After clearing, this Logger stays usable but logs nowhere until appenders are added
        // again.
        appenders.clear();
    }

    public static class Builder {

        private Logger logger;

        public Builder() {
            this.logger = new Logger();
        }


        /**
         * Log output in Android
         */
        public Builder withAndroidAppender(AndroidAppender.Builder appender) {
            logger.addAppender(appender.build());
            return this;
        }

        /**
         * Logging in the file
         */
        public Builder withFileAppender(FileAppender.Builder appender) {
            if (appender != null) {
                logger.addAppender(appender.build());
            }
            return this;
        }

        public Logger build() {
            return logger;
        }

    }

}
