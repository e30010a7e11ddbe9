/*
 * Lays out three article slots as one tall cell on the left and two stacked cells on the right,
 * all sized from the given width and the configured ratios. onFinishInflate finds the child views
 * and makes this view their click listener, and onMeasure and onLayout put each slot's image view
 * and text view on the same rectangle. bindData fills the slots from consecutive list positions;
 * bindItem shows either the image or the text of a slot and tags it with the absolute position,
 * which onClick passes to the listener from setItemClickListener.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.TemplateImage;

/**
 * 结构: 左边一个大项，右边上下两个小项。
 */
public class COneTwoVerticalLayout extends ViewGroup implements View.OnClickListener, ArticleRowItem{
	/**
	 * Gap between the left and right columns and between the two right cells; when read from
	 * attributes it is a pixel dimension, otherwise the raw default is used.
	 */
	private int spacing = 12;
	/**
	 * Row height is the measured width times this ratio.
	 */
	private float heightRatio = 0.5f;
	/**
	 * 大图占的比例，（总宽度 - spacing）* leftWidthRatio.
	 */
	private float leftWidthRatio = 0.5f;
	

	private Context context;

	/**
	 * Each slot has an image view and a text view on the same rectangle, and binding keeps at most
	 * one of the pair visible.
	 */
	private UrlImageView leftImage;
	private UrlImageView topRightImage;
	private UrlImageView bottomRightImage;
	
    private TextView leftTitle;
    private TextView leftSubtitle;
    private TextView topRightTitle;
    private TextView bottomRightTitle;
    private LinearLayout leftContainer;
	//不做任何处理，在bind中处理显示隐藏

	private int screenWidth;
	public COneTwoVerticalLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (attrs != null) {
			TypedArray attributes = context.obtainStyledAttributes(attrs,
					R.styleable.SubscribeStyle, 0, 0);
			
			// Attribute values replace the defaults only when attrs are given, so the
			// single-argument constructor keeps the field defaults.
			heightRatio = attributes.getFloat(7, 0.5f);
			leftWidthRatio = attributes.getFloat(8, 0.5f);
			spacing = attributes.getDimensionPixelSize(12, 12);
			attributes.recycle();
		}
		// The screen width is only used to size image paths when loading, not for measuring.
		DisplayMetrics disMetrics = this.context.getResources().getDisplayMetrics();
		this.screenWidth = disMetrics.widthPixels;
	}

	public COneTwoVerticalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public COneTwoVerticalLayout(Context context) {
		this(context, null, 0);
	}
	
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.leftContainer =(LinearLayout)findViewById(R.id.c3onleftlayout);
		this.leftImage = (UrlImageView) findViewById(R.id.c3onleftimage);
		topRightImage = (UrlImageView) findViewById(R.id.c3ontopimage);
		bottomRightImage = (UrlImageView)findViewById(R.id.c3onbottomimage);
		leftTitle =(TextView)findViewById(R.id.c3onlefttitle);
		leftSubtitle =(TextView)findViewById(R.id.c3onleftsubtitle);
		topRightTitle =(TextView)findViewById(R.id.c3ontoptitle);
	    bottomRightTitle =(TextView)findViewById(R.id.c3onbottomtitle);
		// Every clickable child routes to onClick, which reads the position tag that bindItem set
		// on that view.
		leftContainer.setOnClickListener(this);
		topRightTitle.setOnClickListener(this);
		bottomRightTitle.setOnClickListener(this);
		leftImage.setOnClickListener(this);
		topRightImage.setOnClickListener(this);
		bottomRightImage.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example with width 720, spacing 12 and both ratios 0.5: left width is (720 - 12) * 0.5 =
		// 354 and height is 720 * 0.5 = 360.
		int leftimgwidth = (int) ((width - spacing) * leftWidthRatio);
		int height = (int) (width * heightRatio);
		leftContainer.measure(MeasureSpec.makeMeasureSpec(leftimgwidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		leftImage.measure(MeasureSpec.makeMeasureSpec(leftimgwidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// Continuing the example, each right cell is (360 - 12) / 2 = 174 high and 720 - 12 - 354
		// = 354 wide; when height minus spacing is odd, integer division adds one pixel to the
		// gap.
		int halfh = (height - spacing)/2;
		int rightHalfWidth = width-spacing-leftimgwidth;
		
		topRightImage.measure(MeasureSpec.makeMeasureSpec(rightHalfWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(halfh, MeasureSpec.EXACTLY));
		topRightTitle.measure(MeasureSpec.makeMeasureSpec(rightHalfWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(halfh, MeasureSpec.EXACTLY));
		
		bottomRightImage.measure(MeasureSpec.makeMeasureSpec(rightHalfWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(halfh, MeasureSpec.EXACTLY));
		bottomRightTitle.measure(MeasureSpec.makeMeasureSpec(rightHalfWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(halfh, MeasureSpec.EXACTLY));

		// The height comes only from width and heightRatio; the incoming height spec is not
		// consulted.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = getMeasuredHeight();
		int w = getMeasuredWidth();

		// The left image and container share the full-height left rectangle; only one of them is
		// left visible by binding.
		leftImage.layout(0, 0, leftContainer.getMeasuredWidth() + 0, h);
		leftContainer.layout(0, 0, leftContainer.getMeasuredWidth() + 0, h);
		int lefarw = leftContainer.getMeasuredWidth();
		// The right column starts after the left width plus spacing and runs to the right edge.
		int x = 0 + lefarw + spacing;
		topRightTitle.layout(x, 0, w, topRightTitle.getMeasuredHeight() + 0);
		// The top image takes the title's measured height, which equals its own since both were
		// measured to the same half height.
		topRightImage.layout(x, 0, w, topRightTitle.getMeasuredHeight() + 0);
		
		// The bottom cell is anchored to the bottom edge, so any rounding remainder lands in the
		// gap between the right cells.
		bottomRightTitle.layout(x, h - bottomRightTitle.getMeasuredHeight(), w, h);
		bottomRightImage.layout(x, h - bottomRightTitle.getMeasuredHeight(), w, h);
	}
	
	@Override
	public void bindData(int offset, ArticleList udatas) {
		int dcount = udatas.getDataCount();
		// An offset at or past the data count hides the whole row.
		if(offset >= dcount){
			setVisibility(View.GONE);
			return ;
		}
		setVisibility(View.VISIBLE);
		// Slot i takes list position offset + i; a null item hides that slot so no earlier content
		// stays visible.
		for ( int i = 0; i < getDataCapacity(); i ++){
			Article d = null;
			if(offset < dcount  && (d = (Article)udatas.getItem(offset + i)) != null){
				bindItem(i, offset + i, d);
			}else{
				hideItem(i);
			}
		}
	}

	public void bindItem(int i, int pos, Article data) {
		switch (i) {
		case 0:{
			// A non-empty special image selects the image view; otherwise the title (and for slot
			// 0 the subtitle) is shown as text and the break skips image loading.
			String img = data.getSpecialImg();
			if(!TextUtils.isEmpty(img)){
				leftImage.setVisibility(View.VISIBLE);
				leftContainer.setVisibility(View.GONE);
			}else{
				leftImage.setVisibility(View.GONE);
				leftContainer.setVisibility(View.VISIBLE);
				// The tag holds the absolute list position that onClick hands to the listener.
				leftContainer.setTag(pos);
				leftTitle.setText(data.getTitle());
				leftSubtitle.setText(data.getSpecialTopicArticleTitle());
				break;
	
			}
			leftImage.setTag(pos);
			leftImage.setImageNeedBackground(true);
			leftImage.setProperty(2, -1, -1, 2, 0);
			// The image path is sized from the screen width before loading.
			img = TemplateImage.toSizedImagePath(img, screenWidth, -1);
			leftImage.loadImage(img, false);
			
		}
			break;
		case 1:{
			String img = data.getSpecialImg();
			if(!TextUtils.isEmpty(img)){
				topRightImage.setVisibility(View.VISIBLE);
				topRightTitle.setVisibility(View.GONE);
			}else{
				topRightImage.setVisibility(View.GONE);
				topRightTitle.setVisibility(View.VISIBLE);
				topRightTitle.setTag(pos);
				topRightTitle.setText(data.getTitle());
				break;
			}

			topRightImage.setTag(pos);
			topRightImage.setImageNeedBackground(true);
			topRightImage.setProperty(2, -1, -1, 2, 0);
			img = TemplateImage.toSizedImagePath(img, screenWidth, -1);
			topRightImage.loadImage(img, false);
		}
			break;
		case 2: {
			String img = data.getSpecialImg();
			if(!TextUtils.isEmpty(img)){
				bottomRightImage.setVisibility(View.VISIBLE);
				bottomRightTitle.setVisibility(View.GONE);
			}else{
				bottomRightImage.setVisibility(View.GONE);
				bottomRightTitle.setVisibility(View.VISIBLE);
				bottomRightTitle.setTag(pos);
				bottomRightTitle.setText(data.getTitle());
				break;
			}

			bottomRightImage.setTag(pos);
			bottomRightImage.setImageNeedBackground(true);
			bottomRightImage.setProperty(2, -1, -1, 2, 0);
			img = TemplateImage.toSizedImagePath(img, screenWidth, -1);
			bottomRightImage.loadImage(img, false);			
		}
			break;
		default:
			break;
		}	
	}

	/**
	 * GONE on both views of the slot means it shows nothing and takes no touches; indexes other
	 * than 0 to 2 are ignored.
	 */
	public void hideItem(int i) {
		switch (i) {
		case 0:
			leftImage.setVisibility(View.GONE);
			leftContainer.setVisibility(View.GONE);
			break;
		case 1:
			topRightImage.setVisibility(View.GONE);
			topRightTitle.setVisibility(View.GONE);
			break;
		case 2:
			bottomRightImage.setVisibility(View.GONE);
			bottomRightTitle.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	private ItemClickListener clickListener;

	@Override
	public void setItemClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c3onleftimage:
		case R.id.c3onleftlayout:
		case R.id.c3ontoptitle:
		case R.id.c3ontopimage:
		case R.id.c3onbottomtitle:
		// The tag is cast to Integer; visible views received it in bindItem, and hidden ones are
		// GONE and cannot be clicked.
		case R.id.c3onbottomimage:if(clickListener != null){
			clickListener.onItemClick((Integer)v.getTag(), v);
		}
			break;

		default:
			break;
		}
		
	}

	@Override
	public int getDataCapacity() {
		return 3;
	}

}
