package com.netease.ad.response;

import com.netease.ad.document.AdItem;

/**
 * The ads of one category and location, with the seconds until the next request, the number of
 * rotation slots and the hash of the ad set.
 */
public class GetAdItemResponse extends AdResponse {

    private AdItem[] adItem;
    private int nextTime;
    private int rollsCnt;
    private String adHash;

    public GetAdItemResponse() {
        super(EGetAdResponse);
    }

    public AdItem[] getAdItem() {
        return adItem;
    }

    public void setAdItem(AdItem[] adItem) {
        this.adItem = adItem;
    }

    public int getNextTime() {
        return nextTime;
    }

    public void setNextTime(int nextTime) {
        this.nextTime = nextTime;
    }

    public int getRollsCnt() {
        return rollsCnt;
    }

    public void setRollsCnt(int rollsCnt) {
        this.rollsCnt = rollsCnt;
    }

    public String getAdHash() {
        return adHash;
    }

    public void setAdHash(String adHash) {
        this.adHash = adHash;
    }
}
