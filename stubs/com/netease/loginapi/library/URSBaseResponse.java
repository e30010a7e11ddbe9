// Stand-in for the sign-in SDK's base of parsed replies (keeps the reply's headers).
package com.netease.loginapi.library;

import com.netease.urs.android.http.Header;

public class URSBaseResponse {

    private transient Header[] responseHeaders;

    public void setResponseHeaders(Header[] headers) {
        this.responseHeaders = headers;
    }

    public Header[] getResponseHeaders() {
        return responseHeaders;
    }
}
