package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.activity.util.ResUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;

/**
 * Book cover whose width is a fraction of the screen width and whose height follows the cover ratio.
 */
public class SingleBookCoverImageView extends UrlImageView {
	private int coverHeight;
	private int coverWidth;
	/**
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet, int)
	 */
	public SingleBookCoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		float percentage = 0.25f;
		try {
			// The resource holds a whole percent, so dividing by 100 gives a fraction (25 becomes
			// 0.25). If the lookup throws, the 0.25 default is kept.
			percentage = context.getResources().getInteger(R.integer.recommend_book_single_book_percentage)/ 100.f;
		}catch(Exception e) {
			e.printStackTrace();
		}
		// For example, a 1080 px wide screen at 0.25 gives a 270 px cover width.
		coverWidth = (int)(width * percentage);
		coverHeight = (int)(coverWidth * ResUtil.getBookItemAspectRatio());
	}

	/**
	 * @see android.widget.ImageView#ImageView(Context, AttributeSet)
	 */
	public SingleBookCoverImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @see android.widget.ImageView#ImageView(Context)
	 */
	public SingleBookCoverImageView(Context context) {
		this(context, null);
	}

	/**
	 * @see android.widget.ImageView#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored. The size is fixed once in the constructor.
		setMeasuredDimension(coverWidth, coverHeight);
	}
}
