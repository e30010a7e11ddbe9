/*
 * Adds size-dependent urls to ProgressModel's listener support. getSizedUrl sets the decode size
 * on urlData and has UrlMakerProxy build the url, so urlData must not be null here.
 */
package imageloader.core.model;

import imageloader.core.url.UrlData;
import imageloader.core.url.UrlMakerProxy;

/**
 * 动态加载最近大小尺寸的图片,同时提供下载进度实时响应功能
 */
public class AutoSizeProgressModel extends ProgressModel implements IAutoSizeAction{

    public AutoSizeProgressModel(String url, UrlData urlData, ProgressListener listener) {
        super(url, urlData, listener);
    }

    @Override
    public String getSizedUrl(int decodeWidth,int decodeHeight) {
        return UrlMakerProxy.getInstance().makeUrl(url,urlData.setWidth(decodeWidth).setHeight(decodeHeight));
    }
}
