// Stand-in for the Huichuan (Noah) ad SDK: options of one load.
package com.noah.api;

public class RequestInfo {
    public boolean needDownloadConfirm;
}
