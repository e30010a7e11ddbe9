// Stand-in for the Triton APM SDK: the module that holds the detection strategy.
package com.netease.triton.modules.detection.strategy;

import com.netease.android.extension.modular.SDKModule;
import com.netease.triton.TritonConfig;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;

public interface IDetectionStrategyModule extends SDKModule<TritonConfig> {
    DetectionStrategy getDetectionStrategy();
}
