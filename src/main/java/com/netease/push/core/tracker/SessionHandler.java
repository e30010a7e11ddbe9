/*
 * Runs on the tracker thread and serializes all database work, handing batches to an UploadHandler
 * on a second thread it creates. Message codes: 0 opens the DAO, 1 starts an upload, 2 saves an
 * event and starts an upload, 3 deletes an uploaded batch, and 4 marks a failed upload. The
 * uploading flag keeps one batch in flight. It is set when a batch is handed off and cleared only
 * by reply 3 or 4.
 */
package com.netease.push.core.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.push.core.log.UnityLog;

import java.util.List;

public class SessionHandler extends Handler {
    public static final String TAG = SessionHandler.class.getSimpleName();
    private HandlerThread uploadThread;
    private Handler uploadHandler;
    /**
     * Guards startUpload so a second snapshot of the table is not sent while the first is still in
     * flight.
     */
    private boolean uploading;
    private Context context;

    public SessionHandler(Context context, Looper looper) {
        // handleMessage runs on the thread owning this looper, the tracker's HandlerThread.
        super(looper);
        this.context = context;
        uploading = false;

        /**
         * 创建HandlerThread，在其Looper的线程中处理消息队列
         */
        uploadThread = MessageTracker.startHandlerThread(UploadHandler.class.getSimpleName());

        /**
         * 创建UploadHandler用于处理消息
         */
        uploadHandler = new UploadHandler(this, uploadThread.getLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Every Throwable is logged and swallowed, so one bad message does not end the looper
        // thread and later messages are still handled.
        try {
            switch (msg.what) {
                case 0:
                    /**
                     * SessionHandler 初始化
                     */
                    initialize();
                    break;
                case 1:
                    /**
                     * 启动将数据库的信息提交到子线程
                     */
                    startUpload();
                    break;
                case 2:
                    /**
                     * 将 Msg 添加到数据库，并启动提交到子线程
                     */
                    MessageEvent event = (MessageEvent) msg.obj;
                    saveEvent(event);
                    // If an upload is already running, the saved event stays in the table. It is
                    // only sent when a later message 1 or 2 calls startUpload again.
                    startUpload();
                    break;
                case 3:
                    /**
                     * 删除数据库中已经上传的事件
                     */
                    List<MessageEvent> list = (List<MessageEvent>) msg.obj;
                    // The list is the one UploadHandler sent, so only uploaded events are
                    // targeted. Because deletion matches unityPushId, a row with the same id saved
                    // during the upload is removed too.
                    MessageDAO.getInstance(context).deleteEvents(list);
                    UnityLog.logInfo(SessionHandler.TAG, "Uploaded data is deleted from db");
                    setUploading(false);
                    break;
                case 4:
                    /**
                     * 上传失败
                     */
                    setUploading(false);
                    break;
                default:
                    UnityLog.logInfo(SessionHandler.TAG, "Can't handle this message");
                    break;
            }
        } catch (Throwable e) {
            UnityLog.logInfo(SessionHandler.TAG, "handleMessage: " + e);
        }
    }

    void initialize() {
        UnityLog.logInfo(SessionHandler.TAG, "Initializing ...");
        MessageDAO.getInstance(context);
    }

    void saveEvent(MessageEvent event) {
        MessageDAO.getInstance(context).insertEvent(event);
        UnityLog.logInfo(SessionHandler.TAG, "Event is saved to db:\n" + event);
    }

    /**
     * Skips when a batch is in flight or the count is 0, which also happens when the count query
     * fails. Otherwise it sends the whole table, in insertion order, as one batch.
     */
    synchronized void startUpload() {
        UnityLog.logInfo(SessionHandler.TAG, "Begin to upload");
        if (isUploading()) {
            UnityLog.logInfo(SessionHandler.TAG, "Uploading is already in progress, abort");
            return;
        }

        MessageDAO dbThread = MessageDAO.getInstance(context);
        long count = dbThread.getEventCount();
        if (count <= 0) {
            UnityLog.logInfo(SessionHandler.TAG, "No marked for uploading events exists, abort");
            return;
        }

        /**
         * 将数据库的数据信息，暂时保存在HandlerMessage中，然后使用sendMessage方法将其发送到线程去处理
         */
        List<MessageEvent> events = dbThread.queryEvents();
        // sendMessage returns false when the upload looper can no longer accept messages; the flag
        // is raised only when the batch was actually queued.
        if (uploadHandler.sendMessage(uploadHandler.obtainMessage(0, events))) {
            setUploading(true);
            UnityLog.logInfo(SessionHandler.TAG, "Finish preparing, launch real uploading ...");
        } else {
            UnityLog.logInfo(SessionHandler.TAG, "Failed to launch real uploading, abort");
            setUploading(false);
        }
    }

    boolean isUploading() {
        return uploading;
    }

    void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
}
