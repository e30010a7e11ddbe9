package imageloader.core.url;

/**
 * 拼接图片url所需的尺寸、质量、格式和裁剪方式
 */
public class UrlData {
    private int width;
    private int height;
    private UrlQuality quality;
    private int qualityValue;
    private UrlType type;
    private UrlCrop crop;

    public int getWidth() {
        return width;
    }

    public UrlData setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public UrlData setHeight(int height) {
        this.height = height;
        return this;
    }

    public UrlQuality getQuality() {
        return quality;
    }

    public UrlData setQuality(UrlQuality quality) {
        this.quality = quality;
        return this;
    }

    /**
     * 显式设置的质量值优先,否则取质量档位对应的值,都没有时为0
     */
    public int getQualityValue() {
        if (qualityValue > 0) {
            return qualityValue;
        }
        return quality != null ? BaseUrlMaker.getQuality(quality) : 0;
    }

    public UrlData setQualityValue(int qualityValue) {
        this.qualityValue = qualityValue;
        return this;
    }

    public UrlType getType() {
        return type;
    }

    public UrlData setType(UrlType type) {
        this.type = type;
        return this;
    }

    public UrlCrop getCrop() {
        return crop;
    }

    public UrlData setCrop(UrlCrop crop) {
        this.crop = crop;
        return this;
    }

    /**
     * 改为指定的质量档位,清除显式的质量值
     */
    public UrlData withQuality(UrlQuality quality) {
        this.quality = quality;
        this.qualityValue = 0;
        return this;
    }

    public UrlData copy() {
        UrlData data = new UrlData();
        data.width = width;
        data.height = height;
        data.quality = quality;
        data.qualityValue = qualityValue;
        data.type = type;
        data.crop = crop;
        return data;
    }

    @Override
    public String toString() {
        return "UrlData{width=" + width + ", height=" + height + ", quality=" + quality
                + ", qualityValue=" + qualityValue + ", type=" + type + ", crop=" + crop + "}";
    }
}
