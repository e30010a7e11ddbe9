/*
 * Base for appenders: log wraps each call in a LogData from obtain, passes it to every registered
 * interceptor, and writes it only if none rejects it. The constructor registers a level filter
 * first, so setLevel works before any other interceptor is added. Accepted text goes through
 * writeChunked, which splits it into pieces no longer than maxLength before calling the subclass's
 * write; the LogData is recycled after that step.
 */
package netease.wm.log.appender;

import java.util.ArrayList;
import java.util.List;

import netease.wm.log.LogData;
import netease.wm.log.interceptor.Interceptor;
import netease.wm.log.interceptor.LevelInterceptor;

public abstract class AbsAppender implements Appender {
    /**
     * Upper bound on characters per write call; applies to both the single-write path and each
     * chunk.
     */
    public int maxLength = 4063;
    private List<Interceptor> interceptors = new ArrayList<>();
    private LevelInterceptor levelInterceptor;

    public AbsAppender() {
        levelInterceptor = new LevelInterceptor();
        addInterceptor(levelInterceptor);
    }

    public void setLevel(int level) {
        levelInterceptor.setLevel(level);
    }

    public void addInterceptors(List<Interceptor> interceptors) {
        if (interceptors == null || interceptors.isEmpty()) return;

        this.interceptors.addAll(interceptors);
    }

    public void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) interceptors.add(interceptor);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void log(int level, String tag, String msg) {
        LogData logData = LogData.obtain(level, tag, msg);

        // every interceptor is consulted; any rejection drops the message
        boolean isInterrupt = false;
        for (Interceptor interceptor : interceptors) {
            // A false return from intercept means reject; the OR keeps isInterrupt true once any
            // interceptor has said no.
            isInterrupt |= !interceptor.intercept(logData);
        }

        // Level, tag and message are read back from logData, so any change an interceptor made to
        // them is what gets written.
        if (!isInterrupt) writeChunked(logData.level, logData.tag, logData.message);

        logData.recycle();
    }

    private void writeChunked(int level, String tag, String msg) {
        // Assumes maxLength is positive, since each pass of the loop below advances start by
        // maxLength.
        if (msg.length() <= maxLength) {
            write(level, tag, msg);
            return;
        }

        final int length = msg.length();
        int start = 0;
        int end = start + maxLength;
        while (start < length) {
            String chunk = msg.substring(start, end);

            write(level, tag, chunk);

            start = end;
            // Example: maxLength 4063 and a 10000-character message give chunks [0,4063),
            // [4063,8126) and [8126,10000), with the min clamping the last end to the length.
            end = Math.min(end + maxLength, length);
        }
    }

    protected abstract void write(int level, String tag, String msg);

    @Override
    public void flush() {
        // nothing
    }

    @Override
    public void close() {
        // nothing
    }
}
