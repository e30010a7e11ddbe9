// Stand-in for the Meishu ad SDK: the request of one load: the slot (pid) and how many ads.
package com.meishu.sdk.core.ad;

public class MsAdSlot {
    private final String pid;
    private final int fetchCount;

    private MsAdSlot(Builder b) {
        pid = b.pid;
        fetchCount = b.fetchCount;
    }

    public String getPid() {
        return pid;
    }

    public int getFetchCount() {
        return fetchCount;
    }

    public static class Builder {
        private String pid;
        private int fetchCount = 1;

        public Builder setPid(String id) {
            pid = id;
            return this;
        }

        public Builder setFetchCount(int count) {
            fetchCount = count;
            return this;
        }

        public MsAdSlot build() {
            return new MsAdSlot(this);
        }
    }
}
