// Stand-in for the Triton APM SDK: its settings, the detection schedule and the source of request snapshots.
package com.netease.triton;

import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.triton.exporter.RequestSnapshotCaptor;

public class TritonConfig {
    private final TimingSchedule timingSchedule;
    private final RequestSnapshotCaptor requestSnapshotCaptor;

    public TritonConfig(TimingSchedule timingSchedule, RequestSnapshotCaptor requestSnapshotCaptor) {
        this.timingSchedule = timingSchedule;
        this.requestSnapshotCaptor = requestSnapshotCaptor;
    }

    public TimingSchedule getTimingSchedule() {
        return timingSchedule;
    }

    public RequestSnapshotCaptor getRequestSnapshotCaptor() {
        return requestSnapshotCaptor;
    }
}
