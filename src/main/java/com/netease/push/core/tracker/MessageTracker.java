/*
 * Queues tracking events onto a background HandlerThread whose SessionHandler stores and uploads
 * them. The singleton only exists once getInstance or ensureInstance has run with a non-null
 * context. Until then trackEvent finds no instance and drops valid events, logging only that the
 * tracker is not enabled. trackEvent and requestUpload do nothing while all-pass-through mode is
 * on.
 */
package com.netease.push.core.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.netease.push.core.PushConfig;
import com.netease.push.core.log.UnityLog;

public class MessageTracker {
    public static final String TAG = MessageTracker.class.getSimpleName();
    private HandlerThread handlerThread;
    private Handler handler;
    private static MessageTracker instance;


    /**
     * ensureInstance only calls this with a non-null context, so the thread and handler are set on
     * any instance it creates.
     */
    private MessageTracker(Context context) {
        if (context != null) {
            /**
             * 创建HandlerThread，在其Looper的线程中处理消息队列
             */
            handlerThread = startHandlerThread(SessionHandler.class.getSimpleName());

            /**
             * 创建SessionHandler用于处理消息队列
             */
            handler = new SessionHandler(context, handlerThread.getLooper());
            // Message 0 is queued first, so SessionHandler opens the DAO on its own thread before
            // handling any event posted later.
            handler.sendMessage(handler.obtainMessage(0));
        }

    }

    /**
     * 创建HandlerThread对象
     */
    public static HandlerThread startHandlerThread(String s) {
        /**
         * 以后台线程优先级创建并启动HandlerThread
         */
        HandlerThread thread = new HandlerThread(s, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }

    public static MessageTracker getInstance(Context context) {
        return ensureInstance(context);
    }

    /**
     * Synchronized so concurrent first calls create one tracker. With a null context the current
     * instance, possibly null, is returned unchanged.
     */
    public static synchronized MessageTracker ensureInstance(Context context) {
        /**
         * 判断是否创建过MessageTracker对象
         */
        if (instance == null && context != null) {
            instance = new MessageTracker(context);
        }
        return instance;
    }

    public static synchronized MessageTracker getExistingInstance() {
        if (instance == null) {
            UnityLog.logInfo(MessageTracker.class.getSimpleName(), "MessageTracker is not enabled, please call enableTracker first");
        }
        return instance;
    }

    public void requestUpload() {
        if (!PushConfig.isAllPassThroughModeEnabled()) {
            /**
             * 发送what为1的消息，将uploading的标志位设置true，同时将数据库的信息添加到子线程
             */
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void queueEvent(MessageEvent event) {
        if (event == null) {
            UnityLog.logError(TAG, "trackEventInternal event: " + event);
        } else {
            // Message 2 carries the event as obj; SessionHandler stores it and then tries to start
            // an upload.
            handler.sendMessage(handler.obtainMessage(2, event));
        }
    }

    public static void trackEvent(MessageEvent event) {
        if (!PushConfig.isAllPassThroughModeEnabled()) {
            // MessageDAO.isValid already rejects null, so both failures share the same log line.
            if (event == null || !MessageDAO.isValid(event)) {
                UnityLog.logError(TAG, "trackEvent null");
                return;
            }
            MessageTracker tracker = MessageTracker.getExistingInstance();
            if (tracker != null) {
                tracker.queueEvent(event);
            }
        }
    }

}
