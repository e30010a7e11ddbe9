// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): a module that registers itself as a service when launched, so later modules can look it up.
package com.netease.android.extension.modular;

import com.netease.android.extension.servicekeeper.ServiceKeeper;
import com.netease.android.extension.servicekeeper.service.proxy.ProxyServiceUniqueId;

public abstract class AbstractSDKModule<C> implements SDKModule<C> {
    private static final ServiceKeeper serviceKeeper = new ServiceKeeper();

    protected ServiceKeeper getServiceKeeperController() {
        return serviceKeeper;
    }

    public void launch(SDKLaunchMode launchMode, Chain<C> chain) throws Exception {
        serviceKeeper.register(serviceUniqueId(), this);
        onModuleLaunch(launchMode, chain);
    }

    protected abstract void onModuleLaunch(SDKLaunchMode launchMode, Chain<C> chain) throws Exception;

    protected abstract ProxyServiceUniqueId serviceUniqueId();
}
