package com.netease.yq.common.adsdk.ad.reponse;

import com.netease.yq.common.adsdk.ad.pic.tool.GifFrame;

/**
 * The reply to an ad image request: the decoded image.
 */
public class GetAdImageResponse extends AdResponse {
    public GifFrame gifFrame;
}
