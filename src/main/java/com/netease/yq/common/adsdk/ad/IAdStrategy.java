package com.netease.yq.common.adsdk.ad;

import com.netease.yq.common.adsdk.ad.document.AdMonitorParam;

/**
 * How the monitor urls of a medium are sent.
 */
public interface IAdStrategy {
    /**
     * Whether the medium's click and expose urls are answered with data the SDK reads (the click id
     * or the landing url), rather than sent and forgotten.
     */
    boolean isCallbackStrategy(String media, AdMonitorParam param);

    IAdStrategy DEFAULT = new IAdStrategy() {
        @Override
        public boolean isCallbackStrategy(String media, AdMonitorParam param) {
            return "gdt".equalsIgnoreCase(media);
        }
    };
}
