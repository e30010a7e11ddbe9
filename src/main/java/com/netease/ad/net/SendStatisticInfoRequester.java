package com.netease.ad.net;

import com.netease.ad.document.AdConfig;
import com.netease.ad.document.AdCounter;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.SendStatisticInfoReponse;
import com.netease.ad.tool.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Posts one stored batch of ad counts to {server}stat as
 * app=..&platform=android&key=..&stat=[{"id","flight_id","show","click","download","startp"},...];
 * the server answers {"result":0} once it has them.
 */
public class SendStatisticInfoRequester extends AbstractAdRequester {

    private final String sendKey;
    private final AdCounter.AdEvent[] events;

    public SendStatisticInfoRequester(String sendKey, AdCounter.AdEvent[] events) {
        this.sendKey = sendKey;
        this.events = events;
    }

    @Override
    protected String getUrl() {
        return util.getURL(util.API_STATISTICS);
    }

    @Override
    protected byte[] getPostBody() {
        JSONArray stat = new JSONArray();
        for (AdCounter.AdEvent event : events) {
            stat.put(event.toJSONObject());
        }
        String body = "app=" + util.encode(AdConfig.getAppID())
                + "&platform=" + util.encode(AdConfig.platform)
                + "&key=" + util.encode(sendKey)
                + "&stat=" + util.encode(stat.toString());
        return body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    protected AdResponse parseResponse(int statusCode, String body) {
        SendStatisticInfoReponse response = new SendStatisticInfoReponse(sendKey);
        try {
            response.iResult = new JSONObject(body).optInt("result", AdResponse.EParseError);
        } catch (Exception e) {
            response.setException(e);
            response.iResult = AdResponse.EParseError;
        }
        return response;
    }
}
