/*
 * Carries the details of one ad click (press and release coordinates, the clicked view's size,
 * click source and click type) together with the AdInfo it belongs to. These click fields are set
 * only through ClickBuilder, which writes into a single instance and returns that same instance
 * from build. The AdInfo is attached afterwards with setAdInfo.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;

public class AdMonitorParam {
    private int             downX, downY, upX, upY,clickType;
    private int clickSource;
    /** Size of the clicked view. */
    private int width, height;
    private AdInfo adInfo;

    public AdMonitorParam() {
    }

    public AdInfo getAdInfo() {
        return adInfo;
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
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getClickSource(){
        return clickSource;
    }
    public int getClickType() {
        return clickType;
    }
    /**
     * True only when an AdInfo is attached and its getId() is neither null nor empty.
     */
    public boolean hasValidAdInfo() {

        return !(adInfo == null || TextUtils.isEmpty(adInfo.getId()));

    }


    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static class ClickBuilder {
        /**
         * Each builder has one instance and build does not copy it, so setter calls after build
         * change the object already returned, and repeated build calls return the same object.
         */
        private AdMonitorParam param = new AdMonitorParam();

        public AdMonitorParam build() {
            return param;
        }

        public ClickBuilder setDownX(int x) {
            param.downX = x;
            return this;
        }

        public ClickBuilder setDownY(int y) {
            param.downY = y;
            return this;
        }

        public ClickBuilder setUpX(int x) {
            param.upX = x;
            return this;
        }

        public ClickBuilder setUpY(int y) {
            param.upY = y;
            return this;
        }

        public ClickBuilder setWidth(int width) {
            param.width = width;
            return this;
        }

        public ClickBuilder setHeight(int height) {
            param.height = height;
            return this;
        }

        public ClickBuilder setClickSource(int clickSource) {
            param.clickSource = clickSource;
            return this;
        }

        public ClickBuilder setClickType(int clickType) {
            param.clickType = clickType;
            return this;
        }

    }

    public static ClickBuilder newClickBuilder() {
        return new ClickBuilder();
    }

}
