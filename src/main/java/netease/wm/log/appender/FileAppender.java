package netease.wm.log.appender;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import netease.wm.log.formatter.DateFileFormatter;
import netease.wm.log.formatter.Formatter;
import netease.wm.log.interceptor.Interceptor;

/**
 * Writes formatted records to the log file in plain Java. Records gather in memory up to the
 * memory buffer size, then go to the cache file, so they outlive a crash; once the cache file
 * holds the buffer size, or on flush, its content is appended to the log file and the cache is
 * emptied. A cache left by an earlier run is moved into the log file first.
 */
public class FileAppender extends AbsAppender {

    private final File logFile;
    private final File cacheFile;
    private final Formatter formatter;
    private final int bufferSize;
    private final int memBufferSize;
    private final StringBuilder memBuffer = new StringBuilder();

    private FileAppender(Builder builder) {
        logFile = new File(builder.logFilePath);
        cacheFile = new File(builder.cachePath);
        formatter = builder.formatter;
        bufferSize = builder.bufferSize;
        memBufferSize = builder.memBufferSize;
        moveCacheToLog();
    }

    @Override
    protected synchronized void write(int level, String tag, String msg) {
        memBuffer.append(formatter.format(level, tag, msg));
        if (memBuffer.length() >= memBufferSize) {
            writeMemToCache();
            if (cacheFile.length() >= bufferSize) {
                moveCacheToLog();
            }
        }
    }

    @Override
    public synchronized void flush() {
        writeMemToCache();
        moveCacheToLog();
    }

    @Override
    public void close() {
        flush();
    }

    private void writeMemToCache() {
        if (memBuffer.length() == 0) {
            return;
        }
        try {
            append(cacheFile, memBuffer.toString().getBytes("UTF-8"));
            memBuffer.setLength(0);
        } catch (IOException e) {
            Log.e("FileAppender", "write cache: " + e);
        }
    }

    private void moveCacheToLog() {
        if (!cacheFile.exists() || cacheFile.length() == 0) {
            return;
        }
        try {
            InputStream in = new FileInputStream(cacheFile);
            byte[] data = new byte[(int) cacheFile.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            in.close();
            append(logFile, data);
            new FileOutputStream(cacheFile).close();
        } catch (IOException e) {
            Log.e("FileAppender", "write log: " + e);
        }
    }

    private static void append(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static class Builder {
        private final Context context;
        private String logFilePath;
        private String cachePath;
        private int level = Log.VERBOSE;
        private Interceptor interceptor;
        private Formatter formatter = new DateFileFormatter();
        private int bufferSize = 1024 * 400;
        private int memBufferSize = 1024 * 8;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLogFilePath(String logFilePath) {
            this.logFilePath = logFilePath;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setLevel(int level) {
            this.level = level;
            return this;
        }

        public Builder setInterceptor(Interceptor interceptor) {
            this.interceptor = interceptor;
            return this;
        }

        public Builder setFormatter(Formatter formatter) {
            this.formatter = formatter;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        public Builder setMemBufferSize(int memBufferSize) {
            this.memBufferSize = memBufferSize;
            return this;
        }

        public FileAppender build() {
            if (cachePath == null) {
                cachePath = new File(context.getFilesDir(), ".logCache.txt").getAbsolutePath();
            }
            FileAppender appender = new FileAppender(this);
            appender.setLevel(level);
            appender.addInterceptor(interceptor);
            return appender;
        }
    }
}
