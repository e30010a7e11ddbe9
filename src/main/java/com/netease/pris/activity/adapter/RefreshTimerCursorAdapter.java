/*
 * Throttles cursor-driven refreshes to roughly one per second. A content change works out how much
 * of the one-second window since the last refresh remains and asks the timer to schedule a
 * refresh. While one is pending, further changes are ignored. When the delay passes, the timer
 * thread calls doRefresh, which posts a message to the handler. The handler then calls
 * forceRefresh on its own thread, running the base class's content-change handling and the
 * onRefresh hook. doRefresh also stamps the refresh time and clears the pending task so the next
 * change can schedule again.
 */
package com.netease.pris.activity.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.CursorAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * CursorAdapter with content observer that refreshes in a limited rate.
 * 
 */
public abstract class RefreshTimerCursorAdapter extends CursorAdapter {

    public static final String TAG = RefreshTimerCursorAdapter.class.getSimpleName();

    /**
     * Built in the constructor with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that creates the adapter.
     */
    private RefreshTimerHandler handler;
    private RefreshTimer timer;

    private boolean refreshOnChange;

    /**
     * Elapsed-realtime timestamp of the last refresh. It is 0 until the first refresh, so the
     * first change normally refreshes at once.
     */
    private long lastRefreshTime = 0;

    protected boolean refreshPending = false;

    /**
     * Creates the adapter with a limited refresh rate.
     * 
     * @param context context
     * @param c cursor
     * @param refreshOnChange true if refresh on change, else false
     */
    public RefreshTimerCursorAdapter(final Context context, final Cursor c, final boolean refreshOnChange) {
        super(context, c, refreshOnChange);
        this.initTimers(context);
        this.refreshOnChange = refreshOnChange;
    }

    private void initTimers(final Context context) {
        handler = new RefreshTimerHandler(this);
        timer = new RefreshTimer(this);
    }

    @Override
    protected void onContentChanged() {
        if (refreshOnChange) {
            Cursor cursor = getCursor();
            if (cursor != null && !cursor.isClosed()) {
                long now = SystemClock.elapsedRealtime();
                // For example, a refresh 300 ms ago gives a delay of 700, so the next refresh runs
                // 700 ms later. A refresh 1500 ms ago gives -500, which refreshes immediately.
                long delay = 1000 - (now - lastRefreshTime);
                timer.scheduleRefresh(delay);
            }
        }
    }

    /**
     * Forces refresh. Called when must refresh (not permitted to delay).
     */
    public void forceRefresh() {
        // Calls the base class handling directly, skipping the throttling override above.
        super.onContentChanged();
        onRefresh();
    }

    /**
     * Stops change-driven refreshes: the timer's thread ends and a queued refresh is dropped.
     */
    public void release() {
        // The flag is cleared first so that content changes arriving during teardown schedule
        // nothing new.
        refreshOnChange = false;
        timer.cancelTask();
        timer.cancel();
        handler.removeMessages(MessageWhat.REFRESH);
    }

    /**
     * Posts from handler to UI thread. Don't call directly.
     */
    private synchronized void doRefresh() {
        if (handler != null) {
            handler.requestRefresh();
        }
        // Stamped after the message is posted, so the next content change measures its window from
        // here.
        lastRefreshTime = SystemClock.elapsedRealtime();
        if (timer != null) {
            timer.cancelTask();
        }
    }
    
    /**
     * Called after each refresh; subclasses may override.
     */
    protected void onRefresh() {
    };

    public static class RefreshTimer extends Timer {

        private RefreshTimerCursorAdapter adapter;

        private TimerTask task = null;

        public RefreshTimer(final RefreshTimerCursorAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        /**
         * Only detaches the adapter from a scheduled task, so the task does nothing when it fires;
         * the TimerTask itself stays scheduled. Resetting task lets scheduleRefresh accept a new
         * request.
         */
        protected void cancelTask() {
            if (task != null && task instanceof RefreshTimerTask) {
                ((RefreshTimerTask) task).clearAdapter();
            }
            task = null;
        }

        protected synchronized void scheduleRefresh(long delay) {
            // A pending task absorbs every further request until it is cleared. A negative delay
            // means the window has already passed, so the refresh message is posted at once from
            // the caller's thread.
            if (task == null) {
                if (delay < 0) {
                    if (null != adapter) {
                        adapter.doRefresh();
                    }
                } else {
                    task = new RefreshTimerTask(adapter);
                    schedule(task, delay);
                }
            }
        }
    }

    public static class RefreshTimerTask extends TimerTask {

        private RefreshTimerCursorAdapter adapter;

        public RefreshTimerTask(final RefreshTimerCursorAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        public void clearAdapter() {
            adapter = null;
        }

        @Override
        public void run() {
            // The adapter is null once cancelTask has detached this task.
            if (adapter != null) {
                adapter.doRefresh();
            }
        }
    }

    public static class RefreshTimerHandler extends Handler {

        private RefreshTimerCursorAdapter adapter;

        public RefreshTimerHandler(final RefreshTimerCursorAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MessageWhat.REFRESH:
                    if (adapter != null) {
                        adapter.forceRefresh();
                    }
                    break;
                default:
                    break;
            }
        }

        public void requestRefresh() {
            this.sendEmptyMessage(MessageWhat.REFRESH);
        }

    }

    private interface MessageWhat {
        int REFRESH = 1;
    }

}
