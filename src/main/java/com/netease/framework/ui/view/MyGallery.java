/*
 * Gallery banner with no spacing, full alpha for unselected items and no fading edge, which can
 * advance on a timer and report analytics for the items it shows. The auto-advance runnable is
 * posted on the view's queue every autoRunInterval ms. setAutoRun and window visibility start it;
 * flings restart it, and detaching or hiding stops it. Paging by fling or timer goes through
 * Gallery's DPAD key handling, and the last item wraps back to the first. Reports pass through
 * reportItem, which acts only for a DiscoverBannerAdapter while statistics are not paused.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.fragments.widgets.DiscoverBannerView;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.statistic.PrisStatistic;

public class MyGallery extends Gallery{

	public MyGallery(Context context) {
		super(context);
		init();
	}
	
	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setStatisticTag(String tag)
	{
		this.statisticTag = tag;
	}
	
	public void setParent(View parent)
	{
		this.parentView = parent;
	}

	private void init()
	{
		setSpacing(0);
		setUnselectedAlpha(1.0f);
		setSoundEffectsEnabled(false);
		setFadingEdgeLength(0);
	}

	private void pageLeft()
	{
		// Reuses Gallery's key handling to move one item left; no KeyEvent is passed.
		onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
	}

	private void pageRight()
	{
		onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation transformation) {
		// Returning false leaves every child untransformed.
		return false;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		setAutoRunning(false);
	}
	
	@Override
	public void setSelection(int position, boolean animate) {
		// The animate flag is not used for animation; it only decides whether the new position is
		// reported.
		setSelection(position);
		if (animate) {
			reportItem(position);
		}
	}
	
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
	}
	
	public void setStatisticPause(boolean pause) {
		statisticPaused = pause;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Restarting the timer keeps an auto-advance from following right after a manual fling.
		removeCallbacks(autoRunnable);
		if (autoRunInterval > 0) {
			postDelayed(autoRunnable, autoRunInterval);
		}
		// A finger moving right pages to the previous item.
		if(e2.getX() > e1.getX())
		{
			pageLeft();
			int position = getSelectedItemPosition() - 1;
			if (position >= 0) {
				reportItem(position);
			}
		}
		else
		{
			pageRight();
			int position = getSelectedItemPosition() + 1;
			if(position <= getCount() - 1)
			{
				reportItem(position);
			}
			// When the computed next position equals the count, the selection jumps to 0 without a
			// report.
			if(position == getCount())
			{
				setSelection(0, false);
			}
		}
		return true;
	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// While a drag moves, ancestors are told not to intercept, so horizontal swipes are
			// not taken by a scrolling parent; releasing on up or cancel returns control to them.
			requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			requestDisallowInterceptTouchEvent(true);
			break;
		}
		
		return super.onTouchEvent(event);
	}
	
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		// Auto-run only while the window is visible and the view and all its ancestors are shown.
		if (visibility == View.VISIBLE && isShown())
		{
			setAutoRunning(true);
		}
		else
		{
			setAutoRunning(false);
		}
	}
	
	private String statisticTag;
	private View parentView;
	private boolean statisticPaused = false;
	private int autoRunInterval;

	/**
	 * 设置自动循环播放间隔
	 * 
	 * @param interval
	 *            播放间隔
	 */
	public void setAutoRun(int interval) {
		autoRunInterval = interval;
		if(autoRunInterval > 0) {
			setAutoRunning(true);
		} else {
			setAutoRunning(false);
		}
	}

	public void setAutoRunning(boolean run)
	{
		// Removing first keeps at most one pending run of autoRunnable.
		removeCallbacks(autoRunnable);
		if (run && autoRunInterval > 0)
		{
			postDelayed(autoRunnable, autoRunInterval);
		}
	}
	
	// simulates a short scroll before moving to the next item
	private void autoScrollToNext()
	{
		// Two synthetic events 10 px apart, with a 10 px distance, nudge the content before paging
		// so the move shows a scroll.
		MotionEvent e1 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
		MotionEvent e2 = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 0, 0);
		onScroll(e1, e2, 10.0f, 0.0f);
		e1.recycle();
		e2.recycle();
		
		pageRight();
	}

	private Runnable autoRunnable = new Runnable()
	{
		public void run()
		{
			int count = getCount();
			// With one item or none, the runnable does not repost, so auto-run stays stopped until
			// setAutoRunning(true) or setAutoRun is called again.
			if (count > 1)
			{
				int position = getSelectedItemPosition();
				int nextPosition = position + 1;
				// For example, with count 4 and position 3, nextPosition becomes 0, and the else
				// branch below jumps to 0 without reporting.
				if (nextPosition == count) {
					nextPosition = 0;
				}
				
				if (position < count - 1)
				{
					autoScrollToNext();
				}
				else
				{
					setSelection(0, false);
				}
				
				if (parentView == null) {
					reportItem(nextPosition);
				} else {
					int[] location = new int[2];
					getLocationInWindow(location);
					
					int[] parentLocation = new int[2];
					parentView.getLocationInWindow(parentLocation);
					
					// Reports only when the gallery's bottom edge lies below the parent's top in
					// window coordinates: a top of 100 with a height of 200 and a parent top of
					// 250 gives 50 and reports; a parent top of 350 gives -50 and skips.
					if(location[1] + getMeasuredHeight() - parentLocation[1] > 0){
						reportItem(nextPosition);
					}
				}
				
				removeCallbacks(autoRunnable);
				postDelayed(autoRunnable, autoRunInterval);
			}
		}
	};
	
	private void reportItem(int position) {
		if (statisticPaused) {
			return ;
		}
		
		SpinnerAdapter adapter = getAdapter();
		if(adapter == null || !(adapter instanceof DiscoverBannerView.DiscoverBannerAdapter)) {
			return ;
		}
		
		SubCenterCategory category = ((DiscoverBannerView.DiscoverBannerAdapter) getAdapter()).getCategory(position);
		if (category != null) {
			PrisStatistic.logEvent(4135, category.getId(), statisticTag, position);
			// Ad items at positions 1 and 3 get extra tracking points; the banner exposure uses
			// position + 1 as a one-based slot number.
			if(category.isFromAd() && category.getAdItem() != null) {
				//x-4 x-6
				if(position == 1) {
					MAStatistic.trackPoint("x-4", new String[]{category.getAdItem().getId()});
				} else if (position == 3) {
					MAStatistic.trackPoint("x-6", new String[]{category.getAdItem().getId()});
				}
				PrisAdUtil.reportAdExposure(category.getAdItem());
				//轮播图banner曝光点
				MAStatistic.trackAdCenterBanner((position + 1), category.getAdItem().getMainTitle(), false);
			} else {
				// Non-ad items are tracked through their DAEvent, when they have one.
				DAEvent e = category.getDaShow();
				if(e != null) {
					MAStatistic.trackCustomEvent(e.getAction(), e.getCategory(), e.getLabel());
				}
			}
		}
	}
}
