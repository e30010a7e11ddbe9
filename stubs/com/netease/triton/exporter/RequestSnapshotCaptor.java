// Stand-in for the Triton APM SDK: hands over the app's recent request snapshots.
package com.netease.triton.exporter;

import com.netease.triton.modules.detection.indicator.apm.RequestSnapshot;

import java.util.List;

public interface RequestSnapshotCaptor {
    List<RequestSnapshot> onCapture();
}
