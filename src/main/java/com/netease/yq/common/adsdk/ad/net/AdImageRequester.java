/*
 * Fetches an image by GET with caching enabled, saves the raw bytes to AdImgCache under the MD5 of
 * the URL, and decodes them with JPGifDecoder into a gifFrame that records the cached file path
 * and the URL's extension. An empty body, any exception or an OutOfMemoryError gives
 * AdResponse(-3) instead of an image.
 */
package com.netease.yq.common.adsdk.ad.net;

import com.netease.yq.common.adsdk.ad.comm.net.HttpRequestData;
import com.netease.yq.common.adsdk.ad.document.AdImgCache;
import com.netease.yq.common.adsdk.ad.pic.tool.BaseImage;
import com.netease.yq.common.adsdk.ad.pic.tool.JPGifDecoder;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.GetAdImageResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.io.InputStream;

public class AdImageRequester extends AbstractAdRequester {

    private String imageUrl;
    private int imageFormat = 0;
    /**
     * Passed unchanged to JPGifDecoder.decode.
     */
    private boolean decodeGif = true;
    
	public AdImageRequester(String imageUrl, boolean decodeGif) {
		this.imageUrl = imageUrl;
        this.imageFormat = BaseImage.getImageFormat(imageUrl);
        this.decodeGif = decodeGif;
	}
	
	@Override
	HttpRequestData createRequestData() {
		HttpRequestData requestData = new HttpRequestData();
		requestData.setUrl(imageUrl);
		requestData.setGetMethod(true);
        requestData.enableCache();
		
		return requestData;
	}

    @Override
    AdResponse parseResponse(InputStream is) {
        try {
            // The whole body is read into memory; a null or empty result falls through to code -3.
            byte[] _data = Tools.readStream(is);
            if (_data != null && _data.length > 0) {
                // Saved before decoding, so the cache keeps the bytes even when decoding fails
                // afterwards.
                AdImgCache.saveAd(_data, Tools.md5Digest(imageUrl));
				AppLog.verbose("AdImageRequester after save.");
                GetAdImageResponse getAdImageResponse = new GetAdImageResponse();
                getAdImageResponse.gifFrame = JPGifDecoder.getInstance().decode(_data, this.decodeGif);
                // If decode returns null, this line throws and the result is -3, although the file
                // has already been cached.
                getAdImageResponse.gifFrame.filePath = AdImgCache.getAdFilePath(imageUrl);
                getAdImageResponse.gifFrame.extension = Tools.getExt(imageUrl);
                getAdImageResponse.code = 0;
                return getAdImageResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oom){
            AppLog.e("parseResponse oom error:"+oom.getLocalizedMessage(),oom);
        }
        return new AdResponse(-3);
    }
}
