package com.netease.yq.common.adsdk.ad.document;

public class RewardSetting {

    /**
     * amount starts at 0 and count at 1; setters accept any value.
     */
    private int amount = 0;
    private int count = 1;

    public int getAmount() {
        return amount;
    }

    public int getCount() {
        return count;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
