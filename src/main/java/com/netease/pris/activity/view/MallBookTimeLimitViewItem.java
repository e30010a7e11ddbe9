/*
 * Time-limited-sale book cell whose height follows from its width. The cover area is sized by an
 * aspect ratio, and below it a two-line title, the original price and the discount price are
 * stacked. The ratio comes from ResUtil at construction.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.ResUtil;
import com.netease.pris.R;

public class MallBookTimeLimitViewItem extends LinearLayout {

    private RelativeLayout wrapView;
    private UrlImageView   bookCover;
    private TextView       bookTitle;
    private TextView       originalPrice;
    private TextView       discountPrice;

    /**
     * The default value is replaced in the two-argument constructor. The one-argument constructor
     * delegates to it, so both paths use the ResUtil ratio.
     */
    private float aspectRatio = 1.4f;

    public MallBookTimeLimitViewItem(Context context , AttributeSet attrs) {
        super(context, attrs);
        aspectRatio = ResUtil.getBookItemAspectRatio();
    }

    /**
     * onMeasure needs wrapView, bookTitle and both price views, so these lookups must precede the
     * first measure.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        bookCover = (UrlImageView) findViewById(R.id.book_cover);
        bookTitle = (TextView) findViewById(R.id.book_title);
        originalPrice = (TextView) findViewById(R.id.book_original_price);
        discountPrice = (TextView) findViewById(R.id.book_discount_price);
    }

    public MallBookTimeLimitViewItem(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring the children first makes the price views' measured heights valid below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int innerWidth = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a width of 300 with a ratio of 1.4 gives a cover height of 420.
        int innerHeight = (int) ((float)innerWidth * aspectRatio);
        wrapView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        MarginLayoutParams bookTitleLayoutParams = (MarginLayoutParams) bookTitle.getLayoutParams();
        int titleLineHeight = bookTitle.getLineHeight();
        // Two title lines are always reserved. With a line height of 40 and a margin of 10, the
        // running total is 420 + 80 + 10 = 510.
        int totalAccumulatedHeight = innerHeight + titleLineHeight * 2 + bookTitleLayoutParams.topMargin;
        MarginLayoutParams originalPriceLayoutParams = (MarginLayoutParams) originalPrice.getLayoutParams();
        int originalPriceHeight = originalPrice.getMeasuredHeight();
        totalAccumulatedHeight += originalPriceHeight + originalPriceLayoutParams.topMargin;
        MarginLayoutParams discountPriceLayoutParams = (MarginLayoutParams) discountPrice.getLayoutParams();
        int discountPriceHeight = discountPrice.getMeasuredHeight();
        // Continuing the example with price heights of 30 and margins of 6, the total is 510 + 36
        // + 36 = 582.
        totalAccumulatedHeight += discountPriceHeight + discountPriceLayoutParams.topMargin;
        setMeasuredDimension(innerWidth, totalAccumulatedHeight);
    }
}
