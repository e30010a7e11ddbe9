package netease.wm.log.appender;

/**
 * One output of the Logger.
 */
public interface Appender {

    void log(int level, String tag, String msg);

    void flush();

    void close();
}
