// Stand-in for the Triton APM SDK: a consumer of one detection result.
package com.netease.triton.modules.detection.strategy.alpha.consumer;

public class DetectionConsumer implements IDetectionConsumer {
    private final DetectionConsumable consumable;

    public DetectionConsumer(DetectionConsumable consumable) {
        this.consumable = consumable;
    }

    @Override
    public DetectionConsumable result() {
        return consumable;
    }

    @Override
    public boolean isConsumed() {
        return consumable.isCommitted();
    }
}
