// Stand-in for the Triton APM SDK: decides the network status and commits it to the consumer.
package com.netease.triton.framework.strategy.detection;

import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;

public interface DetectionStrategy {
    void init();

    void reset();

    void execute(IDetectionConsumer consumer);
}
