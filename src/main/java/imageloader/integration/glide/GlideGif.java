/*
 * Adapts a Glide GifDrawable to the loader's Gif type, so start and stop drive the animation.
 * setDrawable must receive a GifDrawable before start or stop is called.
 */
package imageloader.integration.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import imageloader.core.loader.Gif;

public class GlideGif extends Gif {

	private GifDrawable gifDrawable;
	
	@Override
	public void setDrawable(Drawable drawable) {
		super.setDrawable(drawable);
		if(drawable !=null && drawable instanceof GifDrawable){
			gifDrawable = (GifDrawable) drawable;
		}
		// The superclass has already stored the drawable. The check runs on the field, so it only
		// throws when no GifDrawable has been stored by this or an earlier call.
		if(gifDrawable == null){
			throw new IllegalArgumentException("must be GifDrawable of glide");
		}
	}
	
	@Override
	public void start() {
		gifDrawable.start();
	}
	
	@Override
	public void stop() {
		gifDrawable.stop();
	}

}
