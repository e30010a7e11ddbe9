package com.netease.util.oauth;

import com.netease.framework.http.THttpMethod;
import com.netease.framework.http.THttpRequest;
import com.netease.util.Base64;
import com.netease.util.BaseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** A request of an OAuthClient, signed by OAuth 1.0 rules (HMAC-SHA1). */
public class OAuthHttpRequest extends THttpRequest {

    private static final SecureRandom random = new SecureRandom();

    private final OAuthClient client;

    OAuthHttpRequest(OAuthClient client, THttpMethod method, String url, Map<String, String> params) {
        super(url, method);
        this.client = client;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                addUrlParam(e.getKey(), e.getValue());
            }
            buildFullUrl();
        }
    }

    public String getUrl() {
        return getFullUrl();
    }

    /** Puts the signed oauth_* parameters into the query, for a url that is opened elsewhere. */
    public void sign() {
        for (Map.Entry<String, String> e : signedParams().entrySet()) {
            addUrlParam(e.getKey(), e.getValue());
        }
        buildFullUrl();
    }

    String buildAuthorization() {
        StringBuilder sb = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : signedParams().entrySet()) {
            sb.append(e.getKey()).append("=\"").append(BaseUtil.urlEncode(e.getValue())).append("\", ");
        }
        return sb.substring(0, sb.length() - 2);
    }

    /** The oauth_* parameters with oauth_signature over the method, the url and all parameters. */
    private TreeMap<String, String> signedParams() {
        TreeMap<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", client.consumerKey);
        if (client.token != null) {
            oauth.put("oauth_token", client.token);
        }
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_nonce", Long.toHexString(random.nextLong()));
        oauth.put("oauth_version", "1.0");

        String url = getFullUrl();
        int q = url.indexOf('?');
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            pairs.add(BaseUtil.urlEncode(e.getKey()) + "=" + BaseUtil.urlEncode(e.getValue()));
        }
        if (q >= 0) {
            for (String p : url.substring(q + 1).split("&")) {
                if (p.length() > 0) {
                    int eq = p.indexOf('=');
                    String name = eq < 0 ? p : p.substring(0, eq);
                    String value = eq < 0 ? "" : p.substring(eq + 1);
                    pairs.add(BaseUtil.urlEncode(decode(name)) + "=" + BaseUtil.urlEncode(decode(value)));
                }
            }
        }
        Collections.sort(pairs);
        StringBuilder normalized = new StringBuilder();
        for (String p : pairs) {
            if (normalized.length() > 0) {
                normalized.append('&');
            }
            normalized.append(p);
        }
        String base = getMethod().name() + "&" + BaseUtil.urlEncode(q >= 0 ? url.substring(0, q) : url) + "&"
                + BaseUtil.urlEncode(normalized.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(client.signatureKey.getBytes("UTF-8"), "HmacSHA1"));
            oauth.put("oauth_signature", new String(Base64.encode(mac.doFinal(base.getBytes("UTF-8"))), "UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return oauth;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
