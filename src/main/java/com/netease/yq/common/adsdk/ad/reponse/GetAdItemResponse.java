package com.netease.yq.common.adsdk.ad.reponse;

import com.netease.yq.common.adsdk.ad.document.AdItem;

import java.util.List;

/**
 * The reply to an ad item request: the items, the seconds until the next request and the roll
 * count, with the raw text of the reply.
 */
public class GetAdItemResponse extends AdResponse {
    private List<AdItem> adItems;
    private int nextRequest;
    private int rolls;
    private String rawData;

    public List<AdItem> getAdItems() {
        return adItems;
    }

    public void setAdItems(AdItem[] adItems) {
        setAdItems(adItems == null ? null : java.util.Arrays.asList(adItems));
    }

    public void setAdItems(List<AdItem> adItems) {
        this.adItems = adItems;
    }

    public int getNextRequest() {
        return nextRequest;
    }

    public void setNextRequest(int nextRequest) {
        this.nextRequest = nextRequest;
    }

    public int getRolls() {
        return rolls;
    }

    public void setRolls(int rolls) {
        this.rolls = rolls;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
