package com.netease.yq.common.adsdk.ad.reponse;

import java.io.File;

/**
 * The reply to a download: the file it was written to.
 */
public class DownLoadResponse extends AdResponse {
    public File file;
}
