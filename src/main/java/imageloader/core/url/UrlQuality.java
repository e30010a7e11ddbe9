package imageloader.core.url;

/**
 * 图片质量档位,数值由BaseUrlMaker.setQuality设置
 */
public enum UrlQuality {
    LOW,
    HIGH
}
