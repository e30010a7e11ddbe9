/*
 * A pull-to-refresh container that expects a header (child 0, added in init) and an AdapterView
 * content view as child 1. dispatchTouchEvent turns vertical drags into the padding value and a
 * state, then onLayout and dispatchDraw place the header above the content by that padding.
 * Releasing past the header height enters the refreshing state, which calls the RefreshListener.
 * completeRefresh or finishRefresh returns the view to idle, and PullScroller animates padding
 * between these positions.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.log.AppLog;
import com.netease.pris.R;

public class NPullToFreshContainer extends FrameLayout implements Animation.AnimationListener {

	/**
	 * Measured once in the first layout; pulling further than this moves the state from pull to
	 * release.
	 */
	private int headerHeight = 0;
	private View headerView;
	private ImageView arrowImage;
	private TextView updatedAtText;
	private TextView statusText;
	private ProgressBar progressBar;

	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;

	private RefreshListener refreshListener;

	private String updatedAtLabel;

	/**
	 * PULL means pulled less than the header height, RELEASE pulled past it, and LOADING a drag
	 * started while refreshing.
	 */
	private final int STATE_IDLE = 0, STATE_PULL = 1, STATE_RELEASE = 2,
			STATE_REFRESHING = 3, STATE_LOADING = 4;

	private int state = STATE_IDLE;

	/**
	 * Zero at rest and negative by the number of pixels the content is pushed down, e.g. -60 moves
	 * the content 60 px lower.
	 */
	int padding;
	private float lastY;
	/**
	 * A copy of the last ACTION_DOWN, recycled when replaced; during refresh it tells whether the
	 * drag went up.
	 */
	private MotionEvent downEvent;

	private PullScroller scroller;

	public NPullToFreshContainer(Context context) {
		super(context);
		init(context);
	}

	public NPullToFreshContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NPullToFreshContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setDrawingCacheEnabled(false);

		headerView = LayoutInflater.from(getContext()).inflate(
				R.layout.pull_to_refresh_header, null);
		headerView.setVisibility(INVISIBLE);
		headerView.setBackgroundColor(0xFFF7F7F8);

		arrowImage = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		arrowImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		arrowImage.setMinimumHeight((int) (50 * density));

		statusText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		updatedAtText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		updatedAtText.setVisibility(VISIBLE);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);

		// Turns the arrow 180 degrees once the pull passes the header height; fillAfter keeps it
		// turned.
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		flipAnimation.setAnimationListener(this);

		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		addView(headerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		scroller = new PullScroller(this);
	}

	private void animateToHeader() {
		// The distance -padding - headerHeight is zero when the header is exactly shown, e.g.
		// padding -150 with headerHeight 100 gives 50.
		scroller.startScroll(-padding - headerHeight, 250);
	}

	private void restorePadding() {
		// A distance of -padding brings padding back to 0, hiding the header.
		if (padding != 0)
			scroller.startScroll(-padding, 250);
	}

	/**
	 * Starts a refresh from code without a pull: the header is shown and the listener is called at
	 * once.
	 */
	public void startRefresh() {
		state = STATE_REFRESHING;
		animateToHeader();

		notifyRefreshListener();
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void completeRefresh(String label) {
		finishRefresh(label);
	}

	public void notifyRefreshListener() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	public void finishRefresh(String label) {
		// A null label keeps the previous one; the state is idle even while the scroller is still
		// hiding the header.
		setUpdatedLabel(label);
		if (padding != 0)
			restorePadding();

		state = STATE_IDLE;
	}

	public void setUpdatedLabel(String lable) {
		if (lable != null) {
			this.updatedAtLabel = lable;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {

		super.dispatchDraw(canvas);
		// Both children are assumed present; the idle state puts the content back to the full
		// bounds.
		View header = getChildAt(0);
		View content = getChildAt(1);
		int oldTop;

		switch (state) {
		case STATE_IDLE: {
			header.setVisibility(INVISIBLE);
			content.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
			break;
		case STATE_RELEASE:
		case STATE_PULL: {
			header.setVisibility(VISIBLE);
			// Shifts the content so its top equals -padding, e.g. top 0 with padding -60 moves it
			// down 60.
			content.offsetTopAndBottom(-padding - content.getTop());
			header.setVisibility(VISIBLE);
			progressBar.setVisibility(INVISIBLE);
			oldTop = header.getTop();
			// Places the header's bottom at -padding, directly above the content.
			header.offsetTopAndBottom(-headerHeight - padding - oldTop);
			if (state == STATE_PULL) {
				statusText.setText(R.string.pull_to_fresh_text);
			} else {
				statusText.setText(R.string.release_to_fresh_text);
			}
			if (updatedAtLabel != null) {
				updatedAtText.setText(updatedAtLabel);
			}
		}
			break;
		case STATE_REFRESHING: {
			header.setVisibility(VISIBLE);
			content.offsetTopAndBottom(-padding - content.getTop());
			oldTop = header.getTop();

			content.layout(content.getLeft(), content.getTop(),
					content.getRight(), getHeight());
			progressBar.setVisibility(VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(INVISIBLE);
			statusText.setText(R.string.list_refreshing_text);
			if (updatedAtLabel != null) {
				updatedAtText.setText(updatedAtLabel);
			}
			header.offsetTopAndBottom(-headerHeight - padding - oldTop);
		}
			break;
		case STATE_LOADING: {
			content.invalidate();
			content.offsetTopAndBottom(-padding - content.getTop());
			oldTop = header.getTop();
			content.layout(content.getLeft(), content.getTop(),
					content.getRight(), getHeight());
			progressBar.setVisibility(VISIBLE);
			updatedAtText.setVisibility(VISIBLE);
			statusText.setText(R.string.list_refreshing_text);
			header.offsetTopAndBottom(-headerHeight - padding - oldTop);
		}
			break;
		}
	}

	private int listTopOffset = 0;

	/**
	 * While set, every event is turned into a cancel and consumed.
	 */
	boolean touchDisabled;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (touchDisabled) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			return true;
		}
		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// Child 1 must be an AdapterView; an empty or missing adapter makes the container consume
		// all touches.
		AdapterView<?> content = (AdapterView<?>) getChildAt(1);
		Adapter adapter = content.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return true;
		}
		final float y = ev.getY();
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastY = y;
			if (downEvent != null)
				downEvent.recycle();
			downEvent = MotionEvent.obtain(ev);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Positive when the finger moves up, negative when it pulls down.
			final float dy = lastY - y;
			lastY = y;
			int position = content.getFirstVisiblePosition();
			final int top = content.getChildCount() > 0 ? content.getChildAt(0)
					.getTop() : 0;
			// During a refresh, a drag down from the start point goes to the list, and a drag up
			// switches to LOADING.
			if (state == STATE_REFRESHING) {
				float ds = downEvent.getY() - y;

				if (ds <= 0) {
					return super.dispatchTouchEvent(ev);
				}
				state = STATE_LOADING;
			}
			if (state == STATE_LOADING) {
				// In LOADING the drag is damped by 1.7 and padding is kept between -headerHeight
				// and 0.
				int newpadding = padding + (int) (dy / 1.7f);

				if (position == 0 && padding == -headerHeight && dy < 0) {
					return super.dispatchTouchEvent(ev);
				}

				if (newpadding > -headerHeight && newpadding < 0 && padding < 0) {

					padding = newpadding;
					invalidate();
					return true;
				} else if (newpadding > 0 && padding < 0) {
					padding = 0;
					invalidate();
					return true;
				}
				AppLog.info("dispatchevent", "top: " + top);
				if (position == 0 && padding == 0 && dy < 0
						&& top == listTopOffset) {

					AppLog.info("dispatchevent",
							"position == 0 && mPadding == 0 && scrollY < 0:  newPadding: "
									+ newpadding);
					if (newpadding < 0) {
						padding = newpadding;
						invalidate();
						return true;
					}
				} else if (position == 0 && newpadding < 0
						&& top == listTopOffset) {

					padding = newpadding;
					invalidate();
					return true;
				} else if (position == 0 && newpadding > 0) {
					padding = 0;
				}
				AppLog.info("dispatchTouchEvent", "mPadding: " + padding
						+ "newPadding: " + newpadding + "position: " + position);

				return super.dispatchTouchEvent(ev);

			} else {
				AppLog.info("dispatchTouchEvent", "dispatchTouchEvent mstate: "
						+ state + "mPadding: " + padding + "position: "
						+ position + " top: " + content.getTop());
				// Pulling starts only when the list shows its first row at the top offset recorded
				// in the first layout.
				if (position == 0 && ((top == listTopOffset && dy < 0)
						|| content.getTop() > 0)) {
					// The cast applies before the division, e.g. dy -7 gives -3.
					padding = padding + (int) dy / 2;

					if (padding > -headerHeight && padding < 0
							&& (state == STATE_IDLE || state == STATE_PULL || state == STATE_RELEASE)) {
						progressBar.setVisibility(INVISIBLE);
						arrowImage.setVisibility(VISIBLE);
						if (state == STATE_RELEASE) {
							arrowImage.clearAnimation();
							arrowImage.startAnimation(reverseFlipAnimation);
						}
						state = STATE_PULL;
					} else if (padding <= -headerHeight && state == STATE_PULL) {
						progressBar.setVisibility(INVISIBLE);
						arrowImage.setVisibility(VISIBLE);
						arrowImage.clearAnimation();
						arrowImage.startAnimation(flipAnimation);
						state = STATE_RELEASE;
					}
					invalidate();

					// While the header is pulled, the list gets a cancel so it neither scrolls nor
					// clicks.
					if (padding != 0) {
						ev.setAction(MotionEvent.ACTION_CANCEL);
					}
					return super.dispatchTouchEvent(ev);
				} else if (state == STATE_PULL || state == STATE_RELEASE) {

					ev.setAction(MotionEvent.ACTION_CANCEL);
					return super.dispatchTouchEvent(ev);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			AppLog.info("dispatchTouchEvent", "Action_up" + state + "mPadding: "
					+ padding + " ev.getaction: " + ev.getAction());
			// A release past the header height starts the refresh and shows the header while the
			// listener works.
			if (content.getFirstVisiblePosition() == 0
					&& content.getTop() > 0 && state == STATE_RELEASE) {
				state = STATE_REFRESHING;
				animateToHeader();
				notifyRefreshListener();
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (state == STATE_REFRESHING) {
				animateToHeader();
			} else if (state == STATE_LOADING) {

				// The header's bottom shows how far it is visible: fully visible snaps back to the
				// header, partly visible hides it.
				int h = getChildAt(0).getBottom();
				if (h >= headerHeight ) {
					animateToHeader();
					ev.setAction(MotionEvent.ACTION_CANCEL);
					return super.dispatchTouchEvent(ev);
				} else if (h > 0 && h < headerHeight) {
					restorePadding();
					ev.setAction(MotionEvent.ACTION_CANCEL);
					return super.dispatchTouchEvent(ev);
				}
			} else {
				restorePadding();
				state = STATE_IDLE;
			}
		}
			break;
		}
		AppLog.info("dispatchTouchEvent", "dispatchTouchEvent mstate: " + state
				+ "mPadding: " + padding + " ev.getaction: " + ev.getAction());
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private boolean firstLayout = true;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The header spans -headerHeight - padding to -padding, and the content starts at
		// -padding.
		getChildAt(0).layout(0, -headerHeight - padding, getMeasuredWidth(),
				-padding);
		getChildAt(1).layout(0, -padding, getMeasuredWidth(),
				getMeasuredHeight());
		// Runs once, recording headerHeight and the top of the first row at rest, which is used
		// later to tell that the list is at its top.
		if (firstLayout) {
			headerHeight = getChildAt(0).getMeasuredHeight();

			AdapterView<?> content = (AdapterView<?>) getChildAt(1);
			if (content.getCount() > 0 && content.getChildAt(0) != null)
				listTopOffset = content.getChildAt(0).getTop();
			firstLayout = false;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

}
