/*
 * Merges traced request states in memory by key and flushes them to the local database on a
 * fixed-delay timer. After each flush it loads product and user configuration from the database
 * when the app is online. The put method folds a new state into any existing state with the same
 * key. The timer task copies the map, clears it and stores each entry as JSON tagged "H". The
 * tryStart method must run first because it supplies the AgentConfig that saving and syncing read,
 * and restart reuses that config after stop shuts the executor down.
 */
package com.netease.mam.agent.tracer;

import android.text.TextUtils;

import com.netease.mam.agent.AgentConfig;
import com.netease.mam.agent.MamAgent;
import com.netease.mam.agent.config.ConfigManager;
import com.netease.mam.agent.db.StoredData;
import com.netease.mam.agent.db.DbManager;
import com.netease.mam.agent.util.AppInfoUtil;
import com.netease.mam.agent.util.AgentLog;
import com.netease.mam.agent.util.DeviceInfoUtil2;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

import org.json.JSONException;

public final class RequestCounter {
    private static final String TAG = "RequestCounter";
    private final ConcurrentHashMap<String, TransactionState> requestCounterMap = new ConcurrentHashMap<>();
    /**
     * 定时发送轮询线程池
     */
    private ScheduledExecutorService uploaderService = Executors.newScheduledThreadPool(1);
    private AgentConfig config;
    /**
     * This field is static, so it belongs to the class rather than the instance. It blocks
     * tryStart from scheduling a second time until stop clears it.
     */
    private static boolean isRunning = false;

    /**
     * 定时发送task
     */
    private ScheduledFuture<?> uploaderTimerTask;


    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters. If the digest or
     * the encoding is unavailable, it returns the input unchanged.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return ByteString.of(md.digest(message.getBytes("UTF-8"))).hex();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * 保存采集到的请求数据
     */
    private void saveData(TransactionState state) throws JSONException {
        // The VPN flag is read once, when the state is saved, and is applied to every state in the
        // redirect chain.
        setVpn(state, DeviceInfoUtil2.isVpnUsed());
        String str = state.toCompleteJSONObject().toString();
        config.getDbManager().insert(new StoredData("H", str));
    }

    /**
     * 为该state及其重定向链上的所有state设置是否使用VPN
     */
    private void setVpn(TransactionState state, boolean isVpn) {
        state.setUseVPN(isVpn);
        if (state.getRedirectionState() != null) {
            setVpn(state.getRedirectionState(), isVpn);
        }
    }

    /**
     * 定时器触发，遍历存在内存中的内容并保存
     */
    private synchronized void saveDataToDB() throws JSONException {
        AgentLog.debug("["+RequestCounter.TAG+"]定时器触发，将内存中的累加数据保存到数据库中");
        // This method and put lock the same singleton, so any put waits until the flush ends.
        // Copying before clearing lets the save loop run over a detached map.
        ConcurrentHashMap<String, TransactionState> tempMap = new ConcurrentHashMap<>(getInstance().getMap());
        getInstance().clear();
        for (Map.Entry<String, TransactionState> entry : tempMap.entrySet()) {
            saveData(entry.getValue());
        }
        // Stored configuration is pushed into ConfigManager only when the app is not offline.
        if (!AppInfoUtil.isOffline(MamAgent.get().getAgentContext())) {
            syncProductConfig();
            syncUserConfig();
        }
    }

    /**
     * 开启定时发送task
     */
    private synchronized void startSaveTask() {
        // Any running schedule is cancelled first so that repeated calls never leave two timers
        // firing.
        if (uploaderTimerTask != null) {  // 首先将定时器停掉
            uploaderTimerTask.cancel(true);
            uploaderTimerTask = null;
        }
        // The stop method nulls the executor, so a start after a stop needs a new one.
        if (uploaderService == null) {
            uploaderService = Executors.newScheduledThreadPool(1);
        }
        // The cycle is in seconds and serves as both the first delay and the gap between runs. For
        // example, 60 means the first flush comes 60 s after start and each later one 60 s after
        // the previous one ends.
        final long cycle = config.getPrimitivePolymerizeCycle();
        uploaderTimerTask = uploaderService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions are caught here because an uncaught one would cancel all later
                    // runs of a fixed-delay task.
                    saveDataToDB();
                } catch (Exception e) {
                    AgentLog.error(e.getMessage());
                }
            }
        }, cycle, cycle, TimeUnit.SECONDS);

    }

    /**
     * 停止定时任务
     */
    private synchronized void stopSaveTask() {
        if (uploaderTimerTask != null) {
            uploaderTimerTask.cancel(true);
            uploaderTimerTask = null;
        }
    }

    private void syncProductConfig() {
        try {
            DbManager dbManager = MamAgent.get().getConfig()
                    .getDbManager();

            // A missing manager or empty stored config leaves the current config untouched. Any
            // error is logged at debug level and swallowed.
            if (dbManager == null) return;

            String configInfo = dbManager.getProductConfig(config.getProductKey());
            if (TextUtils.isEmpty(configInfo)) return;
            ConfigManager.getInstance().updateConfig(configInfo);
        } catch (Exception e) {
            AgentLog.debug("[" + TAG + "]syncConfig error :" + e.getMessage());
        }
    }

    private void syncUserConfig() {
        try {
            DbManager dbManager = MamAgent.get().getConfig()
                    .getDbManager();

            if (dbManager == null) return;

            String configInfo = dbManager.getUserConfig(config.getAppUserId());
            if (TextUtils.isEmpty(configInfo)) return;
            ConfigManager.getInstance().updateUserConfig(configInfo);
        } catch (Exception e) {
            AgentLog.debug("[" + TAG + "]syncConfig error :" + e.getMessage());
        }
    }

    public synchronized void clear() {
        requestCounterMap.clear();
    }

    /**
     * Null data is ignored. If the key already exists, the stored state absorbs the new one and
     * stays as the value. Otherwise the caller's object becomes the value, so later merges change
     * that object.
     */
    public synchronized void put(String key, TransactionState data) {
        if (data == null) {
            return;
        }
        final ConcurrentHashMap<String, TransactionState> map = requestCounterMap;
        TransactionState transactionState = map.get(key);
        if (transactionState != null) {
            transactionState.accumulate(data);
            map.put(key, transactionState);
        } else {
            map.put(key, data);
        }
    }

    /**
     * 重启轮询上报数据
     */
    public synchronized void restart() {
        AgentLog.debug("[" + TAG + "] restart polymerize cycle");
        // The stop method clears isRunning first, and without that tryStart would return at once.
        // The config comes from the last tryStart, so a start must have happened before.
        stop();
        tryStart(config);
    }

    public synchronized void stop() {
        isRunning = false;
        stopSaveTask();
        // The shutdown call lets the executor end and refuse new tasks, so it is dropped here and
        // rebuilt by the next start.
        if (uploaderService != null) {
            uploaderService.shutdown();
        }
        uploaderService = null;
    }


    public synchronized void tryStart(AgentConfig config) {
        if (isRunning)
            return;
        this.config = config;
        isRunning = true;
        try {
            startSaveTask();
        } catch (Exception e) {
            AgentLog.error(e.getMessage());
        }
    }

    private RequestCounter() {
    }

    private static class Holder {
        private static final RequestCounter INSTANCE = new RequestCounter();
    }

    public static RequestCounter getInstance() {
        return Holder.INSTANCE;
    }

    private int safeSize(Integer i) {
        return i == null ? 0 : i;
    }

    public synchronized TransactionState get(String key) {
        return requestCounterMap.get(key);
    }

    public synchronized ConcurrentHashMap<String, TransactionState> getMap() {
        return requestCounterMap;
    }

    public synchronized TransactionState remove(String key) {
        return requestCounterMap.remove(key);
    }

    public int size() {
        return requestCounterMap.size();
    }
}
