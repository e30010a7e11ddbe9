package imageloader.core.model;

/**
 * 下载进度监听
 */
public interface ProgressListener {
    void progress(long bytesRead, long contentLength, boolean done);
}
