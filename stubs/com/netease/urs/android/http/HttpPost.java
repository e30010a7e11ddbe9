// Stand-in for the sign-in SDK's http layer: a POST request.
package com.netease.urs.android.http;

public class HttpPost extends HttpRequest {

    public HttpPost(String url) {
        super(HttpMethod.POST, url);
    }
}
