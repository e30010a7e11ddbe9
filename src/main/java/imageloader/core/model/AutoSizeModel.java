/*
 * Network image model that rebuilds its url for a given size. getSizedUrl sets the decode width
 * and height on its UrlData and lets UrlMakerProxy build the url from the base url and that data.
 */
package imageloader.core.model;

import imageloader.core.url.UrlData;
import imageloader.core.url.UrlMakerProxy;

/**
 * 动态加载最近大小尺寸的图片
 */
public class AutoSizeModel extends BaseModel implements IAutoSizeAction {

    public AutoSizeModel(String url, UrlData urlData) {
        super(url, urlData);
    }

    @Override
    public String getSizedUrl(int decodeWidth,int decodeHeight) {
        return UrlMakerProxy.getInstance().makeUrl(url,urlData.setWidth(decodeWidth).setHeight(decodeHeight));
    }
}
