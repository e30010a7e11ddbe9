/*
 * Spread adapter variant that fits pages to the view height and reports a view width wide enough
 * to hold a spread's pages side by side at that height. As a result, a wide spread can extend past
 * the screen width. It turns off the blank area the parent adds beside a lone page in a spread. It
 * also replaces the gestures: a tap at minimum scale always asks the listener to move or snap, and
 * a double tap passes raw screen coordinates with no page position.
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
import jp.co.welvimex.android.epubviewer.libs.zoomview.HorizontalAlign;
import jp.co.welvimex.android.epubviewer.libs.zoomview.SimpleZoomViewOnGestureListener;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class PortraitSpreadComicPagingAdapter extends SpreadComicPagingAdapter{

	/**
	 * コンストラクタ
	 */

	public PortraitSpreadComicPagingAdapter(View view, Comic pComic, Context pContext) { 
		super(view, pComic,pContext);
	}
	
	
	/**
	 * Worked example: left and right pages of 800x1200 with view height 1000 give dWidth 1600,
	 * dHeight 1200, scale about 0.833 and a result of 1333, which beats a width of 1080. A lone
	 * 800x1200 page gives 667, so the view width 1080 is returned.
	 */
	public int getViewSize(int index, int width, int height) {
		LogUtil.v("ComicPagingAdapter", "Width:" + width);
		Page left = mComic.getLeftPageBySpread(index);
		Page right = mComic.getRightPageBySpread(index);
        Page center = mComic.getCenterPageBySpread(index);
		if( left == null && right == null && center == null) {
			LogUtil.w("PortraitSpreadComicAdapter", "page is null");
			return super.getViewSize(index, width, height);
		}
		float dWidth = 0;
		float dHeight = 0;
		if (left != null) {
			dWidth += left.getSize().getWidth();
			// Height is the tallest present page and width is the sum, as if the pages sat side by
			// side.
			dHeight = Math.max(0, left.getSize().getHeight());
		}
		if (right != null) {
			dWidth += right.getSize().getWidth();
			dHeight = Math.max(dHeight, right.getSize().getHeight()); 
		}
		if (center != null) {
			dWidth += center.getSize().getWidth();
            dHeight = Math.max(dHeight, center.getSize().getHeight());
		}
		// The scale maps the tallest page onto the view height, matching the HEIGHT_FIT mode set
		// in getView.
		float scale = ((float)height) / (float) (dHeight);
 
		return (int)Math.max(width, dWidth * scale);
	}

	protected boolean shouldCreateDummyAreaForSpread() {
		// false makes the parent's spread loader skip the page-width margin beside a single-sided
		// spread.
		return false;
	}
	@Override
	public View getView(Context context) {
		final ZoomView zoomView = (ZoomView) super.getView(context);
		// Overrides the ASPECT_FIT chosen by the parent chain so the drawn content matches the
		// height-based width from getViewSize.
		zoomView.setContentMode(ContentMode.HEIGHT_FIT);
		zoomView.setHorizontalAlign(HorizontalAlign.CENTER);
		zoomView.setWidthPadding(mZoomViewPadding);

		// Replaces the detector installed by the parent chain, so only these handlers are active.
		zoomView.setGestureDetector(new GestureDetector(context, new SimpleZoomViewOnGestureListener(zoomView) {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				LogUtil.v("ComicPagingAdapter", "PagingAdapterDoubleTap");

				if (zoomView.getScale() != zoomView.getMinimumScale()) {
					zoomView.resetPositionAndScale();
				} else {
					// Unlike the parents, this passes raw screen coordinates and a null
					// PagePosition, so the listener must accept null.
					listener.comicPagingViewDidDoubleTapped( e.getX(), e.getY(), null);
				}
				return true;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

				LogUtil.v("ZoomViewGestureDetector", "onScroll");
				if (zoomView.getScale() == zoomView.getMinimumScale()) {
					return false;
				}
				PointF newPosition = new PointF(zoomView.getPosition().x - (distanceX / zoomView.getScale()), zoomView.getPosition().y - (distanceY/zoomView.getScale()));
				zoomView.moveTo(newPosition.x, newPosition.y);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// pf and the position arithmetic feed only the log line.
				PointF pf = zoomView.getImagePositionFromDisplayPosition(new PointF(e.getX(), e.getY()));
				LogUtil.v("ZoomViewGestureDetector", "onSingleTapConfirmed:" +e.getX() + ","+pf.x+ "," +(zoomView.getPosition().x - (zoomView.getWidth()/zoomView.getScale())));
				// There is no centre menu zone here: any tap at minimum scale goes to
				// onMovePageOrSnapToNextEvent.
				if (zoomView.getScale() == zoomView.getMinimumScale()) {
					listener.onMovePageOrSnapToNextEvent();
					return true;
				} else {
					zoomView.resetPositionAndScale();
				}

				return true;
			}
		}));
		return zoomView;
	}
}
