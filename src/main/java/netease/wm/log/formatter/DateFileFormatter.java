package netease.wm.log.formatter;

import android.os.Process;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line per record: time, process and thread, level letter, tag and message, e.g.
 * "2024-05-01 10:00:00.123 1234-1 I/tag: text".
 */
public class DateFileFormatter extends AbsFormatter {

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    @Override
    public synchronized String format(int level, String tag, String msg) {
        return dateFormat.format(new Date()) + " " + Process.myPid() + "-" + Thread.currentThread().getId()
                + " " + levelNames.get(level) + "/" + tag + ": " + msg + "\n";
    }
}
