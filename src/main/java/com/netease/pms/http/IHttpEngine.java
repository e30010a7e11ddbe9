package com.netease.pms.http;

import java.util.HashMap;

/**
 * Sends the SDK's requests; returns null when no connection could be made.
 */
public interface IHttpEngine {

    IHttpConnection requestGet(String url, HashMap<String, String> headerMap);

    IHttpConnection requestPost(String url, HashMap<String, String> headerMap, byte[] postBody);
}
