package com.netease.yq.common.adsdk.controller;

import android.content.Context;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.ExtraData;

/**
 * Watches for the shake of an ad network's splash ad, with the shake settings of the ad, and
 * reports it on the ad; the network's own view handles the click.
 */
public class GovShakeDspListenerController extends GovShakeController {
    private AdInfo adInfo;

    public GovShakeDspListenerController(Context context) {
        super(context);
    }

    /** Takes the ad's shake settings and starts listening. */
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
        if (adInfo != null && adInfo.getDspInfo() != null) {
            setSpeed(adInfo.getDspInfo().getShakeSpeed());
            setCount(adInfo.getDspInfo().getShakeCount());
            setAngle(adInfo.getDspInfo().getShakeAngle());
        }
        start();
    }

    /** Forgets the shakes seen so far, e.g. after the ad was clicked another way. */
    public void reset() {
        resetCount();
    }

    public void destroy() {
        stop();
        adInfo = null;
    }

    @Override
    protected void onShake() {
        ExtraData extraData = adInfo == null ? null : adInfo.getExtraData();
        if (extraData != null) {
            extraData.reportShake();
        }
        fire();
    }
}
