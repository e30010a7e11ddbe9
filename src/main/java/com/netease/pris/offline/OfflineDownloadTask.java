package com.netease.pris.offline;

import android.content.Context;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.task.TransactionListener;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the offline subscriptions one after another through the background download engine
 * (PRISService.startSubscribeDownload) and reports to the listener: 1 with the progress, then once
 * 7 (done), 0 (nothing could be downloaded), 3 (no network) or 6 (no space). A cancelled run ends
 * without a report (the service sends 8 itself). Each result's errorCode counts the failed ones.
 */
public class OfflineDownloadTask implements Runnable, ProcessListener, TransactionListener {
    private static final long MIN_FREE_BYTES = 10 << 20;

    private final LinkedList<Subscribe> subscribes;
    private final List<ProcessListener> processListeners = new LinkedList<ProcessListener>();
    private final ProcessResult result = new ProcessResult();
    private OfflineListener listener;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile boolean currentFailed;
    private volatile int transactionId = -1;
    private CountDownLatch current;
    private int lastPercent;
    private long lastBytes;

    private OfflineDownloadTask(LinkedList<Subscribe> subscribes) {
        this.subscribes = subscribes;
        processListeners.add(this);
    }

    /**
     * The transactions take the signed-in account from PRISService, so user and password are not
     * kept; an auto run downloads the same way as a manual one.
     */
    public static OfflineDownloadTask create(LinkedList<Subscribe> offlineSubs, boolean isAuto,
            String user, String password) {
        return new OfflineDownloadTask(offlineSubs);
    }

    public void setListener(OfflineListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        if (transactionId != -1) {
            PRISService.getInstance().cancelTransactionsByType(transactionId);
        }
        CountDownLatch latch = current;
        if (latch != null) {
            latch.countDown();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        Context context = ContextUtil.getContext();
        int status = 7;
        result.setState(subscribes.size());
        result.setErrorCode(0);
        for (Subscribe sub : subscribes) {
            if (cancelled) {
                break;
            }
            if (!PhoneUtil.isNetConnected(context)) {
                status = 3;
                break;
            }
            if (PhoneUtil.getAvailableBytes(CacheManagerEx.getActiveRoot()) < MIN_FREE_BYTES) {
                status = 6;
                break;
            }
            result.setTitle(sub.getTitle());
            result.setMessage(sub.getTitle());
            result.setTotal(100);
            lastPercent = 0;
            lastBytes = 0;
            report(1);
            currentFailed = false;
            current = new CountDownLatch(1);
            transactionId = PRISService.getInstance().startSubscribeDownload(this, processListeners, sub);
            try {
                // a transaction that ends without calling back leaves the engine: stop waiting then
                while (!current.await(1, TimeUnit.SECONDS) && !cancelled
                        && PRISService.getInstance().hasTransaction(transactionId)) {
                }
            } catch (InterruptedException e) {
                cancelled = true;
            }
            transactionId = -1;
            if (currentFailed) {
                result.setErrorCode(result.getErrorCode() + 1);
            } else if (!cancelled) {
                result.addSuccess(1);
            }
            result.commit(1);
        }
        PRISService.getInstance().releaseDownloadEngine();
        finished = true;
        if (!cancelled) {
            if (status == 7 && result.getSuccessCount() == 0 && result.getErrorCode() > 0) {
                status = 0;
            }
            report(status);
        }
    }

    private void report(int status) {
        OfflineNotification.getInstance().show(status, result);
        if (listener != null) {
            listener.onStatusChanged(status, result);
        }
    }

    /**
     * The transaction's progress: "bookId|percent|downloadedBytes|...".
     */
    @Override
    public int onProcess(int type, Object data) {
        String[] parts = String.valueOf(data).split("\\|");
        if (cancelled || parts.length < 3) {
            return 0;
        }
        try {
            int percent = Integer.parseInt(parts[1]);
            long bytes = Long.parseLong(parts[2]);
            result.addProgress(percent - lastPercent);
            lastPercent = percent;
            if (bytes > lastBytes) {
                result.addBytes(bytes - lastBytes);
                lastBytes = bytes;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        report(1);
        return 0;
    }

    @Override
    public void onTransactionSuccess(int code, int type, int id, Object data) {
        current.countDown();
    }

    @Override
    public void onTransactionError(int code, int type, int id, Object error) {
        currentFailed = true;
        current.countDown();
    }
}
