/*
 * Network image model that carries a ProgressListener for download progress. The two-argument
 * constructor leaves its UrlData null, though BaseModel still checks the url.
 */
package imageloader.core.model;

import imageloader.core.url.UrlData;

/**
 * 提供物理尺寸的图片,同时提供下载进度实时响应功能
 */
public class ProgressModel extends BaseModel {
    private ProgressListener listener;

    public ProgressModel(String url, ProgressListener listener) {
        this(url, null, listener);
    }

    public ProgressModel(String url, UrlData urlData, ProgressListener listener) {
        super(url, urlData);
        this.listener = listener;
    }

    public ProgressListener getListener() {
        return listener;
    }
}
