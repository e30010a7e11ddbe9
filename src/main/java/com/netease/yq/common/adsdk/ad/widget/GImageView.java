/*
 * Shows either one scaled bitmap or an animation that walks a linked list of GifFrame objects,
 * with each frame scaled to targetWidth by targetHeight. setImageResource, or
 * setImageResourceASync through the handler, picks static or animated mode. While animating, each
 * onDraw schedules at most one delayed runnable that shows the next frame. setImageBitmap redraws
 * the view, so each shown frame triggers the next onDraw and the chain keeps going. Attaching and
 * detaching the view turn animating on and off.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.netease.yq.common.adsdk.ad.pic.tool.BaseImage;
import com.netease.yq.common.adsdk.ad.pic.tool.GifFrame;
import com.netease.yq.common.adsdk.ad.pic.tool.JPGifDecoder;

import java.util.Vector;

public class GImageView extends ImageView {
	/**
	 * Holds scaled frames in display order; the runnable trims it to the newest two so that older
	 * ones can be recycled.
	 */
	private Vector<Bitmap> bitmaps = new Vector<Bitmap>();
	private GifFrame pendingFrame = null;
	private Bitmap cachedBitmap = null;
	private long frameDelay = 1;
	
	long lastFrameTime = 0;
	/**
	 * Cleared while a frame runnable is pending, so repeated onDraw calls post only one at a time.
	 */
	boolean readyToDraw = true;
	boolean animating = false;
	GifFrame currentFrame = null;
	GifFrame nextFrame = null;
	boolean isGif = false;
	
	private int targetWidth;
	private int targetHeight;
	
	/**
	 * The no-argument Handler binds to the thread that builds the view, so frames sent from other
	 * threads are applied on that thread.
	 */
	private Handler handler = 
			new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					GifFrame frame = (GifFrame)msg.obj;
					setImageResource(frame);
				}
			};
	
	public GImageView(Context context) {
		super(context);
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(this.isGif)
		{
			animating = true;
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		animating = false;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(animating && isGif && readyToDraw){
			if(this.nextFrame == null) return;
			readyToDraw = false;
			
			this.postDelayed(new Runnable(){
				@Override
				public void run()
				{
					// Rechecked because setImageResource may have cleared nextFrame after this
					// runnable was posted.
					if(nextFrame == null)
					{
						readyToDraw = true;
						return;
					}
					long startTime = System.currentTimeMillis();
					Bitmap src = nextFrame.bitmap;
					
					if(src!=null && !src.isRecycled())
					{
						Bitmap scaledBitmap = BaseImage.scale(nextFrame.bitmap,
								targetWidth, targetHeight);
						
			
						if(scaledBitmap != null)
						{
							setImageBitmap(scaledBitmap);
							bitmaps.add(scaledBitmap);

						}
					}
					readyToDraw = true;
			
					nextFrame = nextFrame.next;
					if(nextFrame != null)
					{
						if(nextFrame.next == null)
						{
							//reached the last frame, should decode again
							JPGifDecoder.getInstance().decodeNext(nextFrame);
						}
					}
					

					
					// With three scaled bitmaps, the loop removes and recycles only the oldest
					// one; the newest is the one just set on the view, so it is kept.
					int size = bitmaps.size();
					
					// keep only the two most recent scaled bitmaps alive
					for(int i=0;i<size-2;i++)
					{
						Bitmap bmp = bitmaps.remove(0);
						if(bmp !=null && !bmp.isRecycled())
							bmp.recycle();
					}
					
					if(nextFrame!=null)
					{
						// Time spent scaling is taken off the frame delay: a 100 ms delay after 30
						// ms of work waits 70 ms, and 120 ms of work gives the minimum wait of 1
						// ms.
						long deltaT = System.currentTimeMillis()-startTime;
						if(deltaT>=nextFrame.delay)
						{
							frameDelay=1;
						}
						else
						{
							frameDelay = nextFrame.delay - deltaT;
						}
					}
					
				}
			}, frameDelay);
			
		}
	}
	
	public void setImageResource(GifFrame frame)
	{
		currentFrame = frame;
		nextFrame = frame;
		
			if(frame == null)
			{
				this.isGif = false;
				setImageBitmap(null);
				return;
			}
			
			if(frame.next == null)
			{
				isGif = false;
				Bitmap scaledBitmap = BaseImage.scale(frame.bitmap,
						targetWidth, targetHeight);
				
				if(scaledBitmap != null)
				{
					setImageBitmap(scaledBitmap);
				}
					
			}
			else
			{
				frameDelay = frame.delay;
				isGif = true;
				animating = true;
			}
		
	}
	
	public void setImageResourceASync(GifFrame frame)
	{
		Message msg = new Message();
		msg.obj = frame;
		handler.sendMessage(msg);
	}

}
