/*
 * Shows up to three consecutive articles from an ArticleList side by side in one row, with each
 * slot showing either a loaded image or a title text. bindData takes the first list index and
 * fills each slot through bindArticle or clears it through hideSlot, storing the absolute index as
 * the tag of the shown view. onMeasure splits the width by rightRatio and then leftRatio. onLayout
 * places the slots left to right, one gap apart and at full row height, and onClick passes the
 * tagged index to the registered listener.
 */
package com.netease.pris.activity.view.substyles1;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.R;
import com.netease.pris.activity.adapter.ArticleList;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.TemplateImage;

/**
 * Each slot's TextView and UrlImageView share one rectangle, and bindArticle keeps only one of
 * them visible.
 */
public class CThreeHorLayoutView extends ViewGroup implements View.OnClickListener,
		ArticleRowItem {
	private Context context;

	private ItemClickListener itemClickListener;

	/**
	 * rightRatio sets the combined width of slots 0 and 1 as a share of the width minus one gap,
	 * and leftRatio splits that combined width between them.
	 */
	private float leftRatio = 0.5F;
	private float rightRatio = 0.5F;

	private TextView slot0Title;
	private TextView slot1Title;
	private TextView slot2Title;
	private UrlImageView slot0Image;
	private UrlImageView slot1Image;
	private UrlImageView slot2Image;

	/**
	 * Gap in pixels between adjacent slots; replaced from the styled attributes when attrs are
	 * given.
	 */
	private int itemSpacing = 12;

	/**
	 * Display width read once at construction; every image is requested at this width.
	 */
	private int screenWidth;

	private float heightRatio = 0.5F;

	/**
	 * With null attrs the field defaults stay; otherwise each attribute falls back to its field's
	 * default, and the TypedArray is recycled after the last read.
	 */
	public CThreeHorLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SubscribeStyle, 0, 0);
			heightRatio = a.getFloat(7, 0.5F);
			itemSpacing = a.getDimensionPixelSize(12, 12);
			leftRatio = a.getFloat(4, 0.5F);
			rightRatio = a.getFloat(3, 0.5F);
			a.recycle();
		}

	}

	public CThreeHorLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CThreeHorLayoutView(Context context) {
		this(context, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.three_hor_slot_0_image:
		case R.id.three_hor_slot_1_image:
		case R.id.three_hor_slot_2_image:
		case R.id.three_hor_slot_0_title:
		case R.id.three_hor_slot_1_title:
		case R.id.three_hor_slot_2_title:
			if (itemClickListener != null) {
				itemClickListener.onItemClick((Integer) v.getTag(), v);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void bindData(int startIndex, ArticleList list) {
		final int count = list.getDataCount();
		if (startIndex >= count) {
			setVisibility(View.GONE);
			return;
		}

		setVisibility(View.VISIBLE);
		for (int i = 0; i < getDataCapacity(); i++) {
			int index = startIndex + i;
			if (index < count) {
				Article item = (Article) list.getItem(index);
				if (item != null) {
					bindArticle(i, index, item);
					continue;
				}
			}
			hideSlot(i);
		}
	}

	@Override
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * A non-empty special image shows the image view and hides the title, while a null or empty
	 * one shows the title text instead; only the visible view gets the absolute index as tag, and
	 * a localIndex outside 0 to 2 does nothing.
	 */
	public void bindArticle(int localIndex, int index, Article entry) {
		String imgUrl;
		switch (localIndex) {
		case 0:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot0Title.setVisibility(View.GONE);
				slot0Image.setVisibility(View.VISIBLE);
				slot0Image.setTag(index);
				slot0Image.setImageNeedBackground(true);
				slot0Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot0Image.loadImage(imgUrl, false);
			} else {
				slot0Image.setVisibility(View.GONE);
				slot0Title.setVisibility(View.VISIBLE);
				slot0Title.setTag(index);
				slot0Title.setText(entry.getTitle());
			}
			break;
		case 1:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot1Title.setVisibility(View.GONE);
				slot1Image.setVisibility(View.VISIBLE);
				slot1Image.setTag(index);
				slot1Image.setImageNeedBackground(true);
				slot1Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot1Image.loadImage(imgUrl, false);
			} else {
				slot1Image.setVisibility(View.GONE);
				slot1Title.setVisibility(View.VISIBLE);
				slot1Title.setTag(index);
				slot1Title.setText(entry.getTitle());
			}
			break;
		case 2:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot2Title.setVisibility(View.GONE);
				slot2Image.setVisibility(View.VISIBLE);
				slot2Image.setTag(index);
				slot2Image.setImageNeedBackground(true);
				slot2Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot2Image.loadImage(imgUrl, false);
			} else {
				slot2Image.setVisibility(View.GONE);
				slot2Title.setVisibility(View.VISIBLE);
				slot2Title.setTag(index);
				slot2Title.setText(entry.getTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The slot is still measured and laid out, so its area stays empty instead of the other slots
	 * widening.
	 */
	public void hideSlot(int slot) {
		switch (slot) {
		case 0:
			slot0Title.setVisibility(View.GONE);
			slot0Image.setVisibility(View.GONE);
			break;
		case 1:
			slot1Title.setVisibility(View.GONE);
			slot1Image.setVisibility(View.GONE);
			break;
		case 2:
			slot2Title.setVisibility(View.GONE);
			slot2Image.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		slot0Title = (TextView) this.findViewById(R.id.three_hor_slot_0_title);
		slot1Title = (TextView) this.findViewById(R.id.three_hor_slot_1_title);
		slot2Title = (TextView) this.findViewById(R.id.three_hor_slot_2_title);
		slot0Image = (UrlImageView) this
				.findViewById(R.id.three_hor_slot_0_image);
		slot1Image = (UrlImageView) this
				.findViewById(R.id.three_hor_slot_1_image);
		slot2Image = (UrlImageView) this
				.findViewById(R.id.three_hor_slot_2_image);

		slot0Title.setOnClickListener(this);
		slot1Title.setOnClickListener(this);
		slot2Title.setOnClickListener(this);

		slot0Image.setOnClickListener(this);
		slot1Image.setOnClickListener(this);
		slot2Image.setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);

		int height = (int) (width * heightRatio);

		// The first part holds slots 0 and 1 split by leftRatio; slot 2 takes the rest.
		int right2Width = (int) ((width - itemSpacing) * rightRatio);
		// E.g. width 720, spacing 12 and rightRatio 0.5 give right2Width = (720 - 12) * 0.5 = 354,
		// so slot 2 gets 720 - 354 - 12 = 354.
		int right0Width = width - right2Width - itemSpacing;

		// Continuing with leftRatio 0.5, slot 0 gets (354 - 12) * 0.5 = 171 and slot 1 gets 354 -
		// 12 - 171 = 171, so 171 + 12 + 171 + 12 + 354 adds back up to 720.
		int left0Width = (int) ((right2Width - itemSpacing) * leftRatio);
		int left1Width = right2Width - itemSpacing - left0Width;

		slot0Title.measure(
				MeasureSpec.makeMeasureSpec(left0Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		slot0Image.measure(
				MeasureSpec.makeMeasureSpec(left0Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		slot1Title.measure(
				MeasureSpec.makeMeasureSpec(left1Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		slot1Image.measure(
				MeasureSpec.makeMeasureSpec(left1Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		slot2Title.measure(
				MeasureSpec.makeMeasureSpec(right0Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		slot2Image.measure(
				MeasureSpec.makeMeasureSpec(right0Width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0, top = 0, right = 0, bottom = 0;

		left = 0;
		top = 0;
		right = left + slot0Title.getMeasuredWidth();
		bottom = top + getMeasuredHeight();
		slot0Title.layout(left, top, right, bottom);
		slot0Image.layout(left, top, right, bottom);

		left = right + itemSpacing;
		top = 0;
		right = left + slot1Title.getMeasuredWidth();
		bottom = top + getMeasuredHeight();
		slot1Title.layout(left, top, right, bottom);
		slot1Image.layout(left, top, right, bottom);

		left = right + itemSpacing;
		top = 0;
		right = left + slot2Title.getMeasuredWidth();
		bottom = top + getMeasuredHeight();
		slot2Title.layout(left, top, right, bottom);
		slot2Image.layout(left, top, right, bottom);
	}

	@Override
	public int getDataCapacity() {
		return 3;
	}

}
