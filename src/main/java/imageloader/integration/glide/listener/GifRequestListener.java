/*
 * Reports the outcome of File requests without passing the file on. Failures go through the base
 * class, and success is recorded without touching the LoadListener or the completion callback.
 */
package imageloader.integration.glide.listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import imageloader.core.loader.IResourceConverter;
import imageloader.core.loader.LoadCompleteCallback;
import imageloader.core.model.ProgressListener;

import java.io.File;

/*** 自定义RequestListener
 */
public class GifRequestListener extends BaseRequestListener implements RequestListener<File> {
    public GifRequestListener(ProgressListener progressListener, LoadCompleteCallback loadCompleteCallback, IResourceConverter resourceConverter, String originalKey) {
        super(progressListener, loadCompleteCallback, resourceConverter, originalKey);
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        handleLoadFailed(e);
        return false;
    }

    /**
     * Returning false leaves the file to Glide's target; this listener only records success under
     * originalKey.
     */
    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        handleResourceReady();
        return false;
    }
}
