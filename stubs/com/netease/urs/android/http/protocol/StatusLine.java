// Stand-in for the sign-in SDK's http layer: a response's status.
package com.netease.urs.android.http.protocol;

public class StatusLine {

    private final int statusCode;
    private final String reasonPhrase;

    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }
}
