/*
 * Lays out one row of two article slots side by side. Each slot shows either a sized remote image
 * or a text title, depending on whether the article has a special image. A list adapter calls
 * bindData with a start index, and the row fills slot 0 and slot 1 from consecutive positions,
 * hiding any slot that has no data. Each bound view is tagged with its absolute list position,
 * which onClick reads back and passes to the registered ItemClickListener. Measuring reserves
 * itemPadding as a gap, splits the rest of the width by widthRatio, and derives the row height
 * from the full width.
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
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.activity.view.ItemClickListener;
import com.netease.pris.atom.data.Article;
import com.netease.pris.template.TemplateImage;

public class CTwoHorizontalView extends ViewGroup implements View.OnClickListener, ArticleRowItem {

    private UrlImageView firstImageView;

    private UrlImageView secondImageView;

    private View shelfTitleLayout;

    private TextView titleView;

    private TextView topicTitleView;

    private TextView secondTitleView;

    private ItemClickListener itemClickListener;

    /**
     * Share of the width left after the gap that goes to the first slot. When attributes are
     * supplied, the constructor replaces it with the styled value, which defaults to 0.5.
     */
    private float widthRatio = 0.5f;

    /**
     * Row height as a fraction of the full width. The field default of 0.6 applies only when the
     * view is built without attributes, because a styled read falls back to 0.5.
     */
    private float heightRatio = 0.6f;

    /**
     * Horizontal gap in pixels between the two slots, overridden by the styled dimension when
     * attributes are present.
     */
    private int itemPadding = 12;

    private int screenWidth;

    private Context context;

    /**
     * When true, the text variant of slot 0 also shows the article's special topic title.
     */
    private boolean showTopicTitle = false;

    public CTwoHorizontalView(Context context) {
        this(context, null);
    }

    public CTwoHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTwoHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Without attributes, the field defaults stay in place. The TypedArray is recycled right
        // after the reads, as the platform requires.
        if (attrs != null) {
            int[] attr = R.styleable.SubscribeStyle;
            TypedArray ta = context.obtainStyledAttributes(attrs, attr, 0, 0);
            heightRatio = ta.getFloat(7, 0.5f);
            itemPadding = ta.getDimensionPixelSize(12, 12);
            widthRatio = ta.getFloat(8, 0.5f);
            showTopicTitle = ta.getBoolean(14, false);
            ta.recycle();
        }
        // Image requests for both slots are sized to this full display width, which is read once
        // at construction.
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain all six ids, because a missing one makes the listener
        // registration below fail.
        shelfTitleLayout = findViewById(R.id.shelf_title_layout);
        titleView = (TextView) findViewById(R.id.shelf_title);
        topicTitleView = (TextView) findViewById(R.id.shelf_topic_title);
        secondTitleView = (TextView) findViewById(R.id.second_title);
        firstImageView = (UrlImageView) findViewById(R.id.shelf_item_label);
        secondImageView = (UrlImageView) findViewById(R.id.second_item_label);
        shelfTitleLayout.setOnClickListener(this);
        firstImageView.setOnClickListener(this);
        secondTitleView.setOnClickListener(this);
        secondImageView.setOnClickListener(this);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size of the width spec is used, whatever its mode. With width 1080, itemPadding
        // 12, widthRatio 0.5 and heightRatio 0.5, the first slot is (int)(0.5*1068)=534 wide, the
        // height is 540, and the second slot gets 1080-534-12=534. Any truncation remainder
        // therefore goes to the second slot.
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int firstImageWidth = (int) (widthRatio * (width - itemPadding));
        final int height = (int) (width * heightRatio);
        final int secondWidth = width - firstImageWidth - itemPadding;
        // The image and text variants of each slot get identical exact sizes because they fill the
        // same rectangle, and bindItem makes only one of them visible.
        shelfTitleLayout.measure(View.MeasureSpec.makeMeasureSpec(firstImageWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        firstImageView.measure(View.MeasureSpec.makeMeasureSpec(firstImageWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        secondTitleView.measure(View.MeasureSpec.makeMeasureSpec(secondWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        secondImageView.measure(View.MeasureSpec.makeMeasureSpec(secondWidth, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both first-slot views are placed at the left edge using the title layout's measured
        // size, which onMeasure made equal to the image's.
        int width = shelfTitleLayout.getMeasuredWidth();
        int height = shelfTitleLayout.getMeasuredHeight();
        shelfTitleLayout.layout(0, 0, width, height);
        firstImageView.layout(0, 0, width, height);

        int secondWidth = secondTitleView.getMeasuredWidth();
        int secondHeight = secondTitleView.getMeasuredHeight();
        // The second slot is right-aligned. With the example sizes it spans 546 to 1080, so the
        // 12-pixel gap falls between the slots.
        int secondLeft = getMeasuredWidth() - secondWidth;
        int secondRight = getMeasuredWidth();
        int secondBottom = secondHeight;
        secondTitleView.layout(secondLeft, 0, secondRight, secondBottom);
        secondImageView.layout(secondLeft, 0, secondRight, secondBottom);
    }

    @Override
    public void bindData(int start, ArticleList dataList) {
        // A start at or beyond the list end hides the whole row. Otherwise the row is made visible
        // again, since an earlier bind may have hidden it.
        int listSize = dataList.getDataCount();
        if (start >= listSize) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Slot i maps to position start + i. A slot past the list end or holding a null article is
        // hidden, so with 5 items and start 4, slot 0 shows position 4 and slot 1 is hidden.
        for (int i = 0; i < getDataCapacity(); ++i) {
            int position = start + i;
            if (position < listSize) {
                Article article = (Article) dataList.getItem(position);
                if (article != null) {
                    bindItem(i, start + i, article);
                    continue;
                }
            }
            hideItem(i);
        }
    }

    /**
     * order selects the slot, and values other than 0 and 1 do nothing. position is the absolute
     * list index, stored as the view's tag for onClick.
     */
    public void bindItem(int order, int position, Article article) {
        switch (order) {
            case 0:
                // A non-empty special image wins over the title text. The unused variant is set to
                // GONE so the two never show together.
                String specialImage = article.getSpecialImg();
                if (!TextUtils.isEmpty(specialImage)) {
                    shelfTitleLayout.setVisibility(View.GONE);
                    firstImageView.setVisibility(View.VISIBLE);
                    firstImageView.setTag(position);
                    firstImageView.setImageNeedBackground(true);

                    firstImageView.setProperty(2, -1, -1, 2, 0);
                    String imageUrl = TemplateImage.toSizedImagePath(specialImage, screenWidth, -1);
                    firstImageView.loadImage(imageUrl, false);
                } else {
                    firstImageView.setVisibility(View.GONE);
                    shelfTitleLayout.setVisibility(View.VISIBLE);
                    shelfTitleLayout.setTag(position);
                    titleView.setText(article.getTitle());
                    if (showTopicTitle) {
                        topicTitleView.setVisibility(View.VISIBLE);
                        topicTitleView.setText(article.getSpecialTopicArticleTitle());
                    } else {
                        topicTitleView.setVisibility(View.GONE);
                    }
                }
                break;

            case 1:
                String specialImage2 = article.getSpecialImg();
                if (!TextUtils.isEmpty(specialImage2)) {
                    secondTitleView.setVisibility(View.GONE);
                    secondImageView.setVisibility(View.VISIBLE);
                    secondImageView.setTag(position);
                    secondImageView.setImageNeedBackground(true);

                    secondImageView.setProperty(2, -1, -1, 2, 0);
                    String imageUrl = TemplateImage.toSizedImagePath(specialImage2, screenWidth, -1);
                    secondImageView.loadImage(imageUrl, false);
                } else {
                    secondImageView.setVisibility(View.GONE);
                    secondTitleView.setVisibility(View.VISIBLE);
                    secondTitleView.setTag(position);
                    secondTitleView.setText(article.getTitle());
                }
                break;
        }
    }

    /**
     * Hides both variants of a slot. The row still measures to its full size, so the slot's space
     * stays empty.
     */
    public void hideItem(int order) {
        switch (order) {
            case 0:
                firstImageView.setVisibility(View.GONE);
                shelfTitleLayout.setVisibility(View.GONE);
                break;
            case 1:
                secondImageView.setVisibility(View.GONE);
                secondTitleView.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The tag read here is the position bindItem set. Clicks are dropped when no listener is
     * registered.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shelf_title_layout:
            case R.id.second_title:
            case R.id.shelf_item_label:
            case R.id.second_item_label:
                if (itemClickListener != null) {
                    Integer position = (Integer) view.getTag();
                    itemClickListener.onItemClick(position, view);
                }
                break;
        }
    }

    /**
     * Matches the two slots handled by bindItem and hideItem, and bounds the loop in bindData.
     */
    @Override
    public int getDataCapacity() {
        return 2;
    }
}
