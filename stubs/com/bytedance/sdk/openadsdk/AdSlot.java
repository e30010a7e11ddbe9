// Stand-in for the ByteDance CSJ (Pangle) ad SDK: the request of one load: the slot, the accepted sizes, the count and the load type.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private final String codeId;
    private final int imgWidth;
    private final int imgHeight;
    private final int adCount;
    private final TTAdLoadType loadType;
    private final String bidAdm;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        imgWidth = b.imgWidth;
        imgHeight = b.imgHeight;
        adCount = b.adCount;
        loadType = b.loadType;
        bidAdm = b.bidAdm;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getImgAcceptedWidth() {
        return imgWidth;
    }

    public int getImgAcceptedHeight() {
        return imgHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public TTAdLoadType getAdLoadType() {
        return loadType;
    }

    public String getBidAdm() {
        return bidAdm;
    }

    public static class Builder {
        private String codeId;
        private int imgWidth;
        private int imgHeight;
        private int adCount = 1;
        private TTAdLoadType loadType = TTAdLoadType.LOAD;
        private String bidAdm;

        public Builder setCodeId(String id) {
            codeId = id;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imgWidth = width;
            imgHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            loadType = type;
            return this;
        }

        public Builder withBid(String adm) {
            bidAdm = adm;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
