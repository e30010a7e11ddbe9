/*
 * Lays out two tappable image cells side by side and fills them from a module's categories.
 * onMeasure splits the width left after padding and spacing by firstWidthRatio and derives the
 * height from the full width. onLayout pins the first cell to the left padding and the second to
 * the right. bindModule hands up to two categories to bindCategory, which loads cover images and
 * stores each category as its cell's tag, so onClick can pass the tapped category to the inherited
 * item click listener.
 */
package com.netease.pris.fragments.widgets.dsubstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.ad.PrisAdUtil;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.mall.view.BookStoreModuleView;
import com.netease.pris.template.TemplateCenter;
import com.netease.pris.template.TemplateImage;
import com.netease.util.ImageUtilNew;

import java.util.List;

public class TwoHorizontalDiscoverView extends BookStoreModuleView implements
		View.OnClickListener {

	private View firstLayout;

	private View secondLayout;
	private UrlGifImageView firstAdImage;
	private UrlGifImageView secondAdImage;

	private ImageView firstSpeadIcon;

	private ImageView secondSpeadIcon;

	/**
	 * Share of the width left after padding and spacing that goes to the first cell; the second
	 * cell gets the rest.
	 */
	private float firstWidthRatio = 0.5f;

	/**
	 * 高度占控件宽度的比例
	 */
	private float heightRatio = 0.6f;

	/**
	 * 两个图片的间距
	 */
	private int spacing = 12;

	/**
	 * Screen width in pixels divided by the template image scale; cover images are requested at
	 * half this width.
	 */
	private int cellWidth;

	private CenterModule centerModule;

	private int sizes[] = new int[2];

	private Context context;

	public TwoHorizontalDiscoverView(Context context) {
		this(context, null);
	}

	public TwoHorizontalDiscoverView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TwoHorizontalDiscoverView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// With styled attributes present, heightRatio falls back to 0.3 rather than the field's
		// 0.6, and spacing to 12 pixels; without attrs the field values stay.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SubscribeStyle, 0, 0);
			heightRatio = a.getFloat(7, 0.3f);
			spacing = a.getDimensionPixelSize(13, 12);
			firstWidthRatio = a.getFloat(8, 0.5f);
			a.recycle();
		}
		cellWidth = (int) (context.getResources().getDisplayMetrics().widthPixels / TemplateCenter
				.getImageScale());

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children are found only here, after inflation, so measuring, layout and binding need
		// this to have run first; both cells use this view as their click listener.
		firstLayout = findViewById(R.id.discover_two_layout1);
		secondLayout = findViewById(R.id.discover_two_layout2);
		firstAdImage = ((UrlGifImageView) findViewById(R.id.two_horizontal_view_ad_image1));
		secondAdImage = ((UrlGifImageView) findViewById(R.id.two_horizontal_view_ad_image2));
		firstSpeadIcon = ((ImageView) findViewById(R.id.spead_icon1));
		secondSpeadIcon = ((ImageView) findViewById(R.id.spead_icon2));
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Worked example: width 1080, spacing 12, no padding and ratios 0.5 and 0.3 give width1 =
		// 534, width2 = 1080 - 534 - 12 = 534 and height = 324.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int width1 = (int) ((width - (spacing + getPaddingRight()
				+ getPaddingLeft()))
				* firstWidthRatio);
		int height = (int) (width * heightRatio);
		// The second cell takes whatever the first left, so the rounding loss from the int cast
		// lands here and width1, width2, spacing and both paddings sum to width.
		int width2 = width - width1 - (spacing + getPaddingRight())
				- getPaddingLeft();
		firstLayout.measure(
				MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		secondLayout.measure(
				MeasureSpec.makeMeasureSpec(width2, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Top padding is not added, matching onLayout, which places both cells at y = 0.
		setMeasuredDimension(width, getPaddingBottom() + height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int left = getPaddingLeft();
		// Here bottom holds each cell's right edge and top its bottom edge.
		int bottom = left + firstLayout.getMeasuredWidth();
		int top = firstLayout.getMeasuredHeight();

		firstLayout.layout(left, 0, bottom, top);
		// The second cell is right-aligned against the right padding; in the example above it
		// spans x 546 to 1080, leaving the 12-pixel gap after the first cell's 0 to 534.
		left = this.getMeasuredWidth()
				- secondLayout.getMeasuredWidth()
				- this.getPaddingRight();
		bottom = this.getMeasuredWidth() - this.getPaddingRight();
		top = secondLayout.getMeasuredHeight();
		secondLayout.layout(left, 0, bottom, top);
	}

	/**
	 * Number of cells; bindModule never binds more categories than this.
	 */
	public int getDataCapacity() {
		return 2;
	}

	@Override
	public void bindModule(CenterModule module, int position) {
		this.centerModule = module;
		// Only module type 1 is handled; for a null module or any other type the view is left as
		// it was, though the module is still stored.
		if (centerModule == null || centerModule.getModule() != 1) {
			return;
		}

		final List<SubCenterCategory> categories = module.getCategories();
		// With no categories the whole row is hidden; the next non-empty bind makes it visible
		// again.
		if (categories == null || categories.size() <= 0) {
			this.setVisibility(View.GONE);
			return;
		}
		this.setVisibility(View.VISIBLE);
		int nDataSize = categories.size();
		SubCenterCategory c;
		// Categories beyond two are ignored; each bound one is recorded, drawn, reported as an ad
		// exposure when it comes from an ad, and tracked as shown.
		for (int i = 0; i < nDataSize && i < getDataCapacity(); i++) {
			c = categories.get(i);
			 boundCategories[i] = c;
			bindCategory(i, c);
			if (c.isFromAd()) {
				PrisAdUtil.reportAdExposure(c.getAdItem());
			}
			c.trackDaShow();
		}
		// Reachable only with exactly one category, since an empty list returned above; the loop
		// then calls clearSlot(1), hiding the second cell and dropping its image.
		if (nDataSize < getDataCapacity()) {
			for (int i = nDataSize; i < getDataCapacity(); i++) {
				this.clearSlot(nDataSize);
			}
		}
	}

	@Override
	public void startExposure(int yDis) {

	}

	@Override
	public void reportExposure() {

	}

	/**
	 * Holds the category last bound to each slot, indexed like the cells.
	 */
	private SubCenterCategory boundCategories[] = new SubCenterCategory[2];

	private void bindCategory(int index, SubCenterCategory c) {

		switch (index) {
		case 0:
			String url = c.getCoverUrl();
			if (!TextUtils.isEmpty(url)) {
				firstLayout.setVisibility(View.VISIBLE);
				// The URL is rewritten to a sized form before it is compared with what the image
				// already shows.
				url = TemplateImage.toSizedImagePath(url, cellWidth / 2, -1);

				/*
				 * 只有不加载过，或者图片url不同时，才进行网络请求
				 */
				if (!firstAdImage.isSameUrl(url) || firstAdImage.getDrawable() == null) {
					// The skin's loading banner is set as a placeholder before the new load
					// starts.
					firstAdImage.setImageDrawable(SkinManager.getInstance(context)
							.getDrawable2(R.drawable.loading_banner));
					ImageUtilNew.loadImage(getContext(), firstAdImage, url);
				}
			} else {
				firstLayout.setVisibility(View.VISIBLE);
			}
			// The category becomes the cell's tag so onClick can hand it back without an index
			// lookup.
			firstLayout.setTag(c);
			break;
		// Mirrors case 0 for the second cell.
		case 1:
			String url2 = c.getCoverUrl();
			if (!TextUtils.isEmpty(url2)) {
				secondLayout.setVisibility(View.VISIBLE);
				url2 = TemplateImage.toSizedImagePath(url2, cellWidth / 2, -1);

				/*
				 * 只有不加载过，或者图片url不同时，才进行网络请求
				 */
				if (!secondAdImage.isSameUrl(url2) || secondAdImage.getDrawable() == null) {
					secondAdImage.setImageDrawable(SkinManager.getInstance(context).getDrawable2(R.drawable.loading_banner));
					ImageUtilNew.loadImage(getContext(), secondAdImage, url2);
				}
			} else {
				secondLayout.setVisibility(View.VISIBLE);
			}
			secondLayout.setTag(c);
			break;
		}
	}

	/**
	 * Nulling the drawable means a later bindCategory on this slot sees getDrawable() == null and
	 * reloads even when the URL is unchanged.
	 */
	private void clearSlot(int index) {
		switch (index) {
		case 0:
			firstLayout.setVisibility(View.GONE);
			firstAdImage.setImageDrawable(null);
			break;
		case 1:
			secondLayout.setVisibility(View.GONE);
			secondAdImage.setImageDrawable(null);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Both cells share this handler and the tag set in bindCategory identifies the category;
		// taps are dropped while no itemClickListener is set.
		switch (v.getId()) {
		case R.id.discover_two_layout1:
		case R.id.discover_two_layout2:
			if (null != itemClickListener)
				itemClickListener.onObjectClicked((SubCenterCategory) v.getTag());
			break;
		}
	}
}
