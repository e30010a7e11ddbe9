/*
 * SDK module that builds the DetectionWorker at launch from the strategy module's strategy and the
 * config's schedule, then passes launch on down the chain. External force requests and
 * network-change notifications are forwarded to the worker, and both do nothing until launch has
 * created it.
 */
package com.netease.triton.modules.detection;

import com.netease.android.extension.modular.AbstractSDKModule;
import com.netease.android.extension.modular.SDKLaunchMode;
import com.netease.android.extension.modular.SDKModule;
import com.netease.android.extension.servicekeeper.service.observable.subscriber.NotifyServiceSubscriber;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;
import com.netease.triton.TritonConfig;
import com.netease.triton.modules.detection.strategy.IDetectionStrategyModule;
import com.netease.triton.util.S;

public class DetectionWorkerModule extends AbstractSDKModule<TritonConfig> implements IDetectionWorkerModule {

    private DetectionWorker detectionWorker;
    /**
     * When notified, cancels any pending result and re-detects through onNetworkChange; before
     * launch the null check turns this into a no-op.
     */
    private NotifyServiceSubscriber networkChangeSubscriber = new NotifyServiceSubscriber() {
        @Override
        public void onReceive() {
            if (S.LOGGER.showLog()) {
                S.LOGGER.i("[DetectionWorkerModule]networkChangeSubscriber received");
            }
            if (detectionWorker != null) {
                detectionWorker.onNetworkChange();
            }
        }
    };

    @Override
    public void forceDetectIfNeeded() {
        if (detectionWorker != null) {
            detectionWorker.forceDetectIfNeeded();
        }
    }

    @Override
    protected void onModuleLaunch(SDKLaunchMode launchMode, SDKModule.Chain<TritonConfig> chain) throws Exception {
        if (S.LOGGER.showLog()) {
            S.LOGGER.i("[DetectionWorkerModule]onModuleLaunch...");
        }

        TritonConfig config = chain.config();
        IDetectionStrategyModule detectionStrategyModule = getServiceKeeperController().obtainProxy(S.Service.DETECTION_STRATEGY_MODULE);
        // Creating the worker binds it to the config's schedule and initializes the strategy, so
        // both happen before later modules in the chain launch.
        detectionWorker = new DetectionWorker(
                detectionStrategyModule.getDetectionStrategy(),
                config.getTimingSchedule());
        chain.proceed(launchMode, config);
    }

    @Override
    protected ProxyServiceUniqueId serviceUniqueId() {
        // Key under which this module's proxy is registered with the service keeper.
        return S.Service.DETECTION_WORKER_MODULE;
    }
}
