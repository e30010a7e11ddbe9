package imageloader.integration.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import imageloader.core.loader.AbstractImageLoader;
import imageloader.core.util.LogUtil;
import imageloader.core.util.Utils;

import java.io.File;

public class GlideImageLoader extends AbstractImageLoader {

	public GlideImageLoader(){
		// drawableToBitmap reads the converter from this requestor, so it must be set at
		// construction.
		requestor = new GlideRequestor();
	}
	
	@Override
	public void attach(Context context) {
	}

	@Override
	public void cancel(View view) {
		Glide.a(view);
	}

	@Override
	public void pause() {
		// A fragment takes precedence over the context. With neither set, pausing does nothing.
		if(getParams().getFragment() != null){
			Glide.a(getParams().getFragment()).b();
			LogUtil.info("pause all in fragment");
		}else if(getParams().getContext() != null){
			Glide.b(getParams().getContext()).b();
			LogUtil.info("pause all in activity");
		}
	}

	@Override
	public void resume() {
		// Mirrors pause: fragment first, then context, otherwise no effect.
		if(getParams().getFragment() != null){
			Glide.a(getParams().getFragment()).c();
			LogUtil.info("resume all in fragment");
		}else if(getParams().getContext() != null){
			Glide.b(getParams().getContext()).c();
			LogUtil.info("resume all in activity");
		}
	}

	@Override
	public void trimMemory(Context context, int level) {
		Glide.a(context).a(level);
	}

	@Override
	public void clearMemory(Context context) {
		Glide.a(context).i();
	}

	@Override
	public void clearDiskCache(Context context) {
		Glide.a(context).j();
	}

	@Override
	public long getCacheSize(Context context) {
		// Sums the image_manager_disk_cache folders in both internal and external cache. A folder
		// that cannot be listed adds 0.
		File appCacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
		File externalStorageCacheDir = new File(context.getExternalCacheDir(), "image_manager_disk_cache");
		
		long result;
		long appCacheDirSize = Utils.getFolderSize(appCacheDir);
		long externalStorageCacheDirSize = Utils.getFolderSize(externalStorageCacheDir);
		
		result = appCacheDirSize + externalStorageCacheDirSize;
		
		return result;
	}

	@Override
	public Bitmap drawableToBitmap(Drawable drawable) {
		return requestor.getDrawableConverter().drawableToBitmap(drawable);
	}

	@Override
	public void clear(ImageView view) {
		Glide.a(view);
	}

}
