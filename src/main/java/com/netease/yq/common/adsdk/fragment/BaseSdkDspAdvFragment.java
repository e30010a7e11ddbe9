/*
 * Holds a fragment's ad info and ties a GovShakeDspListenerController to the fragment's life. The
 * controller is built in onCreate with the fragment's activity and gets the ad info at that
 * moment. It then follows onPause and onResume, and is destroyed and dropped in onDestroy.
 * resetShake forwards a reset to it only while it exists.
 */
package com.netease.yq.common.adsdk.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.controller.GovShakeDspListenerController;

public class BaseSdkDspAdvFragment extends BaseAdvFragment {

    /**
     * 广告位信息
     */
    protected AdInfo adInfo;

    private GovShakeDspListenerController controller;

    // The fragment's ad under the other names its subclasses set it by.
    public AdInfo getCurrentAdInfo() {
        return adInfo;
    }

    public void setCurrentAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public AdInfo getDspAdInfo() {
        return adInfo;
    }

    public void setDspAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void resetShake() {
        if (controller != null) {
            controller.reset();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new GovShakeDspListenerController(getActivity());
        // Only ad info set before onCreate reaches the controller; calling a setter later changes
        // the field but not the controller.
        if (adInfo != null) {
            controller.setAdInfo(adInfo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller != null) {
            controller.destroy();
            // Clearing the field turns resetShake, onPause and onResume into no-ops after
            // destruction.
            controller = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (controller != null) {
            controller.resume();
        }
    }
}
