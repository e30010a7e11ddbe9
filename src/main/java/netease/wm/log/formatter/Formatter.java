package netease.wm.log.formatter;

/**
 * Turns a record into the line written to a log file.
 */
public interface Formatter {

    String format(int level, String tag, String msg);
}
