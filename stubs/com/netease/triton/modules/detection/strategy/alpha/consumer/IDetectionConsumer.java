// Stand-in for the Triton APM SDK: receives one detection's result.
package com.netease.triton.modules.detection.strategy.alpha.consumer;

import com.netease.triton.framework.consumable.Consumer;

public interface IDetectionConsumer extends Consumer {
    DetectionConsumable result();
}
