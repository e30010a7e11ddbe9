/*
 * A row that splits its width evenly between a left area and a right button area when the right
 * area is visible. After the normal LinearLayout measure, it measures both children again at fixed
 * sizes. The views are found by id in onFinishInflate, so the inflated layout must contain
 * left_layout, right_btn_layout and separator.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.R;

public class IMMailLinearLayout extends LinearLayout{
	
	private View separatorView;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	
	
	public IMMailLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups run once the XML children exist; onMeasure dereferences all three views.
		leftLayout=(LinearLayout) findViewById(R.id.left_layout);
		rightLayout=(LinearLayout) findViewById(R.id.right_btn_layout);		
		separatorView= findViewById(R.id.separator);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the right area is hidden, the sizes from the normal measure pass are kept.
		if(rightLayout.getVisibility()==VISIBLE){
			int totalWidth=getMeasuredWidth();
			int totalHeight=getMeasuredHeight();
			int separatorWidth=separatorView.getMeasuredWidth();
			// The separator's width is taken from the left half, so with a total width of 400 and
			// a 2px separator the left area gets 198 and the right area gets 200, and both get the
			// full measured height.
			leftLayout.measure(MeasureSpec.makeMeasureSpec(totalWidth/2-separatorWidth,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight,MeasureSpec.EXACTLY));
			rightLayout.measure(MeasureSpec.makeMeasureSpec(totalWidth/2,MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalHeight,MeasureSpec.EXACTLY));
		}
	}
	
}
