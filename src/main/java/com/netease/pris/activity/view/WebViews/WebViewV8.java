/*
 * Runs drag-based text selection on a WebView while the shift state is on, handling one-finger
 * touches itself and passing the rest to the superclass. Touch points are kept in view coordinates
 * plus scroll and converted to content coordinates for moveSelection. They are stored as a
 * start/end pair, with -1 meaning empty. ACTION_DOWN picks a mode: first drag, existing selection,
 * or dragging one of two handles whose hit rectangles onDraw refreshes. Moves past the touch slop
 * extend or re-anchor the selection, and ACTION_UP finalises it and shows the pop-up menu above
 * it, saving the anchor for showSubMenu.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.netease.imageex.mpcontroller.MotionEventWrapper;
import com.netease.pris.R;
import com.netease.pris.activity.view.PopMenuWindow;
import com.netease.util.NumberUtils;

import java.lang.reflect.Method;

public class WebViewV8 extends WebViewAdapter {

	public WebViewV8(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public WebViewV8(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WebViewV8(Context context) {
		super(context);
		init(context);
	}

	private void init(Context ctx) {
		ViewConfiguration configuration = ViewConfiguration.get(ctx);
		// The slop is squared once so moves can be compared as dx*dx+dy*dy without a square root;
		// e.g. a slop of 8 gives 64.
		mTouchSlopSquare = configuration.getScaledTouchSlop()
				* configuration.getScaledTouchSlop();
		// 算出 PopWin 小箭头的位置
		mOffset = ctx.getResources().getDimensionPixelSize(
				R.dimen.popwin_anchor_offset_size);
	}

	@Override
	public boolean isSelecting() {
		return getShiftIsPressed();
	}

	@Override
	public void cancelTextSelection() {
		// Zeroing the first-down point makes isStartSelect false, which stops handle drawing and
		// the focus override; the -1 corners make isSeletingText false.
		mFirstDownX = mFirstDownY = 0;
		lastStartX = lastStartY = lastEndX = lastEndY = -1;
		mMode = NORMAL_FIRST_MODE;
		setExtendSelection(false);
		commitCopyText_V4_V5_V6_V7_V8();
		notifySelectionListenerEnd();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// While a shift selection is under way and a pop-up menu exists, the superclass is told
		// the window still has focus; exceptions it throws are swallowed.
		if (getShiftIsPressed() && isStartSelect() && mPopMenuWindow != null) {
			hasWindowFocus = true;
		}
		try {
			super.onWindowFocusChanged(hasWindowFocus);
		} catch (Exception ignored) {
		}
	}

	@Override
	public void doBeginSelectText() {
		emulateShiftHeldExtend();
		doPrepareSelectText();
	}

	@Override
	public void doCopySelection() {
		commitCopyText_V4_V5_V6_V7_V8();
		cancelSelection();
	}

	@Override
	public void cancelSelection() {
		// Same reset as cancelTextSelection, but after the superclass cancel and without
		// committing text or notifying the listener.
		super.cancelSelection();
		mFirstDownX = mFirstDownY = 0;
		lastStartX = lastStartY = lastEndX = lastEndY = -1;
		mMode = NORMAL_FIRST_MODE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing the handles also refreshes the hit rectangles that ACTION_DOWN tests.
		if (getShiftIsPressed() && isStartSelect()) {
			drawTextSelectionHandles(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEventWrapper mew = MotionEventWrapper.wrap(event);
		// Only one-finger gestures in shift mode are handled here; multi-touch and normal mode go
		// to the superclass.
		if (getShiftIsPressed() && mew.getPointerCount() == 1) {

			int action = mew.getAction();
			// Adding scroll puts the point in the same space the handle rectangles are drawn in.
			mCurrentTouchX = mew.getX() + this.getScrollX();
			mCurrentTouchY = mew.getY() + this.getScrollY();
			// Measured from the last point that passed the slop test, so a slow drag adds up until
			// it crosses the slop.
			float deltaMoveX = mLastTouchX - mCurrentTouchX;
			float deltaMoveY = mLastTouchY - mCurrentTouchY;
			int deltaMoveXInt = (int) deltaMoveX;
			int deltaMoveYInt = (int) deltaMoveY;

			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				beConfirmMove = false;
				mFirstDownX = mCurrentTouchX;
				mFirstDownY = mCurrentTouchY;
				mLastTouchX = mFirstDownX;
				mLastTouchY = mFirstDownY;
				mMode = NORMAL_FIRST_MODE;
				// With a selection present, the mode becomes NORMAL_MODE, or a handle drag when
				// the down point lies in a handle rectangle from the last draw; the start handle
				// is tested first.
				if (isSeletingText()) {
					if (mMode == NORMAL_FIRST_MODE) {
						mMode = NORMAL_MODE;
					}

					if (mSelectStartHandlerRec.contains(
							(int) mCurrentTouchX, (int) mCurrentTouchY)) {
						mMode = START_HANDLER_DRAG_MODE;
					} else if (mSelectEndHandlerRec.contains(
							(int) mCurrentTouchX, (int) mCurrentTouchY)) {
						mMode = END_HANDLER_DRAG_MODE;
					}
				}
			}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				int lastEventX, lastEventY;
				lastEventX = viewToContentX((int) mCurrentTouchX);
				lastEventY = viewToContentY((int) mCurrentTouchY);

				if (isSeletingText()) {
					if (mMode == START_HANDLER_DRAG_MODE
							|| mMode == END_HANDLER_DRAG_MODE) {

						// After a confirmed drag the end keeps its value; after a tap on a handle,
						// the end moves to the tap point.
						if (beConfirmMove) {
							lastEventX = lastEndX;
							lastEventY = lastEndY;
						}

						lastEndX = lastEventX;
						lastEndY = lastEventY;

						moveSelection(lastStartX, lastStartY, lastEndX,
								lastEndY);
					} else if (mMode == NORMAL_MODE) {

						// A release without a confirmed move extends from the fixed start to the
						// release point, swapping so the earlier point is start; e.g. releasing
						// above the start makes the release point the new start and the old start
						// the end.
						if (!beConfirmMove) {
							/* 这种情况说明 MotionEventMove 部分没有处理到 放开时释放的最后一个点 进行判断 */
							if (isP1LargerThanP0(lastStartX, lastStartY,
									lastEventX, lastEventY)) {
								moveSelection(lastStartX, lastStartY, lastEventX,
										lastEventY);
								lastEndX = lastEventX;
								lastEndY = lastEventY;
							} else {
								moveSelection(lastEventX, lastEventY,
										lastStartX, lastStartY);
								lastEndX = lastStartX;
								lastEndY = lastStartY;
								lastStartX = lastEventX;
								lastStartY = lastEventY;
							}
						}

					}

				} else {// 单击选择
					// With no selection yet, a tap without movement orders the down and up points
					// with isP1LargerThanP0; after a confirmed move, the corners set in
					// ACTION_MOVE are reused.
					if (mMode == NORMAL_FIRST_MODE) {

						int firstDownX = viewToContentX((int) mFirstDownX);
						int firstDownY = viewToContentY((int) mFirstDownY);
						int currentX = viewToContentX((int) mCurrentTouchX);
						int currentY = viewToContentY((int) mCurrentTouchY);
						if (!beConfirmMove) {
							if (isP1LargerThanP0(firstDownX, firstDownY,
									currentX, currentY)) {
								lastStartX = firstDownX;
								lastStartY = firstDownY;
								lastEndX = currentX;
								lastEndY = currentY;
							} else {
								lastStartX = currentX;
								lastStartY = currentY;
								lastEndX = firstDownX;
								lastEndY = firstDownY;
							}

						}
						moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
					}

				}

				mLastTouchX = mCurrentTouchX;
				mLastTouchY = mCurrentTouchY;

				invalidate();
				final int[] location = new int[2];
				getLocationInWindow(location);
				int x0 = contentToViewDimension(lastStartX);
				int y0 = contentToViewDimension(lastStartY);
				int x1 = contentToViewDimension(lastEndX);
				int y1 = contentToViewDimension(lastEndY);

				// The menu is centred between the corners and sits mOffset above the start line,
				// with bottom mOffset below the end line in window coordinates; e.g. x0=100,
				// x1=300, scrollX=0 gives x=200.
				int x = (x0 + x1) / 2 - getScrollX();
				int y = y0 - getScrollY() - mOffset;
				int bottom = location[1] + y1 - getScrollY() + mOffset;
				lastPopMenuAnchor[0] = x;
				lastPopMenuAnchor[1] = y;
				lastPopMenuAnchor[2] = bottom;

				mPopMenuWindow.showMenuWithOffset(this, x, y, bottom, 0);

			}
				return true;
			case MotionEvent.ACTION_MOVE:

				final int dist = deltaMoveXInt * deltaMoveXInt + deltaMoveYInt
						* deltaMoveYInt;
				// Smaller moves change nothing; e.g. with a slop square of 64, a move of (5,6)
				// gives 61 and is ignored.
				if (dist >= mTouchSlopSquare) {
					beConfirmMove = true;

					// The first drag selects from the down point to the current point in that
					// order, even if the finger went backwards.
					if (mMode == NORMAL_FIRST_MODE) {
						lastStartX = viewToContentX((int) mFirstDownX);
						lastStartY = viewToContentY((int) mFirstDownY);
						lastEndX = viewToContentX((int) mCurrentTouchX);
						lastEndY = viewToContentY((int) mCurrentTouchY);
						moveSelection(lastStartX, lastStartY, lastEndX,
								lastEndY);

					} else if (mMode == NORMAL_MODE) {
						moveSelection(lastStartX, lastStartY, lastEndX,
								lastEndY);

					} else if (mMode == START_HANDLER_DRAG_MODE) {

						// The finger point is lifted by half the handle height before conversion,
						// since the handle is drawn below the point it marks.
						int currentEventX = viewToContentX((int) mCurrentTouchX);
						int currentEventY = viewToContentY((int) mCurrentTouchY
								- mSelectHandleLeft.getIntrinsicHeight() / 2);
						// Dragging the start handle past the end swaps roles: the old end becomes
						// start, the finger becomes end, and the drag continues as an end-handle
						// drag.
						if (isP1LargerThanP0(lastEndX, lastEndY,
								currentEventX, currentEventY)) {

							lastStartX = lastEndX;
							lastStartY = lastEndY;
							lastEndX = currentEventX;
							lastEndY = currentEventY;

							moveSelection(lastStartX, lastStartY, lastEndX,
									lastEndY);
							mMode = END_HANDLER_DRAG_MODE;
						} else {

							lastStartX = currentEventX;
							lastStartY = currentEventY;

							moveSelection(lastStartX, lastStartY, lastEndX,
									lastEndY);
						}

					} else if (mMode == END_HANDLER_DRAG_MODE) {

						int currentEventX = viewToContentX((int) mCurrentTouchX);
						int currentEventY = viewToContentY((int) mCurrentTouchY
								- mSelectHandleRight.getIntrinsicHeight() / 2);
						// Dragging the end handle before the start swaps the other way and
						// switches to a start-handle drag; this call passes the new start as both
						// corners.
						if (isP1LargerThanP0(lastStartX, lastStartY,
								currentEventX, currentEventY)) {

							lastEndX = currentEventX;
							lastEndY = currentEventY;

							moveSelection(lastStartX, lastStartY, lastEndX,
									lastEndY);
						} else {

							lastEndX = lastStartX;
							lastEndY = lastStartY;
							lastStartX = currentEventX;
							lastStartY = currentEventY;

							mMode = START_HANDLER_DRAG_MODE;
							moveSelection(lastStartX, lastStartY, lastStartX,
									lastStartY);
						}

					}

					mLastTouchX = mCurrentTouchX;
					mLastTouchY = mCurrentTouchY;
					invalidate();
				}
				return true;

			default:
				break;
			}

		}

		return super.onTouchEvent(event);
	}

	private boolean isSeletingText() {
		// Any corner other than -1 counts as a selection; every reset sets all four to -1.
		return lastStartX != -1 || lastStartY != -1 || lastEndX != -1
				|| lastEndY != -1;
	}

	int contentToViewDimension(int content) {
		// Content units times zoom; e.g. 200 at scale 1.5 gives 300.
		return Math.round(content * getScale());
	}

	private int viewToContentX(int x) {
		// Inverse of contentToViewDimension, rounded; e.g. 300 at scale 1.5 gives 200.
		return Math.round(x * (1.0f / getScale()));
	}

	private int viewToContentY(int y) {
		// The title height is subtracted before scaling; with a height of 0 this equals the X
		// conversion.
		return viewToContentX(y - getWebViewTitleHeight());
	}

	/**
	 * 同一行时比较横坐标，否则比较纵坐标
	 * 
	 * @return 坐标 P1 是否大于坐标 P0
	 */
	private boolean isP1LargerThanP0(int s0, int l0, int s1, int l1) {
		// E.g. (10,5) to (20,5) is true because 10 < 20 on the same line; (30,5) to (20,6) is true
		// because the line is lower; equal points give false.
		return ((l0 == l1 && s0 < s1) || l1 > l0);
	}

	/**
	 * Calls WebView's hidden getTitleHeight by reflection; if that fails, the height is 0.
	 */
	protected int getWebViewTitleHeight() {
		int result = 0;
		try {
			Method methodGetTitleHeight = null;
			if (methodGetTitleHeight == null) {
				methodGetTitleHeight = WebView.class
						.getDeclaredMethod("getTitleHeight");
				methodGetTitleHeight.setAccessible(true);
			}
			result = (Integer) methodGetTitleHeight.invoke(this);
		} catch (Exception ignored) {
		}
		return result;
	}

	public boolean isStartSelect() {
		// The resets set both first-down coordinates to 0, so after a cancel this reads false
		// until the next ACTION_DOWN.
		return !(NumberUtils.isZero(mFirstDownX) || NumberUtils.isZero(mFirstDownY));
	}

	private int adjustStartHandlerPosition(int pos) {

		// Keeps a handle from being drawn above the visible top; e.g. with scrollY 400, a position
		// of 350 becomes 400.
		return pos < getScrollY() ? getScrollY() : pos;
	}

	private int adjustEndHandlerPosition(int pos) {

		return pos < getScrollY() ? getScrollY() : pos;
	}

	private void drawTextSelectionHandles(Canvas canvas) {

		if (mSelectHandleLeft == null) {
			mSelectHandleLeft = getContext().getResources().getDrawable(
					R.drawable.text_select_handle_left);
		}

		int x0 = contentToViewDimension(lastStartX);
		int y0 = contentToViewDimension(lastStartY);
		int x1 = contentToViewDimension(lastEndX);
		int y1 = contentToViewDimension(lastEndY);

		// The left handle sits three quarters of its width left of the start x; e.g. a 40-pixel
		// handle spans x0-30 to x0+10.
		int l = x0 - mSelectHandleLeft.getIntrinsicWidth() * 3 / 4;

		y0 = adjustStartHandlerPosition(y0);
		mSelectHandleLeft.setBounds(l, y0, l + mSelectHandleLeft.getIntrinsicWidth(),
				y0 + mSelectHandleLeft.getIntrinsicHeight());
		mSelectStartHandlerRec.setEmpty();
		mSelectStartHandlerRec.set(mSelectHandleLeft.getBounds());

		if (mSelectHandleRight == null) {
			mSelectHandleRight = getContext().getResources().getDrawable(
					R.drawable.text_select_handle_right);
		}

		// The right handle sits a quarter of its width left of the end x, so most of it extends to
		// the right.
		l = x1 - mSelectHandleRight.getIntrinsicWidth() / 4;

		y1 = adjustEndHandlerPosition(y1);
		mSelectHandleRight.setBounds(l, y1, l + mSelectHandleRight.getIntrinsicWidth(),
				y1 + mSelectHandleRight.getIntrinsicHeight());
		mSelectEndHandlerRec.setEmpty();
		mSelectEndHandlerRec.set(mSelectHandleRight.getBounds());

		mSelectHandleLeft.draw(canvas);
		mSelectHandleRight.draw(canvas);

		mSelectHandleRight.getBounds();
		mSelectHandleLeft.getBounds();
	}

	@Override
	public void showSubMenu(PopMenuWindow popMenuWindow) {
		super.showSubMenu(popMenuWindow);
		// Reopens at the anchor saved by the last ACTION_UP.
		popMenuWindow.showMenuWithOffset(this, lastPopMenuAnchor[0], lastPopMenuAnchor[1],
				lastPopMenuAnchor[2], 0);
	}

	/**
	 * NORMAL_FIRST_MODE means no selection yet; NORMAL_MODE means a selection exists and the touch
	 * missed the handles; the drag modes move one corner.
	 */
	private static final int NORMAL_FIRST_MODE = 0, NORMAL_MODE = 1,
			START_HANDLER_DRAG_MODE = 2, END_HANDLER_DRAG_MODE = 3;

	/**
	 * Corners in content coordinates, start before end; -1 means no selection.
	 */
	private int lastStartX = -1, lastStartY = -1, lastEndX = -1, lastEndY = -1;

	private Drawable mSelectHandleLeft, mSelectHandleRight;

	private float mLastTouchX = 0, mLastTouchY = 0, mCurrentTouchX = 0,
			mCurrentTouchY = 0, mFirstDownX = 0, mFirstDownY = 0;

	private int mMode = NORMAL_FIRST_MODE;

	/**
	 * Set once a move passes the slop in the current gesture; cleared on ACTION_DOWN.
	 */
	private boolean beConfirmMove = false;

	private Rect mSelectStartHandlerRec = new Rect();
	private Rect mSelectEndHandlerRec = new Rect();

	private int mTouchSlopSquare;

	private int mOffset = 0;

}
