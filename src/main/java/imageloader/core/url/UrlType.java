package imageloader.core.url;

/**
 * 请求的图片格式
 */
public enum UrlType {
    JPG("jpg"),
    PNG("png"),
    WEBP("webp"),
    GIF("gif");

    private final String value;

    UrlType(String value) {
        this.value = value;
    }

    /**
     * 格式名,也是文件后缀
     */
    @Override
    public String toString() {
        return value;
    }
}
