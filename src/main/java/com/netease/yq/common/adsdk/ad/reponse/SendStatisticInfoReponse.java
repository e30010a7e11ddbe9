package com.netease.yq.common.adsdk.ad.reponse;

/**
 * The reply to sending one batch of ad statistics, named by the key the batch is stored under.
 */
public class SendStatisticInfoReponse extends AdResponse {
    private final String statisticInfo;

    public SendStatisticInfoReponse(String statisticInfo) {
        this.statisticInfo = statisticInfo;
    }

    public String getStatisticInfo() {
        return statisticInfo;
    }
}
