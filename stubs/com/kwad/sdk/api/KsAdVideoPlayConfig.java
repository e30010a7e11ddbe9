// Stand-in for the Kuaishou ad SDK: how an ad's video plays.
package com.kwad.sdk.api;

public class KsAdVideoPlayConfig {
    public final boolean dataFlowAutoStart;
    public final int videoAutoPlayType;

    private KsAdVideoPlayConfig(Builder b) {
        dataFlowAutoStart = b.dataFlowAutoStart;
        videoAutoPlayType = b.videoAutoPlayType;
    }

    public static class Builder {
        private boolean dataFlowAutoStart;
        private int videoAutoPlayType;

        public Builder dataFlowAutoStart(boolean start) {
            dataFlowAutoStart = start;
            return this;
        }

        public Builder videoAutoPlayType(int type) {
            videoAutoPlayType = type;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig(this);
        }
    }
}
