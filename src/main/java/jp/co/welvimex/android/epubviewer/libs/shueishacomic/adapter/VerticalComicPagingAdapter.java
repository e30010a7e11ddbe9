/*
 * Shows single pages fitted to the screen width for vertical scrolling. Each page view is as tall
 * as its page scaled to that width, and never shorter than the screen. At minimum scale,
 * horizontal movement is pinned to zero, and a vertical drag is taken only if the view accepts the
 * new y position. Otherwise the drag is left to the pager. Single taps at minimum scale ask the
 * listener to move or snap, and double taps report NONE.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ContentMode;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class VerticalComicPagingAdapter extends ComicPagingAdapter{

	/**
	 * コンストラクタ
	 */

	public VerticalComicPagingAdapter(View view, Comic pComic, Context pContext) { 
		super(view, pComic, pContext);
	}
	
	/**
	 * ZoomViewのインスタンスを取得します
	 * @return
	 */
	@Override
	public View getView(Context context) {
		final ZoomView zoomView = (ZoomView) super.getView(context);
		// Padding is applied vertically instead of horizontally, and the width padding is cleared.
		zoomView.setHeightPadding(mZoomViewPadding);
		zoomView.setWidthPadding(0.0f);
		zoomView.setContentMode(ContentMode.WIDTH_FIT);
		// Starts the view empty until the load thread posts the decoded bitmap.
		zoomView.setBitmap(null);

		zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoomView.getScale() != zoomView.getMinimumScale()) {
					zoomView.resetPositionAndScale();
					return true;
				}
				LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");
				ComicPagingAdapterListener.PagePosition pagePos = ComicPagingAdapterListener.PagePosition.NONE;
				listener.comicPagingViewDidDoubleTapped(e.getX(), e.getY(), pagePos);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				LogUtil.v("ZoomViewGestureDetector", "onScroll");
				PointF newPosition = new PointF(zoomView.getPosition().x -(distanceX / zoomView.getScale()), zoomView.getPosition().y - (distanceY/zoomView.getScale()));
				// When zoomed the view always pans. At minimum scale it scrolls only while the new
				// y stays valid, and otherwise returns false so the pager handles the drag.
				if (zoomView.isYPositionIsValid(newPosition.y) || zoomView.getScale() != zoomView.getMinimumScale()) {
					if (zoomView.getScale() == zoomView.getMinimumScale()) {
						// Keeps the width-fitted page from sliding sideways while not zoomed.
						newPosition.x = 0;
					}
					zoomView.moveTo(newPosition.x, newPosition.y);
					return true;
				}
				return false;
			}
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				LogUtil.v("ZoomViewGestureDetector", "onSingleTapConfirmed");
				if (zoomView.getScale() == zoomView.getMinimumScale()) {
					listener.onMovePageOrSnapToNextEvent();
				} else {
					zoomView.resetPositionAndScale();
				}

				return true;
			}
		}));
		// The progress view is hidden as soon as a page view is built, and mProgress is used
		// without the null check the load thread applies.
		mProgress.setVisibility(View.INVISIBLE);
		return zoomView;
	}
	
	public int getViewSize(int index, int width, int height) {
		LogUtil.v("ComicPagingAdapter", "Width:" + width + ", Height:" + height + ", Position=" + index);
		Page page = mComic.getPage(index);
		if( page == null ) {
			LogUtil.w("VerticalComicPagingAdapter", "page is null");
			return super.getViewSize(index, width, height);
		}
		// Example: width 1080 and an 800x3000 page give scale 1.35 and height 4050, which is
		// returned. An 800x1000 page gives 1350, so a screen height of 1920 is returned instead.
		float scale = width / (float) page.getSize().getWidth();
		return (int)Math.max( page.getSize().getHeight() * scale, height);
	}
}
