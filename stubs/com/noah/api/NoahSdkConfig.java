// Stand-in for the Huichuan (Noah) ad SDK: the app key and the ids the host hands the SDK.
package com.noah.api;

public class NoahSdkConfig {
    public interface NoahOuterSettings {
        String getOAID();

        String getOAID2();
    }

    final String appKey;
    final NoahOuterSettings outerSettings;

    private NoahSdkConfig(Builder b) {
        appKey = b.appKey;
        outerSettings = b.outerSettings;
    }

    public static class Builder {
        private String appKey;
        private NoahOuterSettings outerSettings;

        public Builder setAppKey(String key) {
            appKey = key;
            return this;
        }

        public Builder setOuterSettings(NoahOuterSettings settings) {
            outerSettings = settings;
            return this;
        }

        public NoahSdkConfig build() {
            return new NoahSdkConfig(this);
        }
    }
}
