package com.netease.pris.offline;

import android.content.Context;

import com.netease.Log.AppLog;
import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * One offline download run: the offline subscriptions are brought up to date one after another
 * (PRISService.startSubscribeDownload, the background download engine), under the account the
 * service read. The listener hears status 1 with the progress after each step, then once the end:
 * 7 finished, 3 no network, 5 no storage, 6 no space left, 0 stopped by an error. A cancelled run
 * reports nothing (the service sends its own status).
 */
public class OfflineDownloadTask implements Runnable, TransactionListener, ProcessListener {
    private final LinkedList<Subscribe> subscribes;
    private final ProcessResult result = new ProcessResult();
    private OfflineListener listener;
    private volatile boolean cancelled;
    private volatile boolean finished;

    private CountDownLatch pending;
    private int pendingId = -1;
    private boolean pendingOk;
    private long pendingBytes;

    private OfflineDownloadTask(LinkedList<Subscribe> subscribes) {
        this.subscribes = subscribes;
    }

    /**
     * user and password are the account the service read; the download runs under PRISService's
     * current account, which is that one, for manual and automatic runs alike.
     */
    public static OfflineDownloadTask create(LinkedList<Subscribe> offlineSubs, boolean isAuto, String user,
            String password) {
        return new OfflineDownloadTask(offlineSubs);
    }

    public void setListener(OfflineListener listener) {
        this.listener = listener;
    }

    public synchronized void cancel() {
        cancelled = true;
        if (pending != null) {
            PRISService.getInstance().cancelTransactionsByType(pendingId);
            pending.countDown();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        int status = checkEnvironment();
        result.total = subscribes.size();
        result.state = result.total;
        result.errorCode = 0;
        try {
            for (int i = 0; status == 7 && i < subscribes.size() && !cancelled; i++) {
                Subscribe s = subscribes.get(i);
                result.title = s.getTitle();
                result.message = s.getTitle();
                report(1);
                if (download(s)) {
                    result.successCount++;
                } else {
                    result.errorCode++;
                }
                result.progress = i + 1;
                result.committed = i + 1;
                status = checkEnvironment();
            }
        } catch (InterruptedException e) {
            AppLog.error("OfflineDownloadTask", "interrupted");
            status = 0;
        } finally {
            PRISService.getInstance().releaseDownloadEngine();
            finished = true;
        }
        if (!cancelled) {
            report(status);
        }
    }

    private int checkEnvironment() {
        Context context = ContextUtil.getContext();
        if (!PhoneUtil.isNetConnected(context)) {
            return 3;
        }
        if (!PhoneUtil.isExternalStorageMounted()) {
            return 5;
        }
        if (!CacheManagerEx.hasFreeSpace(0)) {
            return 6;
        }
        return 7;
    }

    /** Starts one subscription's update and waits for its end; true when it succeeded. */
    private boolean download(Subscribe s) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        List<ProcessListener> progress = new LinkedList<ProcessListener>();
        progress.add(this);
        synchronized (this) {
            if (cancelled) {
                return false;
            }
            pending = latch;
            pendingOk = false;
            pendingBytes = 0;
            pendingId = PRISService.getInstance().startSubscribeDownload(this, progress, s);
            if (pendingId == -1) {
                return false;
            }
        }
        latch.await();
        synchronized (this) {
            pending = null;
            result.bytesDone += pendingBytes;
            return pendingOk && !cancelled;
        }
    }

    private void report(int status) {
        OfflineNotification.getInstance().show(status, result);
        if (listener != null) {
            listener.onStatusChanged(status, result);
        }
    }

    private synchronized void end(int id, boolean ok) {
        if (id == pendingId && pending != null) {
            pendingOk = ok;
            pending.countDown();
        }
    }

    @Override
    public void onTransactionSuccess(int code, int type, int id, Object data) {
        end(id, true);
    }

    @Override
    public void onTransactionError(int code, int type, int id, Object error) {
        end(id, false);
    }

    /** The download's progress text: "bookId|percent|downloadedBytes|..." (type 1). */
    @Override
    public synchronized int onProcess(int type, Object data) {
        if (type == 1 && data instanceof String) {
            String[] parts = ((String) data).split("\\|");
            if (parts.length > 2) {
                try {
                    pendingBytes = Math.max(pendingBytes, Long.parseLong(parts[2]));
                } catch (NumberFormatException e) {
                    // a malformed progress text leaves the count as it was
                }
            }
        }
        return 0;
    }
}
