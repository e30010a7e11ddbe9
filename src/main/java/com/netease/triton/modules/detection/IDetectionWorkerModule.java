/*
 * Module contract for asking detection to run now unless a result is already pending.
 */
package com.netease.triton.modules.detection;

import com.netease.android.extension.modular.SDKModule;
import com.netease.triton.TritonConfig;

public interface IDetectionWorkerModule extends SDKModule<TritonConfig> {

    void forceDetectIfNeeded();
}
