package com.netease.yq.common.adsdk.ad.comm.net;

import java.io.ByteArrayInputStream;

/**
 * The body of a reply read into memory, with whether it was also written to the ad cache.
 */
public class ExtByteArrayInputStream extends ByteArrayInputStream {
    public boolean successCache;

    public ExtByteArrayInputStream(byte[] buf, boolean successCache) {
        super(buf);
        this.successCache = successCache;
    }
}
