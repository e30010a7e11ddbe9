/*
 * Measures how long the user reads, keeping a per-account running total for the current day in
 * preferences and turning it into listener callbacks and stored records. startTiming launches a
 * once-a-minute timer task that adds the elapsed time to the daily total, checks the time limit
 * and ad-interval thresholds, posts a save-and-upload to the main thread, and arms an idle
 * callback ten seconds later. Separately, callers feed time in through addDuration. saveRecord
 * hands that pending time to a background task, which stores an encrypted JSON record in the
 * database and can trigger an upload. stopTiming flushes and stops the timer, and release detaches
 * the listener.
 */
package com.netease.pris.activity.view;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.netease.activity.util.ContextUtil;
import com.netease.config.PrefConfig;
import com.netease.library.util.AesUtil;
import com.netease.network.base.GetBaseRequest;
import com.netease.pris.database.ManagerReadDurationRecord;
import com.netease.pris.newbook.entity.ReadDurationRecord;
import com.netease.pris.newbook.request.UploadReadDurationRecordRequest;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;
import com.netease.service.pris.PRISService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadBookTimeControl {
    public interface IReadBookActionListener {
        void onTimeLimitReached();
        void onIdle();
        void onIntervalReached();
    }

    private long           lastResumeTime;
    private long           pendingDuration;
    private String         sourceUuid;
    private int            sourceType;
    private Handler handler;
    private Timer          timer;
    private AccumulatedTime accumulatedTimeTask;
    private IReadBookActionListener listener;
    private Runnable idleRunnable;
    /**
     * The first tick that finds the limit exceeded with a listener set only clears this flag, so
     * onTimeLimitReached is first called on a later tick; a session that starts already over the
     * limit is not reported on the immediate first tick.
     */
    private boolean firstLimitPending = true;
    private List<GetBaseRequest> requests;

    public ReadBookTimeControl() {
        init();
    }

    public ReadBookTimeControl(IReadBookActionListener listener) {
        this.listener = listener;
        init();
    }

    private void init() {
        // Bound to the main looper so runnables posted from the timer thread run on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        requests = new ArrayList<GetBaseRequest>();
    }

    public void release() {
        listener = null;
        if (idleRunnable != null) {
            handler.removeCallbacks(idleRunnable);
        }
        if (requests != null) {
            for (GetBaseRequest r: requests) {
                r.cancel();
            }
            requests.clear();
        }
    }

    /**
     * Each call restarts measurement from now, but the timer is created only once until stopTiming
     * clears it; the zero delay makes the task run immediately, adding a near-zero interval.
     */
    public void startTiming() {
        lastResumeTime = System.currentTimeMillis();
        if (timer == null) {
            timer = new Timer();
            accumulatedTimeTask = new AccumulatedTime();
            timer.scheduleAtFixedRate(accumulatedTimeTask, 0, 60 * 1000);
        }

    }

    public void stopTiming() {
        // Order matters: the daily total is brought up to date before the pending duration is
        // saved and uploaded, and only then is the timer cancelled.
        updateReadDuration();
        saveRecord(true);
        if (timer != null) {
            timer.cancel();
            timer = null;
            accumulatedTimeTask.cancel();
            accumulatedTimeTask = null;
        }
    }

    /**
     * 更新阅读时长
     *
     * @return 第一个为当前时间，第二个为阅读时长
     */
    private long[] updateReadDuration() {
        final long now = System.currentTimeMillis();
        long readBookDuration;

        // Same day: with a stored total of 30 min and the last resume 2 min ago, 32 min is stored.
        // On a new day the total restarts from the elapsed time and the ad counter resets to 1.
        if (Util.isSameDay(now, PrefConfig.getLastRecordReadBookTime(PRISService.getInstance().getAccountId()))) {
            readBookDuration = PrefConfig.getReadBookTotalTime(PRISService.getInstance().getAccountId());
            readBookDuration += now - lastResumeTime;
        }
        else {
            readBookDuration = now - lastResumeTime;
            PrefConfig.setShowPeriodAdNextTime(PRISService.getInstance()
                    .getAccountId(), 1);
        }
        PrefConfig.setReadBookTotalTime(PRISService.getInstance()
                .getAccountId(), readBookDuration);
        PrefConfig.setLastRecordReadBookTime(PRISService.getInstance()
                .getAccountId(), now);

        return new long[] {now, readBookDuration};
    }

    /**
     * Time added before a source was set is saved under this new source, without triggering an
     * upload.
     */
    public void setSource(String sourceUuid, int sourceType) {
        this.sourceUuid = sourceUuid;
        this.sourceType = sourceType;
        if (pendingDuration > 0) {
            saveRecord(false);
        }
    }

    /**
     * Each contribution is capped at one minute: 90 000 adds 60 000, while 45 000 adds 45 000.
     */
    public void addDuration(long duration) {
        if (duration > 60 * 1000 ) {
            pendingDuration += 60 * 1000;
        } else {
            pendingDuration += duration;
        }
    }

    /**
     * Every call starts a new task on the shared thread pool, so several saves can run at once.
     */
    private void saveRecord(boolean needSync) {
        new AddEffectReadDurationRecordToDBTask(needSync).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds 16 characters, each picked by SecureRandom from the 62 letters and digits.
     */
    private String generateRandomString() {
        final char[] all = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        SecureRandom rnd = new SecureRandom();
        for (int i = 0; i < 16; ++i)
            sb.append(all[rnd.nextInt(all.length)]);
        return sb.toString();
    }

    private class AddEffectReadDurationRecordToDBTask extends AsyncTask<Void, Void, Void> {

        private long duration;
        private String sourceUuid;
        private int type;
        private boolean needSync;

        AddEffectReadDurationRecordToDBTask(boolean needSync) {
            duration = 0;
            sourceUuid = null;
            type = 0;
            this.needSync = needSync;
        }

        /**
         * Runs on the caller's thread inside executeOnExecutor. The pending amount is snapshotted
         * and zeroed there, so time added afterwards goes into the next record rather than being
         * counted twice.
         */
        @Override
        protected void onPreExecute() {
            sourceUuid = ReadBookTimeControl.this.sourceUuid;
            type = ReadBookTimeControl.this.sourceType;
            duration = ReadBookTimeControl.this.pendingDuration;
            ReadBookTimeControl.this.pendingDuration = 0;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With nothing pending no record is inserted, but the upload below still runs when
            // needSync is set.
            if (duration > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sourceUuid", sourceUuid);
                    jsonObject.put("duration", duration);
                    jsonObject.put("type", type);
                    jsonObject.put("recordTime", System.currentTimeMillis());

                    // The key is generated once and persisted, so every later record is encrypted
                    // with the same key.
                    String key = PrefConfig.getBookCommentCount();
                    if (key == null) {
                        key = generateRandomString();
                        PrefConfig.setBookCommentCount(key);
                    }

                    String encypted = AesUtil.encrypt(jsonObject.toString(), key);

                    final ReadDurationRecord record = new ReadDurationRecord(-1, encypted);

                    ManagerReadDurationRecord.Companion.insertReadDurationRecord(ContextUtil.getContext(), PRISService.getInstance().getAccountId(), record);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The upload request is issued on this background thread.
            if (needSync) {
                final UploadReadDurationRecordRequest request = new UploadReadDurationRecordRequest();
                request.uploadReadDurationRecords(PRISService.getInstance().getAccountId());
            }
            return null;
        }

    }

    class AccumulatedTime extends TimerTask {

        @Override
        public void run() {

            final long now;
            final long readBookDuration;

            long[] result = updateReadDuration();
            now = result[0];
            readBookDuration = result[1];

            // Moving the resume point to now makes the next tick count only the time since this
            // one, preventing double counting.
            lastResumeTime = now;

            // Reach the max read book time limit.
            long otherControlReadLimit = PrefConfig.getReadBookTimes() * 60 * 1000;
            if (otherControlReadLimit > 0 && readBookDuration >= otherControlReadLimit) {
                if (listener != null) {
                    if (!firstLimitPending) {
                        try {
                            listener.onTimeLimitReached();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    firstLimitPending = false;
                }
            }

            int otherControlShowAdPeriod = PrefConfig.getShowAdPeriod();
            // Reach the show ad interval.
            if (otherControlShowAdPeriod > 0) {
                // Threshold = counter × period: with a 20 min period and a counter of 2 it is 40
                // min. At 45 min read with a network connection, reachPeriod is 2, the counter
                // becomes 3, and the next ad falls at 60 min.
                long showAdTime = PrefConfig.getShowPeriodAdNextTime(PRISService.getInstance().getAccountId()) * otherControlShowAdPeriod * 60 * 1000;
                if (readBookDuration >= showAdTime
                        && PhoneUtil.isNetConnected(ContextUtil.getContext())) {
                    int reachPeriod = (int)(readBookDuration / (otherControlShowAdPeriod * 60 * 1000));
                    PrefConfig.setShowPeriodAdNextTime(PRISService.getInstance().getAccountId(), reachPeriod + 1);
                    if (listener != null) {
                        listener.onIntervalReached();
                    }
                }
            }

            // Posted to the main thread so the AsyncTask is started from there rather than from
            // the timer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    saveRecord(true);
                }
            });

            idleRunnable = new Runnable() {
                @Override
                public void run() {
                    idleRunnable = null;
                    if (listener != null) {
                        listener.onIdle();
                    }
                }
            };

            // onIdle fires ten seconds after each tick. Only the most recently stored runnable can
            // be removed by release.
            handler.postDelayed(idleRunnable, 10 * 1000);
        }
    }
}
