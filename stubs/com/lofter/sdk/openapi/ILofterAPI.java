// Stand-in for the Lofter open SDK's API handle.
package com.lofter.sdk.openapi;

public interface ILofterAPI {

    /** @return true when the request was handed over (the share counts as sent) */
    boolean sendRequest(SendMessageToLofter.Req req);
}
