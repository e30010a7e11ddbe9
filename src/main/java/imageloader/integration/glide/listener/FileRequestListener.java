/*
 * Delivers a File result to the LoadListener at most once per listener instance, while reporting
 * each failure and success through the base class.
 */
package imageloader.integration.glide.listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.loader.LoadListener;
import imageloader.core.model.ProgressListener;

import java.io.File;

/*** 自定义RequestListener
 */
public class FileRequestListener extends BaseRequestListener implements RequestListener<File> {
    public FileRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        super(progressListener, loadCompleteCallback, resourceConverter, originalKey);
    }

    /**
     * Set only after a file has actually been delivered. Later onResourceReady calls on this
     * instance then skip delivery but still record success.
     */
    private boolean loadCompleted;

    /**
     * Failures are reported on every call and neither read nor reset loadCompleted.
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        handleLoadFailed(e);
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        if(!loadCompleted) {
            LoadListener loadListener = getLoadListener();
            if(loadListener != null) {
                loadListener.onLoadComplete(resource);
                loadCompleted = true;
            }
        }
        handleResourceReady();
        return false;
    }
}
