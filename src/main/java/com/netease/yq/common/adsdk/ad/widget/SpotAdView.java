/*
 * Shows the item's first frame, fills ten progress bars blue over duration milliseconds on a
 * worker thread, then finishes the host Activity. A click instead interrupts the worker, finishes
 * the Activity and runs the ad action. It expects adImage, at least ten progressBars with
 * ShapeDrawable backgrounds, and an Activity context.
 */
package com.netease.yq.common.adsdk.ad.widget;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.yq.common.adsdk.ad.document.AdAction;
import com.netease.yq.common.adsdk.ad.document.AdItem;

public class SpotAdView extends FrameLayout {
	AdAction adAction;
	
	AdItem adItem;
	Thread worker;
	ImageView adImage;
	ImageView[] progressBars;
	int duration;
	int progress;
	
	public void setAdItem(AdItem aditem){
		adItem = aditem;
		adAction = new AdAction(adItem);
		this.setClickable(true);
		this.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				if (worker != null) {
					worker.interrupt();
				}
				((Activity)getContext()).finish();
				adAction.performAction(SpotAdView.this);
			}});
		adImage.setImageBitmap(aditem.getGifFrame().bitmap);
		Thread t = new Thread(
				new Runnable(){
					@Override
					public void run() {
						progress = 0;
						for(int i=0;i<10;i++){
							progress = i;
							// The posted runnable reads progress when it runs, so it colors every
							// bar up to the latest step.
							SpotAdView.this.post(new Runnable(){
								@Override
								public void run()
								{
									for(int j=0;j<=progress;j++)
									{
										((ShapeDrawable)progressBars[j].getBackground()).getPaint().setColor(0xff0000ff);
										progressBars[j].invalidate();
									}
								}});
							try {
								// Uses integer division: a duration of 5000 sleeps 500 ms per
								// step, about five seconds in all.
								Thread.sleep(duration/10);
							} catch (InterruptedException e) {
								e.printStackTrace();
								return;
							}
						}
						// Catches an interrupt that came after the last sleep, so a clicked or
						// detached view skips the automatic finish.
						if (Thread.currentThread().isInterrupted()) {
							return;
						}
						SpotAdView.this.post(new Runnable(){
							@Override
							public void run() {
								((Activity)SpotAdView.this.getContext()).finish();
							}
						});
					}
				});
		worker = t;
		t.start();
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow(){
		if (worker != null) {
			worker.interrupt();
		}
		super.onDetachedFromWindow();
	}
	
	protected SpotAdView() {
		super(null);
	}
}
