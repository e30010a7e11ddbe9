/*
 * Shows up to seven consecutive articles from an ArticleList in a fixed mosaic, with each slot
 * showing either a loaded image or a title text. A parent calls bindData with the first list
 * index. Each slot is then filled through bindArticle or cleared through hideSlot, and the
 * absolute list index is stored as the tag of whichever view is shown. onMeasure derives every
 * slot size from the given width and the ratios read in the constructor, and onLayout places the
 * slots from those measured sizes. onClick reports the tagged index to the registered
 * ItemClickListener.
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
 * Each slot pairs a TextView and a UrlImageView that share one rectangle; binding an article
 * leaves only one of the pair visible.
 */
public class CSevenLayoutView extends ViewGroup implements View.OnClickListener,
		ArticleRowItem {

	private Context context;

	/**
	 * Title views for slots 0 to 6, found by id in onFinishInflate; they stay null until then, so
	 * binding, measuring and layout all depend on inflation having finished.
	 */
	private TextView slot0Title;
	private TextView slot1Title;
	private TextView slot2Title;
	private TextView slot3Title;
	private TextView slot4Title;
	private TextView slot5Title;
	private TextView slot6Title;
	private UrlImageView slot0Image;
	private UrlImageView slot1Image;
	private UrlImageView slot2Image;
	private UrlImageView slot3Image;
	private UrlImageView slot4Image;
	private UrlImageView slot5Image;
	private UrlImageView slot6Image;

	/**
	 * Set through setItemClickListener; onClick skips the callback while it is null.
	 */
	private ItemClickListener itemClickListener;

	/**
	 * Gap in pixels between neighbouring slots, used both across and down; replaced from the
	 * styled attributes when attrs are given.
	 */
	private int itemSpacing = 12;

	/**
	 * Display width captured once at construction; every slot requests its image at this width,
	 * not at the slot's own width.
	 */
	private int screenWidth;

	private float heightRatio = 0.5F;

	/**
	 * Share of the width given to the left column; the right column gets what remains after one
	 * gap.
	 */
	private float leftColumnRatio = 0.5F;
	/**
	 * This ratio and the next three set the heights of slots 0, 1, 2 and 3 as fractions of their
	 * column's width, not of the row height.
	 */
	private float leftTopRatio = 0.5F;
	private float rightTopRatio = 0.5F;
	private float leftBottomRatio = 0.5F;
	private float rightBottomRatio = 0.5F;
	/**
	 * How slots 4 and 5 share the left column's width after one gap.
	 */
	private float innerSplitRatio = 0.5F;

	public CSevenLayoutView(Context context) {
		this(context, null);
	}

	public CSevenLayoutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * With null attrs, as from the shorter constructors, the field defaults stay.
	 */
	public CSevenLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.SubscribeStyle, 0, 0);
			// Each lookup falls back to the same value as the field's initializer, so an attribute
			// left out of the XML keeps that default.
			heightRatio = a.getFloat(7, 0.5F);
			itemSpacing = a.getDimensionPixelSize(12, 12);
			leftColumnRatio = a.getFloat(8, 0.5F);
			leftTopRatio = a.getFloat(2, 0.5F);
			rightTopRatio = a.getFloat(11, 0.5F);
			leftBottomRatio = a.getFloat(13, 0.5F);
			rightBottomRatio = a.getFloat(5, 0.5F);
			innerSplitRatio = a.getFloat(0, 0.5F);
			// The TypedArray goes back to the system and must not be read after this.
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		slot0Title = (TextView) this.findViewById(R.id.slot0_title);
		slot1Title = (TextView) this.findViewById(R.id.slot1_title);
		slot2Title = (TextView) this.findViewById(R.id.slot2_title);
		slot3Title = (TextView) this.findViewById(R.id.slot3_title);
		slot4Title = (TextView) this.findViewById(R.id.slot4_title);
		slot5Title = (TextView) this.findViewById(R.id.slot5_title);
		slot6Title = (TextView) this.findViewById(R.id.slot6_title);

		slot0Image = (UrlImageView) this.findViewById(R.id.slot0_image);
		slot1Image = (UrlImageView) this.findViewById(R.id.slot1_image);
		slot2Image = (UrlImageView) this.findViewById(R.id.slot2_image);
		slot3Image = (UrlImageView) this.findViewById(R.id.slot3_image);
		slot4Image = (UrlImageView) this.findViewById(R.id.slot4_image);
		slot5Image = (UrlImageView) this.findViewById(R.id.slot5_image);
		slot6Image = (UrlImageView) this.findViewById(R.id.slot6_image);

		slot0Title.setOnClickListener(this);
		slot1Title.setOnClickListener(this);
		slot2Title.setOnClickListener(this);
		slot3Title.setOnClickListener(this);
		slot4Title.setOnClickListener(this);
		slot5Title.setOnClickListener(this);
		slot6Title.setOnClickListener(this);

		slot0Image.setOnClickListener(this);
		slot1Image.setOnClickListener(this);
		slot2Image.setOnClickListener(this);
		slot3Image.setOnClickListener(this);
		slot4Image.setOnClickListener(this);
		slot5Image.setOnClickListener(this);
		slot6Image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.slot0_image:
		case R.id.slot1_image:
		case R.id.slot2_image:
		case R.id.slot3_image:
		case R.id.slot4_image:
		case R.id.slot5_image:
		case R.id.slot6_image:
		case R.id.slot0_title:
		case R.id.slot1_title:
		case R.id.slot2_title:
		case R.id.slot3_title:
		case R.id.slot4_title:
		case R.id.slot5_title:
		case R.id.slot6_title:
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
		// A slot whose item is null is cleared with hideSlot, so a reused row shows nothing stale
		// there.
		for (int i = 0; i < getDataCapacity(); i++) {
			int index = startIndex + i;
			if (startIndex < count) {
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

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (width * heightRatio);

		// Left column: slots 0 and 2 stacked above slots 4 and 5 side by side;
		// right column: slots 1, 3 and 6 stacked.
		final int leftColumnWidth = (int) (width * leftColumnRatio);
		// The gap between columns comes out of the right column, so leftColumnWidth + itemSpacing
		// + rightColumnWidth equals width.
		final int rightColumnWidth = width - leftColumnWidth - itemSpacing;

		// Top and middle slot heights scale with their column's width, while the bottom slots take
		// whatever height is left.
		int leftTopHeight = (int) (leftColumnWidth * leftTopRatio);
		int leftBottomHeight = (int) (leftColumnWidth * leftBottomRatio);
		int rightTopHeight = (int) (rightColumnWidth * rightTopRatio);
		int rightBottomHeight = (int) (rightColumnWidth * rightBottomRatio);
		// E.g. width 720, spacing 12, heightRatio 1 and leftColumnRatio, leftTopRatio and
		// leftBottomRatio all 0.5 give height 720, leftColumnWidth 360 and two 180-pixel slots,
		// leaving 720 - 180 - 180 - 24 = 336 for slots 4 and 5; the two heights plus both gaps
		// have to stay below height for this to be positive.
		int leftInnerBottomHeight = height - leftTopHeight - leftBottomHeight
				- 2 * itemSpacing;

		// With that 360-pixel column and innerSplitRatio 0.5, slot 4 gets (360 - 12) * 0.5 = 174
		// and slot 5 gets 360 - 12 - 174 = 174, so any rounding loss lands in slot 5.
		int leftInnerLeftWidth = (int) ((leftColumnWidth - itemSpacing) * innerSplitRatio);
		int leftInnerRightWidth = leftColumnWidth - itemSpacing
				- leftInnerLeftWidth;

		int rightInnerHeight = height - rightTopHeight - rightBottomHeight - 2
				* itemSpacing;

		// Title and image get identical specs because onLayout gives them the same rectangle;
		// children are measured whether visible or gone, so a hidden slot keeps its area.
		slot0Title.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(leftTopHeight,
				MeasureSpec.EXACTLY));
		slot0Image.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(leftTopHeight,
				MeasureSpec.EXACTLY));

		slot2Title.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftBottomHeight, MeasureSpec.EXACTLY));
		slot2Image.measure(MeasureSpec.makeMeasureSpec(leftColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftBottomHeight, MeasureSpec.EXACTLY));

		slot4Title.measure(MeasureSpec.makeMeasureSpec(leftInnerLeftWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftInnerBottomHeight, MeasureSpec.EXACTLY));
		slot4Image.measure(MeasureSpec.makeMeasureSpec(leftInnerLeftWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftInnerBottomHeight, MeasureSpec.EXACTLY));

		slot5Title.measure(MeasureSpec.makeMeasureSpec(leftInnerRightWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftInnerBottomHeight, MeasureSpec.EXACTLY));
		slot5Image.measure(MeasureSpec.makeMeasureSpec(leftInnerRightWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				leftInnerBottomHeight, MeasureSpec.EXACTLY));

		slot1Title.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightTopHeight, MeasureSpec.EXACTLY));
		slot1Image.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightTopHeight, MeasureSpec.EXACTLY));

		slot3Title.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightBottomHeight, MeasureSpec.EXACTLY));
		slot3Image.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightBottomHeight, MeasureSpec.EXACTLY));

		slot6Title.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightInnerHeight, MeasureSpec.EXACTLY));
		slot6Image.measure(MeasureSpec.makeMeasureSpec(rightColumnWidth,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
				rightInnerHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0, top = 0, right = 0, bottom = 0;

		left = 0;
		top = 0;
		right = left + slot0Title.getMeasuredWidth();
		bottom = top + slot0Title.getMeasuredHeight();
		slot0Title.layout(left, top, right, bottom);
		slot0Image.layout(left, top, right, bottom);

		left = 0;
		top = slot0Title.getMeasuredHeight() + itemSpacing;
		right = left + slot2Title.getMeasuredWidth();
		bottom = top + slot2Title.getMeasuredHeight();
		slot2Title.layout(left, top, right, bottom);
		slot2Image.layout(left, top, right, bottom);

		left = 0;
		// top still holds slot 2's top here, so slots 4 and 5 start one gap below slot 2's bottom.
		top = slot2Title.getMeasuredHeight() + top + itemSpacing;
		right = left + slot4Title.getMeasuredWidth();
		bottom = top + slot4Title.getMeasuredHeight();
		slot4Title.layout(left, top, right, bottom);
		slot4Image.layout(left, top, right, bottom);

		// slot4Title.getTop() is current only because slot 4 was laid out just above; moving this
		// block earlier would read a stale position.
		left = slot4Title.getMeasuredWidth() + itemSpacing;
		top = slot4Title.getTop();
		right = left + slot5Title.getMeasuredWidth();
		bottom = top + slot5Title.getMeasuredHeight();
		slot5Title.layout(left, top, right, bottom);
		slot5Image.layout(left, top, right, bottom);

		// The right column starts one gap past the left column, whose width equals slot 0's
		// measured width.
		left = slot0Title.getMeasuredWidth() + itemSpacing;
		top = 0;
		right = left + slot1Title.getMeasuredWidth();
		bottom = top + slot1Title.getMeasuredHeight();
		slot1Title.layout(left, top, right, bottom);
		slot1Image.layout(left, top, right, bottom);

		left = slot0Title.getMeasuredWidth() + itemSpacing;
		// top carries over from the slot 1 block, so the right-column blocks must keep this order.
		top = top + slot1Title.getMeasuredHeight() + itemSpacing;
		// Slot 1's width serves as the width of slots 3 and 6, which matches because onMeasure
		// gives all three rightColumnWidth.
		right = left + slot1Title.getMeasuredWidth();
		bottom = top + slot3Title.getMeasuredHeight();
		slot3Title.layout(left, top, right, bottom);
		slot3Image.layout(left, top, right, bottom);

		left = slot0Title.getMeasuredWidth() + itemSpacing;
		top = top + slot3Title.getMeasuredHeight() + itemSpacing;
		right = left + slot1Title.getMeasuredWidth();
		bottom = top + slot6Title.getMeasuredHeight();
		slot6Title.layout(left, top, right, bottom);
		slot6Image.layout(left, top, right, bottom);
	}

	/**
	 * A non-empty special image hides the title and loads the image; a null or empty one shows the
	 * title text and hides the image. The view left visible gets the absolute list index as tag,
	 * and a localIndex outside 0 to 6 does nothing.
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
				// The path asks for the image at the display width read in the constructor.
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot0Image.loadImage(imgUrl, false);
			} else {
				slot0Image.setVisibility(View.GONE);
				slot0Title.setVisibility(View.VISIBLE);
				// Only the visible view's tag is refreshed; the hidden one keeps any tag from an
				// earlier binding.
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
		case 3:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot3Title.setVisibility(View.GONE);
				slot3Image.setVisibility(View.VISIBLE);
				slot3Image.setTag(index);
				slot3Image.setImageNeedBackground(true);
				slot3Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot3Image.loadImage(imgUrl, false);
			} else {
				slot3Image.setVisibility(View.GONE);
				slot3Title.setVisibility(View.VISIBLE);
				slot3Title.setTag(index);
				slot3Title.setText(entry.getTitle());
			}
			break;
		case 4:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot4Title.setVisibility(View.GONE);
				slot4Image.setVisibility(View.VISIBLE);
				slot4Image.setTag(index);
				slot4Image.setImageNeedBackground(true);
				slot4Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot4Image.loadImage(imgUrl, false);
			} else {
				slot4Image.setVisibility(View.GONE);
				slot4Title.setVisibility(View.VISIBLE);
				slot4Title.setTag(index);
				slot4Title.setText(entry.getTitle());
			}
			break;
		case 5:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot5Title.setVisibility(View.GONE);
				slot5Image.setVisibility(View.VISIBLE);
				slot5Image.setTag(index);
				slot5Image.setImageNeedBackground(true);
				slot5Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot5Image.loadImage(imgUrl, false);
			} else {
				slot5Image.setVisibility(View.GONE);
				slot5Title.setVisibility(View.VISIBLE);
				slot5Title.setTag(index);
				slot5Title.setText(entry.getTitle());
			}
			break;
		case 6:
			imgUrl = entry.getSpecialImg();
			if (!TextUtils.isEmpty(imgUrl)) {
				slot6Title.setVisibility(View.GONE);
				slot6Image.setVisibility(View.VISIBLE);
				slot6Image.setTag(index);
				slot6Image.setImageNeedBackground(true);
				slot6Image.setProperty(2, -1, -1, 2, 0);
				imgUrl = TemplateImage.toSizedImagePath(imgUrl, screenWidth, -1);
				slot6Image.loadImage(imgUrl, false);
			} else {
				slot6Image.setVisibility(View.GONE);
				slot6Title.setVisibility(View.VISIBLE);
				slot6Title.setTag(index);
				slot6Title.setText(entry.getTitle());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Both views go gone, but the slot is still measured and laid out, so its area stays empty
	 * instead of the other slots moving; slots outside 0 to 6 are ignored.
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
		case 3:
			slot3Title.setVisibility(View.GONE);
			slot3Image.setVisibility(View.GONE);
			break;
		case 4:
			slot4Title.setVisibility(View.GONE);
			slot4Image.setVisibility(View.GONE);
			break;
		case 5:
			slot5Title.setVisibility(View.GONE);
			slot5Image.setVisibility(View.GONE);
			break;
		case 6:
			slot6Title.setVisibility(View.GONE);
			slot6Image.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public int getDataCapacity() {
		return 7;
	}
}
