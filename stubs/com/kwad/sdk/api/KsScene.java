// Stand-in for the Kuaishou ad SDK: the request of one load: the slot (pos id) and the wanted size.
package com.kwad.sdk.api;

public class KsScene {
    private final long posId;
    private final int width;
    private final int height;
    private final int adNum;

    private KsScene(Builder b) {
        posId = b.posId;
        width = b.width;
        height = b.height;
        adNum = b.adNum;
    }

    public long getPosId() {
        return posId;
    }

    public int getAdNum() {
        return adNum;
    }

    public static class Builder {
        private final long posId;
        private int width;
        private int height;
        private int adNum = 1;

        public Builder(long posId) {
            this.posId = posId;
        }

        public Builder width(int w) {
            width = w;
            return this;
        }

        public Builder height(int h) {
            height = h;
            return this;
        }

        public Builder adNum(int n) {
            adNum = n;
            return this;
        }

        public KsScene build() {
            return new KsScene(this);
        }
    }
}
