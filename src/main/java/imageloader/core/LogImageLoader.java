package imageloader.core;

/**
 * 图片加载的全局日志监听,通过ImageLoader.init(context, logger)或registerLogger注册
 */
public interface LogImageLoader {
    void onLoadComplete(String url);

    void onLoadFailed(String url, Exception e);
}
