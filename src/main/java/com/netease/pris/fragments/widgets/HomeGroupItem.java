/*
 * Lays out the four children with ids top_left, top_right, bottom_left and bottom_right as a 2x2
 * grid, with styled spacing between the columns and between the rows. onMeasure halves the space
 * left after spacing and padding; the right column and the bottom row take the odd pixel. For
 * example, an exact width of 201 with spacing 10 and no padding leaves 191, which gives 95 on the
 * left and 96 on the right. onLayout then places each child from those measured sizes.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;

public class HomeGroupItem extends ViewGroup {
	private View topLeftView;
	private View topRightView;
	private View bottomLeftView;
	private View bottomRightView;
	private int horizontalSpacing=0;
	private int verticalSpacing=0;

	public HomeGroupItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HomeGroupItem);
		// Attribute index 0 is the horizontal spacing and index 1 the vertical spacing, each 0
		// when unset.
		horizontalSpacing = (int)a.getDimension(0, 0);
		verticalSpacing = (int)a.getDimension(1, 0);
		a.recycle();
	}

	public HomeGroupItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HomeGroupItem(Context context) {
		this(context, null, 0);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topLeftView = findViewById(R.id.top_left);
		topRightView = findViewById(R.id.top_right);
		bottomLeftView = findViewById(R.id.bottom_left);
		bottomRightView = findViewById(R.id.bottom_right);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Children are measured only when the width mode is EXACTLY; the height mode is not
		// checked. Either way this view takes the spec sizes.
		if(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			int effectiveWidth = width - horizontalSpacing;
			int effectiveHeight = height - verticalSpacing;
			effectiveWidth = effectiveWidth - getPaddingLeft() - getPaddingRight();
			effectiveHeight = effectiveHeight - getPaddingTop() - getPaddingBottom();
			topLeftView.measure(MeasureSpec.makeMeasureSpec(effectiveWidth/2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(effectiveHeight/2, MeasureSpec.EXACTLY));
			topRightView.measure(MeasureSpec.makeMeasureSpec(effectiveWidth - effectiveWidth/2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(effectiveHeight/2, MeasureSpec.EXACTLY));
			bottomLeftView.measure(MeasureSpec.makeMeasureSpec(effectiveWidth/2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(effectiveHeight - effectiveHeight/2, MeasureSpec.EXACTLY));
			bottomRightView.measure(MeasureSpec.makeMeasureSpec(effectiveWidth - effectiveWidth/2, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(effectiveHeight - effectiveHeight/2, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The incoming bounds are overwritten because child positions are relative to this view,
		// starting inside the padding.
		l = getPaddingLeft();
		t = getPaddingTop();
		r = getPaddingLeft() + topLeftView.getMeasuredWidth();
		b = getPaddingTop() + topLeftView.getMeasuredHeight();
		topLeftView.layout(l, t, r, b);

		l= r + horizontalSpacing;
		// The right column extends to the measured width minus the right padding, so any rounding
		// remainder falls there.
		topRightView.layout(l, t, getMeasuredWidth() - getPaddingRight(), b);

		t= b + verticalSpacing;
		l = getPaddingLeft();
		// Reuses the top-left right edge r, so both left cells share one column boundary.
		bottomLeftView.layout(l, t, r, getMeasuredHeight() - getPaddingBottom());

		l= r + horizontalSpacing;
		bottomRightView.layout(l, t, getMeasuredWidth() - getPaddingRight(), getMeasuredHeight()
				- getPaddingBottom());
		
	}

}
