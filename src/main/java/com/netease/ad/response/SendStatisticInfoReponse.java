package com.netease.ad.response;

/**
 * The reply to one batch of ad counts; the send key names the stored batch it acknowledges.
 */
public class SendStatisticInfoReponse extends AdResponse {

    private final String sendKey;

    public SendStatisticInfoReponse(String sendKey) {
        super(ESendInfoResponse);
        this.sendKey = sendKey;
    }

    public String getSendKey() {
        return sendKey;
    }
}
