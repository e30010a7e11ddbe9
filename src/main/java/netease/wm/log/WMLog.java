package netease.wm.log;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;

import netease.wm.log.appender.AndroidAppender;
import netease.wm.log.appender.FileAppender;
import netease.wm.log.event.EventManager;
import netease.wm.log.event.Tool;
import netease.wm.log.formatter.DateFileFormatter;
import netease.wm.log.interceptor.Interceptor;
import netease.wm.log.util.ZipCompressor;

/**
 * Static logging facade. Until init or setLogger installs a Logger, println writes straight to
 * android.util.Log.
 */
public class WMLog {

  /**
   * 1024 * 400 = 409,600 bytes for the file appender buffer. MEM_BUFFER_SIZE is 1024 * 8 = 8,192
   * bytes.
   */
  public static final int BUFFER_SIZE = 1024 * 400;
  public static final int MEM_BUFFER_SIZE = 1024 * 8;
  /**
   * Event type codes accepted by trackEvent.
   */
  public static final int BootStart = 0;
  public static final int BootEnd = 1;
  public static final int AppInfo = 2;
  public static final int NetworkChange = 3;
  public static final int ImageDownloadFailure = 4;
  /**
   * Number of newest date-named files kept by lightenLogDir. setLogDays accepts only positive
   * values.
   */
  public static int MAX_LOG_DAYS = 3;
  private static Logger sLoggerDelegate = null;
  private static boolean cleanOnBoot = true;
  private static String logParentDirPath = "";
  private static String logRootDirPath = "";
  private static String logRootDirName = "wm_log";
  private static String moduleLogDirName = "app";
  private static String moduleLogDirPath = "";
  private static File moduleLogDirFile;
  private static String mainProcessName;
  private static boolean isDebug;
  private static Application hostApp;
  /**
   * Set by FileComparator when a name fails to parse, and reset at the start of lightenLogDir. It
   * is volatile because cleanup runs on a background thread.
   */
  private static volatile boolean exception;

  /**
   * Returns the cached dir while it still exists. Otherwise it rebuilds <files dir>/wm_log/<module
   * dir>, using the internal files dir when external storage is unavailable. It also fills the
   * path fields used by cleanup and compression, which stay empty until this runs.
   */
  public static File getModuleLogDir(Context context) {
    if (moduleLogDirFile != null && moduleLogDirFile.exists()) {
      return moduleLogDirFile;
    }
    File logDir = context.getExternalFilesDir(logRootDirName);
    if (null == logDir) {
      logDir = new File(context.getFilesDir(), logRootDirName);
    }
    if (!logDir.exists()) {
      logDir.mkdirs();
    }
    logRootDirPath = logDir.getAbsolutePath();
    logParentDirPath = logDir.getParentFile().getAbsolutePath();
    moduleLogDirFile = new File(logDir, moduleLogDirName);
    if (!moduleLogDirFile.exists()) {
      moduleLogDirFile.mkdirs();
    }
    moduleLogDirPath = moduleLogDirFile.getAbsolutePath();
    return moduleLogDirFile;
  }

  public static String getLogRootDirPath() {
    return logRootDirPath;
  }

  public static String getModuleLogDirPath() {
    return moduleLogDirPath;
  }

  public static void setMainProcessName(String mainProcessName) {
    WMLog.mainProcessName = mainProcessName;
  }

  public static void setModuleLogDirName(String moduleLogDirName) {
    if (!TextUtils.isEmpty(moduleLogDirName)) {
      WMLog.moduleLogDirName = moduleLogDirName;
    }
  }

  public static Application getHostApp() {
    return hostApp;
  }

  /**
   * hostApp and EventManager are set up in every process. With mainProcessName set, the logger is
   * built only in that process; without it, only in the main process. Call the setters before
   * this.
   */
  public static void init(Application application) {
    hostApp = application;
    EventManager.init(application);
    if (null != mainProcessName || Tool.isMainProcess(application)) {
      if (null == mainProcessName || Tool.isProcess(application, mainProcessName)) {
        // One interceptor is shared by both appenders.
        Interceptor interceptor = new Interceptor() {
          @Override public boolean intercept(LogData data) {
            return true;
          }
        };
        AndroidAppender.Builder androidAppender =
            new AndroidAppender.Builder().setLevel(Log.DEBUG).setInterceptor(interceptor);
        File logDir = getModuleLogDir(application);
        // The cache file starts with a dot and contains "logCache", so cleanup skips it on both
        // counts.
        String cacheFilePath = logDir.getAbsolutePath() + File.separator + ".logCache.txt";
        String suffix = Tool.getDateSuffix();
        // lightenLogDir parses names as yyyy_MM_dd. The date suffix must follow that pattern for
        // files to be ordered and pruned.
        String logPath = logDir.getAbsolutePath() + File.separator + suffix + ".txt";
        FileAppender.Builder fileAppender =
            new FileAppender.Builder(application).setLogFilePath(logPath).setLevel(Log.DEBUG)
                .setInterceptor(interceptor)
                .setCachePath(cacheFilePath)
                .setFormatter(new DateFileFormatter())
                .setBufferSize(BUFFER_SIZE)
                .setMemBufferSize(MEM_BUFFER_SIZE);
        Logger.Builder builder = new Logger.Builder();
        // Logcat output is added only if setDebug(true) was called before init.
        if (isDebug) {
          builder.withAndroidAppender(androidAppender);
        }
        builder.withFileAppender(fileAppender);
        setLogger(builder.build());
        // Cleanup runs off the calling thread. It reads moduleLogDirPath, which getModuleLogDir
        // set above.
        if (cleanOnBoot) {
          new Thread(new Runnable() {
            @Override public void run() {
              lightenLogDir(moduleLogDirPath);
            }
          }).start();
        }
        application.registerActivityLifecycleCallbacks(new LogActivityLifecycleCallback(application));
      }
    }
  }

  /**
   * 是否在应用启动的时候清除日志文件夹下面的过期日志
   */
  public static void setCleanOnBoot(boolean cleanOnBoot) {
    WMLog.cleanOnBoot = cleanOnBoot;
  }


  /**
   * 用于重新设置Logger
   */
  public static void setLogger(Logger delegate) {
    sLoggerDelegate = delegate;
  }

  public static Logger getLogger() {
    return sLoggerDelegate;
  }


  /**
   * Returns null when msg is null or shorter than pos + 1, so events tolerate missing arguments.
   */
  private static String getMsgParam(int pos, String... msg) {
    if (msg != null && msg.length >= pos + 1) {
      return msg[pos];
    }
    return null;
  }

  /**
   * Unknown event types are ignored.
   */
  public static void trackEvent(int eventType, String... msg) {
    switch (eventType) {
      case BootStart: {
        EventManager.markBootStart();
        break;
      }
      case BootEnd: {
        EventManager.markBootEnd();
        break;
      }
      case AppInfo: {
        EventManager.logAppInfo(getMsgParam(0, msg), getMsgParam(1, msg), getMsgParam(2, msg),
            getMsgParam(3, msg));
        break;
      }
      case NetworkChange: {
        EventManager.logNetworkChange(getMsgParam(0, msg));
        break;
      }
      case ImageDownloadFailure: {
        EventManager.logImageDownloadFail(getMsgParam(0, msg));
        break;
      }
    }
  }

  /**
   * Send a {@link Log#VERBOSE} log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void v(String tag, String msg) {
    println(Log.VERBOSE, tag, msg);
  }

  /**
   * Send a {@link Log#DEBUG} log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void d(String tag, String msg) {
    println(Log.DEBUG, tag, msg);
  }

  /**
   * Send an {@link Log#INFO} log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void i(String tag, String msg) {
    println(Log.INFO, tag, msg);
  }

  /**
   * Send a {@link Log#WARN} log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void w(String tag, String msg) {
    println(Log.WARN, tag, msg);
  }

  /**
   * Send a {@link Log#WARN} log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param tr An exception to log
   */
  public static void w(String tag, String msg, Throwable tr) {
    println(Log.WARN, tag, msg + '\n' + getStackTraceString(tr));
  }

  /**
   * Send a {@link Log#WARN}  log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param tr An exception to log
   */
  public static void w(String tag, Throwable tr) {
    println(Log.WARN, tag, getStackTraceString(tr));
  }

  /**
   * Send an {@link Log#ERROR}  log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void e(String tag, String msg) {
    println(Log.ERROR, tag, msg);
  }

  /**
   * Send a {@link Log#ERROR}  log message and log the exception.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   * @param tr An exception to log
   */
  public static void e(String tag, String msg, Throwable tr) {
    println(Log.ERROR, tag, msg + '\n' + getStackTraceString(tr));
  }

  /**
   * Send a {@link Log#ERROR}  log message.
   *
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param tr An exception to log
   */
  public static void e(String tag, Throwable tr) {
    println(Log.ERROR, tag, getStackTraceString(tr));
  }

  /**
   * Low-level logging call.
   *
   * @param priority The priority/type of this log message
   * @param tag Used to identify the source of a log message.  It usually identifies
   * the class or activity where the log call occurs.
   * @param msg The message you would like logged.
   */
  public static void println(int priority, String tag, String msg) {
    // Before a logger is set, or after release, messages go directly to logcat.
    Logger delegate = sLoggerDelegate;
    if (null == delegate) {
      Log.println(priority, tag, msg);
    } else {
      delegate.printLog(priority, tag, msg);
    }
  }

  public static void flush() {
    Logger delegate = sLoggerDelegate;
    if (delegate != null) {
      delegate.flush();
    }
  }

  public static void release() {
    if (sLoggerDelegate != null) {
      sLoggerDelegate.release();
    }
    // Cleared so that later calls fall back to logcat.
    sLoggerDelegate = null;
  }

  /**
   * Returns "" for null, or when any throwable in the cause chain is an UnknownHostException.
   */
  public static String getStackTraceString(Throwable tr) {
    if (tr == null) {
      return "";
    }
    for (Throwable throwable = tr; throwable != null;) {
      if (throwable instanceof UnknownHostException)
        return "";
      throwable = throwable.getCause();
    }
    final StringWriter sw = new StringWriter();
    final PrintWriter pw = new PrintWriter(sw);
    tr.printStackTrace(pw);
    pw.flush();
    return sw.toString();
  }

  /**
   * Keeps the MAX_LOG_DAYS newest date-named files and deletes the rest. Hidden files and names
   * containing "logCache" are never deleted. Returns the visible files still present, or null when
   * the path is null or the dir is empty or unreadable.
   */
  public static synchronized File[] lightenLogDir(String deleteLogPath) {
    exception = false;
    if (deleteLogPath != null) {
      File file1 = new File(deleteLogPath);
      File[] files = file1.listFiles();
      if (files != null && files.length != 0) {
        TreeMap<String, File> logFileTMap =
            new TreeMap<String, File>(new FileComparator());
        for (File item : files) {
          if (item.isHidden()) {
            continue;
          }
          String fileName = item.getName();
          if (fileName.contains("logCache")) {
            continue;
          }
          // Names that parse to the same date, or fail to parse, compare equal. The TreeMap then
          // keeps only one File per key.
          logFileTMap.put(fileName, item);
        }
        // Newest first. With 5 files and MAX_LOG_DAYS 3, the 4th and 5th are deleted.
        NavigableMap<String, File> logMap = logFileTMap.descendingMap();
        if (logMap == null) {
          return files;
        }

        // If any name failed to parse, nothing is deleted and the raw listing is returned.
        if (exception) {
          return files;
        }

        int k = 0;
        Set<String> fileNameSet = logMap.keySet();
        for (String key : fileNameSet) {
          k++;
          if (k > MAX_LOG_DAYS) {
            File deleteItem = logMap.get(key);
            if (deleteItem.exists()) {
              deleteItem.delete();
            }
          }
        }
        List<File> fileList = new ArrayList<>();
        int length = files.length;
        for (int i = 0; i < length; i++) {
          File f = files[i];
          // Files deleted above now fail exists() and are dropped along with hidden ones.
          if (!f.exists() || f.isHidden()) {
            continue;
          }
          //过滤掉隐藏文件
          fileList.add(f);
        }
        files = fileList.toArray(new File[fileList.size()]);
        return files;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * 设置保留日志天数，默认是3天
   */
  public static void setLogDays(int logDaysCount) {
    if (logDaysCount > 0) {
      MAX_LOG_DAYS = logDaysCount;
    }
  }


  public static void setDebug(boolean debug) {
    isDebug = debug;
  }

  /**
   * Flushes, prunes each existing dir, and zips them into wm_log.zip beside the log root,
   * replacing any earlier archive. Returns null when no dirs are given. Locking WMLog.class keeps
   * two calls from writing the same zip path at once.
   */
  public static File compressLogFiles(String... logDirs) {
    if (logDirs == null || logDirs.length == 0) {
      return null;
    }
    synchronized (WMLog.class) {
      flush();
      String zipFilePath = logParentDirPath + "/" + logRootDirName + ".zip";
      File destZipFile = new File(zipFilePath);
      if (destZipFile.exists()) {
        destZipFile.delete();
      }
      List<String> validLogDir = new ArrayList<>();
      for (String logDir : logDirs) {
        if (!TextUtils.isEmpty(logDir) && new File(logDir).exists()) {
          validLogDir.add(logDir);
          lightenLogDir(logDir);
        }
      }
      String[] files = validLogDir.toArray(new String[validLogDir.size()]);
      new ZipCompressor(zipFilePath).compress(files);
      destZipFile = new File(zipFilePath);
      return destZipFile;
    }
  }

  /**
   * Zips the module dir's remaining visible files into log.zip. Returns null if the root dir is
   * missing or zipping fails.
   */
  @Deprecated public static File compressLogFiles() {


    synchronized (WMLog.class) {
      flush();
      String deletePath = moduleLogDirPath;
      File[] files = lightenLogDir(deletePath);
      if (!new File(logRootDirPath).exists()) {
        return null;
      }
      File destZipFile = new File(logParentDirPath, "log.zip");
      if (destZipFile.exists()) {
        destZipFile.delete();
      }
      if (ZipCompressor.zipFiles(files, destZipFile)) {
        return destZipFile;
      }
      return null;
    }
  }

  public static class FileComparator implements Comparator {

    @Override public int compare(Object lhs, Object rhs) {
      return compareDates((String) lhs, (String) rhs);
    }

    public int compareDates(String date1, String date2) {
      // Created per call because SimpleDateFormat is not thread-safe. parse reads only the leading
      // date, so a trailing ".txt" is accepted.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
      try {
        Date d1 = sdf.parse(date1);
        Date d2 = sdf.parse(date2);
        if (d1.after(d2)) {
          return 1;
        }
        if (d2.after(d1)) {
          return -1;
        }
      } catch (Exception e) {
        e.printStackTrace();
        // Returning 0 after a failure makes the two names equal. The flag tells lightenLogDir to
        // skip deletion.
        exception = true;
      }
      return 0;
    }
  }
}
