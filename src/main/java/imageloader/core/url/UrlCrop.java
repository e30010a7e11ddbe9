package imageloader.core.url;

/**
 * 缩略图的裁剪方式:按比例缩放、居中裁剪、缩放到框内
 */
public enum UrlCrop {
    SCALE('x'),
    CROP('y'),
    FIT('z');

    private final char mode;

    UrlCrop(char mode) {
        this.mode = mode;
    }

    public char mode() {
        return mode;
    }
}
