// Stand-in for the sign-in SDK's retry helper: an IO failure on the main host may retry, as many
// times as there are backup hosts; the request stays on its own host (no fixed address is
// called). It keeps a log of the attempts.
package com.netease.loginapi.http;

import com.netease.urs.android.http.HttpRequest;

import java.io.IOException;

public class HttpRetryHelper {

    private final String mainHost;
    private final String[] backupHosts;
    private int next;
    private boolean retried;
    private final StringBuilder log = new StringBuilder();

    public HttpRetryHelper(String mainHost, String[] backupHosts) {
        this.mainHost = mainHost;
        this.backupHosts = backupHosts;
    }

    public boolean canRetry(HttpRequest request, Exception e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        if (!(cause instanceof IOException) || next >= backupHosts.length) {
            return false;
        }
        String host = request.getURL().getHost();
        if (!mainHost.equals(host)) {
            return false;
        }
        next++;
        log.append(host).append('#').append(next).append(':').append(cause.getMessage()).append(';');
        retried = true;
        return true;
    }

    /** true when a retry was made. */
    public boolean getRetryResult() {
        return retried;
    }

    @Override
    public String toString() {
        return log.toString();
    }
}
