/*
 * Hands chapter ids to a listener one at a time from a background thread, with at most four
 * chapters outstanding. enqueue adds an id to a priority queue, and the worker takes the smallest
 * id in String order. The worker then puts it in a four-slot waiting queue, blocking while that
 * queue is full, and calls the listener. Callers must report each finished chapter through
 * onTaskCompleted to free a slot. shutdown sets the stop flag, interrupts the worker and wakes it
 * with an empty id.
 */
package com.netease.pris.newbook;

import android.util.Log;

import com.netease.Log.NTLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

public class PageCountManager {
    private ProcessThread processThread;
    private PriorityBlockingQueue<String> pendingQueue;
    private LinkedBlockingQueue<String> waitingQueue;
    /**
     * Once true, the worker loop ends and any ids still queued are never handed to the listener.
     */
    private boolean stopped = false;
    private OnComputeTaskListener listener;
    private String name;

    public PageCountManager(String name) {
        this.name = name;
        pendingQueue = new PriorityBlockingQueue<String>();
        // Capacity 4 caps the chapters given to the listener but not yet reported through
        // onTaskCompleted.
        waitingQueue = new LinkedBlockingQueue<String>(4);
        this.startThread();
    }

    private void startThread() {
        processThread = new ProcessThread();
        processThread.start();
    }

    private boolean stopThread() {
        try {
            stopped = true;
            Log.d("PageCountManager", "PendingCount = " + pendingQueue.size());
            Log.d("PageCountManager", "WaitingCount = " + waitingQueue.size());
            processThread.interrupt();
            // The empty string wakes a worker blocked in take; the worker then sees stopped and
            // exits without passing it on.
            pendingQueue.put("");
            waitingQueue.clear();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public void shutdown() {
        this.stopThread();
    }

    public void setListener(OnComputeTaskListener listener) {
        this.listener = listener;
    }

    /**
     * 加入计算队列
     */
    public void enqueue(String chapterId) {
        // Skips an id already pending. An id that is currently in the waiting queue can still be
        // enqueued again.
        if (!pendingQueue.contains(chapterId)) {
            this.pendingQueue.put(chapterId);
        }
    }

    /**
     * 计算完毕，从等待队列中移除
     */
    public void onTaskCompleted(String chapterId) {
        if (waitingQueue != null) {
            // Removal matches by equals; an id that is not waiting only logs a warning.
            if (!waitingQueue.remove(chapterId)) {
                NTLog.warn("PageCountManager",
                        "remove chapterId fail in notifyComputeTaskCompleted");
            }
        }
    }

    private void notifyListener(String chapterId) {
        if (listener != null) {
            listener.onComputeCompleted(chapterId);
        }
    }

    private class ProcessThread extends Thread {

        public ProcessThread() {

        }

        @Override
        public void run() {
            int pendingCount = 0;
            int waitingCount = 0;
            while (!stopped) {
                try {
                    final String chapterId = pendingQueue.take();
                    if (stopped)
                        break;
                    // Blocks while four chapters are outstanding, until onTaskCompleted frees a
                    // slot.
                    waitingQueue.put(chapterId);
                    if (stopped)
                        break;
                    // The listener runs on this worker thread, so a slow listener delays the next
                    // take.
                    notifyListener(chapterId);
                } catch (InterruptedException e) {
                    stopped = true;         // 停止信号
                    Log.d("PageCountManager", "interrupted");
                    // Interruption ends the loop through stopped; the interrupt status is restored
                    // for the cleanup below.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
            
            // Leftover ids are counted for the log line and discarded.
            if (waitingQueue != null) {
            	waitingCount = waitingQueue.size();
            	waitingQueue.clear();
            }
            if (pendingQueue != null) {
            	pendingCount = pendingQueue.size();
            	pendingQueue.clear();
            }
            NTLog.e("PageCountManager", "页码管理单元正常销毁: [ " + waitingCount + " : " + pendingCount + " ]");
        }
    }

    public interface OnComputeTaskListener {
        void onComputeCompleted(String chapterId);
    }
}
