package com.netease.util.oauth;

import com.netease.framework.http.THttpMethod;

import org.apache.http.HttpEntity;

import java.util.Map;

/**
 * The credentials of one microblog / note service and the requests signed with them: OAuth 1.0
 * (HMAC-SHA1 over the signature key "consumerSecret&tokenSecret") for the services that sign, and
 * the access token / open id that the OAuth 2 services send as plain parameters.
 */
public class OAuthClient {

    public String consumerKey;

    public String consumerSecret;

    /** The consumer key under the OAuth 2 name (client_id). */
    public String appKey;

    public String token;

    public String tokenSecret;

    public String accessToken;

    public String openId;

    String signatureKey = "";

    public void setConsumer(String key, String secret) {
        consumerKey = key;
        appKey = key;
        consumerSecret = secret;
    }

    public void setToken(String token, String secret) {
        this.token = token;
        tokenSecret = secret;
    }

    public void setSignatureKey(String key) {
        signatureKey = key;
    }

    public OAuthHttpRequest createRequest(THttpMethod method, String url, Map<String, String> params) {
        return createRequest(method, url, params, null);
    }

    /** params go into the query; the request carries the OAuth Authorization header. */
    public OAuthHttpRequest createRequest(THttpMethod method, String url, Map<String, String> params,
            HttpEntity entity) {
        OAuthHttpRequest request = new OAuthHttpRequest(this, method, url, params);
        if (entity != null) {
            request.setEntity(entity);
        }
        request.addHeader("Authorization", request.buildAuthorization());
        return request;
    }
}
