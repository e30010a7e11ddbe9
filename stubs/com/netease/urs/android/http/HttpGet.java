// Stand-in for the sign-in SDK's http layer: a GET request.
package com.netease.urs.android.http;

public class HttpGet extends HttpRequest {

    public HttpGet(String url) {
        super(HttpMethod.GET, url);
    }
}
