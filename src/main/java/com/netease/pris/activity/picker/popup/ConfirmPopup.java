/*
 * Builds a confirm-style bottom popup as a vertical stack. The stack holds a 40dp top bar with a
 * left button, a centred title and a right button, then an optional divider, then a
 * subclass-supplied centre view that takes the remaining height, then an optional bottom view. The
 * protected fields only take effect if they are set before the first show, because BottomPopup
 * builds the view once. Either button dismisses the popup and then calls onLeftClick or
 * onRightClick.
 */
package com.netease.pris.activity.picker.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class ConfirmPopup<V extends View> extends
		BottomPopup<View> {

	protected boolean showDivider = true;

	protected int dividerColor = 0xffdddddd;

	protected int topBarColor = Color.WHITE;

	protected boolean leftButtonVisible = true;

	protected CharSequence leftText = "";

	protected CharSequence rightText = "";

	protected CharSequence titleText = "";

	protected int leftTextColor = Color.BLACK;

	protected int rightTextColor = Color.BLACK;

	protected int titleTextColor = Color.BLACK;

	public ConfirmPopup(Activity activity) {
		super(activity);
		// Sets the button labels to the platform's cancel and ok strings, so the empty-string
		// initialisers above never reach the view unless a subclass overwrites these.
		leftText = activity.getString(android.R.string.cancel);
		rightText = activity.getString(android.R.string.ok);
	}

	@Override
	protected final View createView() {
		LinearLayout confirmView = new LinearLayout(activity);
		confirmView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		confirmView.setBackgroundColor(Color.WHITE);
		confirmView.setOrientation(LinearLayout.VERTICAL);
		confirmView.setGravity(Gravity.CENTER);
		confirmView.setPadding(0, 0, 0, 0);
		confirmView.setClipToPadding(false);

		View topView = createTopBar();
		if (topView != null) {
			confirmView.addView(topView);
		}

		// The divider is one pixel high, not 1dp, so it stays a single pixel thick at any screen
		// density.
		if (showDivider) {
			View divider = new View(activity);
			divider.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(dividerColor);
			confirmView.addView(divider);
		}

		// A height of 0 with weight 1 lets the centre view fill whatever space the top bar,
		// divider and bottom view leave over.
		confirmView.addView(createCenterView(), new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1));

		View bottomView = createBottomView();
		if (bottomView != null) {
			confirmView.addView(bottomView);
		}

		return confirmView;
	}

	/**
	 * Override to replace the bar, or return null to drop it. An empty label leaves that button's
	 * own default text in place. When leftButtonVisible is false the button is GONE and takes no
	 * space.
	 */
	protected View createTopBar() {
		RelativeLayout topBar = new RelativeLayout(activity);
		topBar.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				dp2px(activity, 40)));
		topBar.setBackgroundColor(topBarColor);
		topBar.setGravity(Gravity.CENTER_VERTICAL);

		Button leftButton = new Button(activity);
		leftButton.setVisibility(leftButtonVisible ? View.VISIBLE
				: View.GONE);
		RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftButtonParams
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		leftButton.setLayoutParams(leftButtonParams);
		leftButton.setBackgroundColor(Color.TRANSPARENT);
		leftButton.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(leftText)) {
			leftButton.setText(leftText);
		}
		leftButton.setTextColor(leftTextColor);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				onLeftClick();
			}
		});
		topBar.addView(leftButton);

		TextView titleTextView = new TextView(activity);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTextParams.leftMargin = titleTextParams.rightMargin = dp2px(
				activity, 20);
		titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		titleTextParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		titleTextView.setLayoutParams(titleTextParams);
		titleTextView.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(titleText)) {
			titleTextView.setText(titleText);
		}
		titleTextView.setTextColor(titleTextColor);
		topBar.addView(titleTextView);

		Button rightButton = new Button(activity);
		RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		rightButtonParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		rightButton.setLayoutParams(rightButtonParams);
		rightButton.setBackgroundColor(Color.TRANSPARENT);
		rightButton.setGravity(Gravity.CENTER);
		if (!TextUtils.isEmpty(rightText)) {
			rightButton.setText(rightText);
		}
		rightButton.setTextColor(rightTextColor);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
				onRightClick();
			}
		});
		topBar.addView(rightButton);

		return topBar;
	}

	protected abstract V createCenterView();

	/**
	 * Returns null here, so by default no bottom view is added.
	 */
	protected View createBottomView() {
		return null;
	}

	protected void onRightClick() {
	}

	protected void onLeftClick() {
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 15dp at density 1.5 gives 22.5
	 * + 0.5 = 23.
	 */
	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
