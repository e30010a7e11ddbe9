/*
 * Turns the request snapshots taken by the configured captor into an indicator result. Only
 * snapshots recorded within the last 5000 ms are kept. Null is returned when the config, the
 * captor or the captured list is missing, so callers must handle a null result.
 */
package com.netease.triton.modules.detection.indicator.apm;

import com.netease.triton.TritonConfig;
import com.netease.triton.exporter.RequestSnapshotCaptor;
import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.S;
import com.netease.triton.util.TritonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class APMRequestIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, APMRequestIndicatorResult> {

    // just record last 5 s's APMRequest data
    private static final int SNAPSHOT_INTERVAL = 5000;

    @Override
    public APMRequestIndicatorResult execute(ConsumerType consumer) {
        TritonConfig config = TritonUtil.getConfig();
        if (config == null) {
            return null;
        }

        RequestSnapshotCaptor snapshotCaptor = config.getRequestSnapshotCaptor();
        if (snapshotCaptor == null) {
            return null;
        }

        List<RequestSnapshot> snapshots = snapshotCaptor.onCapture();
        if (snapshots == null) {
            return null;
        }

        // filter unqualified snapshots out
        List<RequestSnapshot> filteredSnapshots = new ArrayList<>();
        Iterator<RequestSnapshot> iterator = snapshots.iterator();
        // The current time is read once so every snapshot is measured against the same instant.
        // With now = 20000, a timestamp of 15000 gives 5000 and is kept, while 14999 gives 5001
        // and is dropped. A timestamp later than now gives a negative gap and is kept.
        long now = System.currentTimeMillis();
        RequestSnapshot snapshot;
        while (iterator.hasNext()) {
            snapshot = iterator.next();
            if (now - snapshot.getTimestamp() <= SNAPSHOT_INTERVAL) {
                // Captor order is preserved, and getLastSnapshot relies on it to treat the final
                // element as the most recent request.
                filteredSnapshots.add(snapshot);
            }
        }

        if (S.LOGGER.showLog()) {
            S.LOGGER.i("[APMIndicator]execute...");
        }
        return new APMRequestIndicatorResult(filteredSnapshots);
    }
}
