/*
 * Abstract indicator bar that tracks a current and a total item count and calls subclass hooks
 * when either changes. With auto-hide on, each accepted change cancels any pending fade and posts
 * a new one after a fixed delay. When the fade-out animation ends, the view becomes invisible. The
 * Handler posts on the looper of the thread that constructs the view. Detaching drops the fade
 * runnable and clears the handler's messages, and attaching creates a new runnable.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public abstract class Indicator extends LinearLayout implements Animation.AnimationListener
{
	/**
	 * Milliseconds; also used as the auto-hide delay.
	 */
	private int fadeDuration = 300;
	
	private Handler handler;
	private Runnable fadeRunnable;
	private Animation fadeAnimation;
	
	private int currentItem = -1;
	private int totalItems = -1;
	
	/**
	 * -1 means auto-hide is off; a positive value is the delay before fading.
	 */
	private int autoHideDelay = -1;
	
	public Indicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		init(context);
	}
	
	public Indicator(Context context)
	{
		this(context, null);
	}
	
	private void init(Context context)
	{
		handler = new Handler();
		fadeRunnable = new FadeThread();
		
		setFocusable(false);
	}
	
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if (fadeRunnable == null)
		{
			fadeRunnable = new FadeThread();
		}
	}
	
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		fadeRunnable = null;
		handler.removeCallbacksAndMessages(null);
	}
	
	public int getCurrentItem()
	{
		return currentItem;
	}
	
	public int getTotalItems()
	{
		return totalItems;
	}
	
	public void onAnimationEnd(Animation animation)
	{
		// INVISIBLE rather than GONE, so the bar keeps its layout space after fading.
		setVisibility(View.INVISIBLE);
	}

	public void onAnimationRepeat(Animation animation)
	{
		
	}

	public void onAnimationStart(Animation animation)
	{
		
	}

	protected abstract void onCurrentItemChanged();
	protected abstract void onTotalItemsChanged();
	
	public void setAutoHide(boolean autoHide)
	{
		if (autoHide)
		{
			autoHideDelay = fadeDuration;
			setVisibility(INVISIBLE);
		}
		else
		{
			autoHideDelay = -1;
			setVisibility(VISIBLE);
		}
	}
	
	public void setCurrentItem(int item)
	{
		// Out-of-range or unchanged items are ignored; with totalItems 5, item 5 is rejected, and
		// nothing is accepted before setTotalItems while totalItems is still -1.
		if (item >= 0 && item < totalItems && item != currentItem)
		{
			currentItem = item;
			onCurrentItemChanged();
			
			handler.removeCallbacks(fadeRunnable);
			if (autoHideDelay > 0)
			{
				handler.postDelayed(fadeRunnable, autoHideDelay);
			}
		}
	}
	
	public void setTotalItems(int total)
	{
		if (total != totalItems)
		{
			totalItems = total;
			onTotalItemsChanged();
			
			handler.removeCallbacks(fadeRunnable);
			if (autoHideDelay > 0)
			{
				handler.postDelayed(fadeRunnable, autoHideDelay);
			}
		}
		
		// Reset even when the total is unchanged, so the next setCurrentItem with any valid index,
		// including the previous one, takes effect.
		currentItem = -1;
	}
	
	private class FadeThread implements Runnable
	{
		public void run()
		{
			// The fade animation is loaded once and reused, with this view as its listener.
			if (fadeAnimation == null)
			{
				fadeAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
				fadeAnimation.setAnimationListener(Indicator.this);
			}
			startAnimation(fadeAnimation);
		}
	}
}
