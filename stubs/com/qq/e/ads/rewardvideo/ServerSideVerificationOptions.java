// Stand-in for the Tencent GDT (YLH) ad SDK: the data the ad server gets back when a reward is earned.
package com.qq.e.ads.rewardvideo;

public class ServerSideVerificationOptions {
    private final String customData;

    private ServerSideVerificationOptions(String customData) {
        this.customData = customData;
    }

    public String getCustomData() {
        return customData;
    }

    public static class Builder {
        private String customData;

        public Builder setCustomData(String data) {
            customData = data;
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions(customData);
        }
    }
}
