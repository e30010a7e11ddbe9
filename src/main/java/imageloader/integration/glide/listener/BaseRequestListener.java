/*
 * Holds the state shared by the Glide request listeners and reports their outcomes. Subclasses
 * pass Glide's callbacks to handleLoadFailed or handleResourceReady and deliver resources
 * themselves through getLoadListener.
 */
package imageloader.integration.glide.listener;

import com.bumptech.glide.load.engine.GlideException;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.model.ProgressListener;
import imageloader.core.util.Environment;
import imageloader.core.util.LogUtil;

/*** 自定义RequestListener
 */
public abstract class BaseRequestListener {
    protected ProgressListener progressListener;
    protected LoadCompleteCallback loadCompleteCallback;
    protected IResourceConverter resourceConverter;
    protected String originalKey;

    public BaseRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        this.progressListener = progressListener;
        this.loadCompleteCallback = loadCompleteCallback;
        this.resourceConverter = resourceConverter;
        this.originalKey = originalKey;
    }

    /**
     * The progress listener serves as the load listener only when it also implements LoadListener;
     * otherwise subclasses deliver nothing.
     */
    protected LoadListener getLoadListener() {
        if (progressListener != null && progressListener instanceof LoadListener) {
            return (LoadListener) progressListener;
        }
        return null;
    }

    /**
     * Notifies the LoadListener, then the completion callback, then the log and global monitor,
     * all with the same exception, which may be null.
     */
    protected void handleLoadFailed(GlideException e) {
        if (progressListener != null && progressListener instanceof LoadListener) {
            ((LoadListener) progressListener).onLoadFailed(e);
        }

        if(loadCompleteCallback != null) {
            loadCompleteCallback.onLoadFailed(e);
        }

        LogUtil.log("onException original: " + originalKey);
        Environment.getLoadMonitor().onLoadFailed(originalKey, e);
    }

    /**
     * Success only reaches the log and monitor under originalKey; the completion callback is not
     * called here.
     */
    protected void handleResourceReady() {
        LogUtil.log("onResourceReady original: " + originalKey);
        Environment.getLoadMonitor().onLoadSuccess(originalKey);
    }
}
