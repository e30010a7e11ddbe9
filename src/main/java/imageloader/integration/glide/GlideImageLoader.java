/*
 * Carries out the loader's operations with Glide. attach registers network and model loaders,
 * pause and resume act on the params' fragment or context, and cache work goes through Glide's
 * memory and disk caches. Load requests go through the GlideRequestor created in the constructor,
 * which is also used for bitmap conversion.
 */
package imageloader.integration.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;

import imageloader.core.loader.AbstractImageLoader;
import imageloader.core.model.BaseModel;
import imageloader.core.okhttp3.OkHttpInstance;
import imageloader.core.util.LogUtil;
import imageloader.core.util.Utils;
import imageloader.integration.glide.net.ProgressModelLoader;

import java.io.File;
import java.io.InputStream;

public class GlideImageLoader extends AbstractImageLoader {

	public GlideImageLoader(){
		// drawableToBitmap depends on this requestor's callback.
		requestor = new GlideRequestor();
	}
	
	@Override
	public void attach(Context context) {
		// Network images go through the shared OkHttp client, and the loader's own models
		// (progress and auto-size) are fetched by url through it.
		Registry registry = Glide.get(context).getRegistry();
		registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(OkHttpInstance.getClient()));
		// Prepending places this factory ahead of any other loader registered for BaseModel.
		registry.prepend(BaseModel.class, InputStream.class, new ProgressModelLoader.Factory());
	}

	@Override
	public void cancel(View view) {
		// Glide.with(view) picks the lifecycle from the view's fragment or activity, and clear
		// cancels that view's pending load and releases its resource.
		Glide.with(view).clear(view);
	}

	@Override
	public void pause() {
		// A fragment takes precedence over the context. If neither is set, nothing is paused or
		// logged.
		if(getParams().getFragment() != null){
			Glide.with(getParams().getFragment()).pauseRequests();
			LogUtil.info("pause all in fragment");
		}else if(getParams().getContext() != null){
			Glide.with(getParams().getContext()).pauseRequests();
			LogUtil.info("pause all in activity");
		}
	}

	@Override
	public void resume() {
		// This uses the same fragment-then-context choice as pause, so the requests paused there
		// are the ones resumed.
		if(getParams().getFragment() != null){
			Glide.with(getParams().getFragment()).resumeRequests();
			LogUtil.info("resume all in fragment");
		}else if(getParams().getContext() != null){
			Glide.with(getParams().getContext()).resumeRequests();
			LogUtil.info("resume all in activity");
		}
	}

	@Override
	public void trimMemory(Context context, int level) {
		Glide.get(context).trimMemory(level);
	}

	@Override
	public void clearMemory(Context context) {
		// Glide requires clearMemory on the main thread.
		Glide.get(context).clearMemory();
	}

	@Override
	public void clearDiskCache(Context context) {
		// Glide requires clearDiskCache on a background thread.
		Glide.get(context).clearDiskCache();
	}

	@Override
	public long getCacheSize(Context context) {
		// image_manager_disk_cache is the default folder name of Glide's internal disk cache.
		File appCacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
		// getExternalCacheDir can return null, in which case this File is only the relative name.
		// A missing folder adds 0 through getFolderSize.
		File externalStorageCacheDir = new File(context.getExternalCacheDir(), "image_manager_disk_cache");
		
		long result;
		long appCacheDirSize = Utils.getFolderSize(appCacheDir);
		long externalStorageCacheDirSize = Utils.getFolderSize(externalStorageCacheDir);
		
		// For example, 3 MB in the app cache and an absent external cache gives 3145728 bytes.
		result = appCacheDirSize + externalStorageCacheDirSize;
		
		return result;
	}

	@Override
	public Bitmap drawableToBitmap(Drawable drawable) {
		return requestor.getCallback().toBitmap(drawable);
	}

	@Override
	public void clear(ImageView view) {
		Glide.with(view).clear(view);
	}

}
