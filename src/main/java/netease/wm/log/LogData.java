/*
 * Log records are recycled through a static singly linked free list guarded by sPoolLock, so
 * obtain reuses a released instance before allocating a new one.
 */
package netease.wm.log;

public class LogData {

    public int level;
    public String tag;
    public String message;

    private static LogData sPool;
    private static final Object sPoolLock = new Object();
    private static int sPoolSize = 0;
    private LogData next;


    public static LogData obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                LogData data = sPool;
                sPool = data.next;
                data.next = null;
                sPoolSize--;
                return data;
            }
        }
        return new LogData();
    }

    public static LogData obtain(int level, String tag, String msg) {
        LogData data = obtain();
        data.level = level;
        data.tag = tag;
        data.message = msg;
        return data;
    }

    public void recycle() {
        level = 0;
        tag = null;
        message = null;
        synchronized (sPoolLock) {
            // The pool keeps at most 50 records, and extra ones are left for the garbage
            // collector; fields are cleared beforehand so pooled records hold no strings.
            if (sPoolSize < 50) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
