/*
 * Checked exception that AbstractAdRequester throws when network use is not allowed; it maps to
 * code -5.
 */
package com.netease.yq.common.adsdk.ad.net;

public class DefException extends Exception{
    public DefException() {
        super();
    }

    public DefException(String s) {
        super(s);
    }
}
