package com.netease.Log;

import android.content.Context;
import android.util.Log;

import com.netease.activity.util.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's log facade: every line goes to logcat and is appended to pris.log in the log folder,
 * which the feedback upload zips. The short names are the same levels under their old names.
 */
public class NTLog {
    private static final String LOG_FILE = "pris.log";
    private static final long MAX_LOG_SIZE = 1024 * 1024;
    private static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        debug("NTLog", msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logException(Throwable t) {
        logThrowable(t);
    }

    public static void printException(Throwable t) {
        logThrowable(t);
    }

    public static void logThrowable(Throwable t) {
        if (t == null) {
            return;
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        error("Exception", sw.toString());
    }

    /** The log folder, ending with a separator; null before the context is set. */
    public static String getLogDir() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "log");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static File getLogFile(String name) {
        String dir = getLogDir();
        return dir == null ? null : new File(dir, name);
    }

    public static boolean hasLogFile(String name) {
        File file = getLogFile(name);
        return file != null && file.exists();
    }

    public static File getZipFile(String name) {
        return getLogFile(name);
    }

    public static boolean prepareZipFile(String name) {
        return zipLog(name);
    }

    /** Zips the current log into the folder under the given name. */
    public static synchronized boolean zipLog(String name) {
        File log = getLogFile(LOG_FILE);
        File zip = getLogFile(name);
        if (log == null || !log.exists()) {
            return false;
        }
        byte[] buf = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
                FileInputStream in = new FileInputStream(log)) {
            out.putNextEntry(new ZipEntry(LOG_FILE));
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (Exception ex) {
            Log.e("NTLog", "zipLog: " + ex);
            return false;
        }
    }

    private static void write(int level, String tag, String msg) {
        if (level < Log.INFO && !debugEnabled) {
            return;
        }
        if (msg == null) {
            msg = "null";
        }
        Log.println(level, tag == null ? "NTLog" : tag, msg);
        append(level, tag, msg);
    }

    private static synchronized void append(int level, String tag, String msg) {
        File file = getLogFile(LOG_FILE);
        if (file == null) {
            return;
        }
        if (file.length() > MAX_LOG_SIZE) {
            file.renameTo(new File(file.getPath() + ".1"));
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(time + " " + "VVDIWE".charAt(level - 1) + "/" + tag + ": " + msg + "\n");
        } catch (Exception ex) {
            // the log file is best effort; logcat already has the line
        }
    }
}
