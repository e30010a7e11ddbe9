/*
 * Lazily created singleton that exposes one IProtocolDownloadService built by Retrofit on the
 * shared HttpEngine client with RxJava2 call adapters, which callers reach through
 * getInstance().getProtocolService().
 */
package com.netease.yq.common.adsdk.tools.download;

import com.netease.yq.common.adsdk.ad.comm.net.HttpEngine;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class DownloadService {
    private IProtocolDownloadService protocolService = new Retrofit.Builder().client(HttpEngine.getClient()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).baseUrl("https://api.example").build().create(IProtocolDownloadService.class);

    private DownloadService() {
    }

    public static DownloadService getInstance() {
        return InstanceHolder.instance;
    }

    public IProtocolDownloadService getProtocolService() {
        return this.protocolService;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the JVM creates the
     * instance lazily and only once.
     */
    private static class InstanceHolder {
        public static final DownloadService instance = new DownloadService();
    }
}
