/*
 * Carries the ad together with the view size and the touch-down and touch-up coordinates used when
 * reporting clicks and exposures. ClickBuilder fills the fields through chained setters, while
 * ExposeBuilder offers only build. Neither builder sets adInfo, so setAdInfo must run on the built
 * object before isValid can return true.
 */
package com.netease.ad.document;

import android.text.TextUtils;

import com.netease.ad.AdInfo;

/**
 * 点击和曝光监测参数类
 */
public class AdMonitorParam {
    private AdInfo adInfo;
    private int viewWidth;
    private int viewHeight;
    private int downX;
    private int downY;
    private int upX;
    private int upY;

    /**
     * 监测参数是否有效
     */
    public boolean isValid() {
        // Requires an ad and a non-empty id; unset coordinates default to 0 and are not checked.
        return adInfo != null && !TextUtils.isEmpty(adInfo.getId());
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }

    public static ClickBuilder newClickBuilder() {
        return new ClickBuilder();
    }

    public static class ClickBuilder {
        /**
         * The builder owns one instance from construction, so build returns the same object every
         * time and later setter calls change an already built result.
         */
        private AdMonitorParam adMonitorParam = new AdMonitorParam();

        public ClickBuilder setViewWidth(int viewWidth) {
            adMonitorParam.viewWidth = viewWidth;
            return this;
        }

        public ClickBuilder setViewHeight(int viewHeight) {
            adMonitorParam.viewHeight = viewHeight;
            return this;
        }

        public ClickBuilder setDownX(int downX) {
            adMonitorParam.downX = downX;
            return this;
        }

        public ClickBuilder setDownY(int downY) {
            adMonitorParam.downY = downY;
            return this;
        }

        public ClickBuilder setUpX(int upX) {
            adMonitorParam.upX = upX;
            return this;
        }

        public ClickBuilder setUpY(int upY) {
            adMonitorParam.upY = upY;
            return this;
        }

        public AdMonitorParam build() {
            return adMonitorParam;
        }
    }

    /**
     * The built object keeps its defaults: no ad, and zero for all sizes and coordinates.
     */
    public static class ExposeBuilder {
        private AdMonitorParam adMonitorParam = new AdMonitorParam();

        public AdMonitorParam build() {
            return adMonitorParam;
        }
    }
}
