package imageloader.core.url;

import com.netease.nosimage.NOSImageUrlUtil;

import java.util.EnumMap;
import java.util.Map;

/**
 * 按UrlData拼接图片url。默认实现处理NOS图片(缩略图、质量、格式),其他url原样返回;
 * 自定义的UrlMaker通过ImageLoader.registerUrlMaker注册,并用accept声明自己处理的url
 */
public class BaseUrlMaker {
    private static final Map<UrlQuality, Integer> qualities = new EnumMap<>(UrlQuality.class);

    static {
        qualities.put(UrlQuality.LOW, 50);
        qualities.put(UrlQuality.HIGH, 90);
    }

    public static void setQuality(UrlQuality quality, int value) {
        qualities.put(quality, value);
    }

    public static int getQuality(UrlQuality quality) {
        Integer value = qualities.get(quality);
        return value != null ? value : 0;
    }

    public boolean accept(String url) {
        return NOSImageUrlUtil.isNosUrl(url);
    }

    public String makeUrl(String url, UrlData data) {
        if (data == null || !NOSImageUrlUtil.isNosUrl(url)) {
            return url;
        }
        NOSImageUrlUtil.Builder builder = NOSImageUrlUtil.builder(url);
        int width = data.getWidth();
        int height = data.getHeight();
        if (width > 0 && height > 0) {
            builder.thumbnail(width, height, (data.getCrop() != null ? data.getCrop() : UrlCrop.SCALE).mode());
        } else if (width > 0) {
            builder.thumbnailWidth(width);
        } else if (height > 0) {
            builder.thumbnailHeight(height);
        }
        builder.quality(data.getQualityValue());
        if (data.getType() != null) {
            builder.type(data.getType().toString());
        }
        return builder.build();
    }
}
