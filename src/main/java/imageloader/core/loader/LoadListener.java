package imageloader.core.loader;

import imageloader.core.model.ProgressListener;

/**
 * 同时监听下载进度和加载结果
 */
public interface LoadListener<T> extends ProgressListener, LoadCompleteCallback<T> {
}
