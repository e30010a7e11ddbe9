/*
 * Runs one network detection per schedule trigger and lets outside events force or cancel
 * detection. onTriggerInThread creates a fresh consumer, hands it to the strategy and then tells
 * the schedule the trigger has ended. The consumer field is the shared state that marks an
 * unconsumed result as still pending. forceDetectIfNeeded and onNetworkChange reset the strategy
 * and ask the schedule to trigger again. The detecting flag stops forceDetectIfNeeded from
 * starting a second forced run until a triggered run clears it.
 */
package com.netease.triton.modules.detection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.timingschedule.ScheduleWorker;
import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.android.extension.util.ELog;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumer;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;
import com.netease.triton.util.S;
import com.netease.triton.util.TritonUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class DetectionWorker implements ScheduleWorker {

    @NonNull
    private DetectionStrategy detectionStrategy;
    @NonNull
    private TimingSchedule timingSchedule;
    @Nullable
    private IDetectionConsumer detectionConsumer;

    /**
     * Only forceDetectIfNeeded sets this flag, and only the finally block of onTriggerInThread
     * clears it, so repeated force requests collapse into one until a run completes.
     */
    private AtomicBoolean detecting = new AtomicBoolean(false);

    /**
     * Binds this worker to the schedule so its triggers reach onTriggerInThread, then initializes
     * the strategy once.
     */
    DetectionWorker(@NonNull DetectionStrategy detectionStrategy, @NonNull TimingSchedule timingSchedule) {
        this.detectionStrategy = detectionStrategy;
        this.timingSchedule = timingSchedule;
        this.timingSchedule.bindScheduleWorker(this);
        this.detectionStrategy.init();
    }

    @Override
    public void onTriggerInThread() {

        if (S.LOGGER.showLog()) {
            S.LOGGER.i("[DetectionWorker]onTriggerInThread");
        }

        if (!TritonUtil.isEnabled()) {
            return;
        }

        // A consumer from an earlier trigger that is still unconsumed means a result is pending,
        // so it is kept rather than replaced. This path returns before the try, so onTriggerEnd is
        // not called and detecting is not cleared.
        if (isConsumerAvailable(detectionConsumer)) {
            if (S.LOGGER.showLog()) {
                S.LOGGER.i("[DetectionWorker]onTriggerInThread, detectionConsumer is available, skipped");
            }
            return;
        }

        try {
            DetectionConsumer consumer = new DetectionConsumer(new DetectionConsumable());
            // The field is assigned before execute so that onNetworkChange and forceDetectIfNeeded
            // can see the pending consumer while the strategy runs.
            detectionConsumer = consumer;
            detectionStrategy.execute(consumer);
        } catch (Throwable e) {
            S.LOGGER.e("[DetectionWorker]onTriggerInThread, detection strategy execute error: ", e);
            detectionConsumer = null;
        } finally {
            // A consumer that was consumed during execute is dropped, so only one still waiting
            // for a result blocks the next trigger.
            if (!isConsumerAvailable(detectionConsumer)) {
                detectionConsumer = null;
            }
            detecting.set(false);
            // The schedule is told the trigger ended only while the SDK is enabled.
            if (TritonUtil.isEnabled()) {
                timingSchedule.onTriggerEnd();
            }
        }
    }

    /**
     * Active trigger detect and reset detection strategy
     */
    private void forceDetect() {
        if (S.LOGGER.showLog()) {
            S.LOGGER.i("[DetectionWorker]forceDetect, reset and trigger force detect...");
        }

        if (!TritonUtil.isEnabled()) {
            return;
        }

        try {
            detectionStrategy.reset();
            // Resetting before triggering means the next onTriggerInThread starts from a reset
            // strategy; any failure is logged, not rethrown.
            timingSchedule.trigger(0);
        } catch (Throwable e) {
            ELog.e("forceDetect error: ", e);
        }
    }

    void forceDetectIfNeeded() {
        if (S.LOGGER.showLog()) {
            S.LOGGER.i("[DetectionWorker]forceDetectIfNeeded...");
        }

        // Reads the consumer under the same lock that onNetworkChange holds while cancelling.
        synchronized (this) {
            if (isConsumerAvailable(detectionConsumer)) {
                if (S.LOGGER.showLog()) {
                    S.LOGGER.i("[DetectionWorker]forceDetectIfNeeded, detectionConsumer is available, skipped.");
                }
                return;
            }
        }

        // Only the caller that flips the flag from false to true forces detection; later callers
        // return until onTriggerInThread resets it.
        if (detecting.compareAndSet(false, true)) {
            forceDetect();
        }
    }

    /**
     * When network status change, cancel the ongoing detection if any,
     * and then do a new detection.
     */
    void onNetworkChange() {
        IDetectionConsumer localConsumer;
        synchronized (this) {
            localConsumer = detectionConsumer;
            if (isConsumerAvailable(localConsumer)) {
                if (S.LOGGER.showLog()) {
                    S.LOGGER.i("[DetectionWorker]onNetworkChange, detectionConsumer is not consumed, then cancel...");
                }
                // Commits a cancel status into the pending consumer's result. The forced detection
                // below runs whether or not anything was pending, and it ignores the detecting
                // flag.
                localConsumer.result().setNetworkStatus(NetworkStatus.UNKNOWN_CANCEL).commit();
            }
        }
        forceDetect();
    }

    /**
     * A null consumer, or one already consumed, counts as not available.
     */
    private boolean isConsumerAvailable(IDetectionConsumer consumer) {
        return consumer != null && !consumer.isConsumed();
    }
}
