package com.netease.ad.net;

import com.netease.ad.response.AdResponse;

import org.json.JSONObject;

/**
 * A fire-and-forget GET (collected ids, monitor URLs); a reply counts as success when it is HTTP
 * 2xx and, if it is JSON with a "result", that result is 0.
 */
public class FBHttpRequester extends AbstractAdRequester {

    private final String url;

    public FBHttpRequester(String url) {
        this.url = url;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected AdResponse parseResponse(int statusCode, String body) {
        AdResponse response = new AdResponse(0);
        response.iResult = AdResponse.ESuccess;
        try {
            JSONObject json = new JSONObject(body);
            if (json.has("result")) {
                response.iResult = json.optInt("result", AdResponse.EParseError);
            }
        } catch (Exception notJson) {
            // a plain reply: the status code decided
        }
        return response;
    }
}
