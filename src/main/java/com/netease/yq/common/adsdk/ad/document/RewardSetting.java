/*
 * Holds a reward ad's settings as plain fields, read and written through getters and setters with
 * no checks. amount starts at 0 and count at 1 until set, while minSkipSec and silentMode start at
 * 0.
 */
package com.netease.yq.common.adsdk.ad.document;

public class RewardSetting {

    private int amount = 0;
    private int count = 1;
    /** Seconds before the reward ad may be skipped. */
    private int minSkipSec;
    /** 1 when the reward ad plays muted. */
    private int silentMode;

    public int getMinSkipSec() {
        return minSkipSec;
    }

    public void setMinSkipSec(int minSkipSec) {
        this.minSkipSec = minSkipSec;
    }

    public int getSilentMode() {
        return silentMode;
    }

    public void setSilentMode(int silentMode) {
        this.silentMode = silentMode;
    }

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
