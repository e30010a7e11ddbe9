package imageloader.core.loader;

/**
 * 加载结果回调,T为需要的结果类型(Bitmap, File, Gif)
 */
public interface LoadCompleteCallback<T> {
    void onLoadComplete(T result);

    void onLoadFailed(Exception e);
}
