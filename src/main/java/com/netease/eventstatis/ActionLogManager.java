package com.netease.eventstatis;

import android.content.Context;

import com.netease.eventstatis.database.ActionLog;
import com.netease.eventstatis.database.ActionLogTable;
import com.netease.eventstatis.util.StatisUtil;
import com.netease.mobidroid.DATracker;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the action logs of tracked points in the ActionLog table and, while uploading is on, hands
 * each full batch to its upload target: UPLOAD_TARGET_DA gives them to DATracker as events and
 * then deletes them. For UPLOAD_TARGET_AS no server is known here, so its logs stay in the table.
 */
public enum ActionLogManager {
    INSTANCE;

    private static final int BATCH = 20;

    private Context context;
    private JSONObject info;
    private int uploadTarget = EventStatisManager.UPLOAD_TARGET_DA;
    private boolean uploading = true;
    private ExecutorService executor;

    public synchronized void init(Context context, boolean debug, String appId, String appSecret, JSONObject info) {
        this.context = context.getApplicationContext();
        this.info = info;
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        if (debug) {
            StatisUtil.log("ActionLog init, appId = " + appId + ", info = " + info);
        }
    }

    /**
     * @param uploadTarget EventStatisManager.UPLOAD_TARGET_DA or UPLOAD_TARGET_AS
     * @param action       1 uploads full batches as they fill, 0 only keeps the logs
     */
    public synchronized void changedUploadBehavior(int uploadTarget, int action) {
        this.uploadTarget = uploadTarget;
        this.uploading = action == 1;
    }

    public synchronized void addActionLog(final ActionLog actionLog) {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ActionLogTable.insertActionLog(context, actionLog);
                if (uploading && ActionLogTable.getActionLogList(context, BATCH).size() >= BATCH) {
                    upload();
                }
            }
        });
    }

    /**
     * Uploads what is left and stops taking logs.
     */
    public synchronized void quit() {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (uploading) {
                    upload();
                }
            }
        });
        executor.shutdown();
        executor = null;
    }

    private void upload() {
        DATracker tracker = DATracker.getInstance();
        if (uploadTarget != EventStatisManager.UPLOAD_TARGET_DA || tracker == null) {
            return;
        }
        List<ActionLog> logs = ActionLogTable.getActionLogList(context, BATCH);
        for (ActionLog log : logs) {
            Map<String, String> properties = new HashMap<String, String>();
            JSONObject json = log.toJson();
            JSONObject attributes = json.optJSONObject("attributes");
            if (attributes != null) {
                Iterator<String> keys = attributes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    properties.put(key, attributes.optString(key));
                }
            }
            if (info != null) {
                properties.put("deviceId", info.optString("deviceId"));
                properties.put("channelId", info.optString("channelId"));
            }
            tracker.trackEvent(log.getEventId(), log.getCategory(), "", properties);
        }
        ActionLogTable.deleteFirstCount(context, logs.size());
    }
}
