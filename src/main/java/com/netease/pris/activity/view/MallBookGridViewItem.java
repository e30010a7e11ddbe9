/*
 * Book grid cell whose height follows from its width. The cover area is sized by a fixed aspect
 * ratio, and below it the title, with room for two lines, and the author line are stacked.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.R;

public class MallBookGridViewItem extends LinearLayout {

    private RelativeLayout wrapView;
    private UrlImageView   bookCover;
    private TextView       bookTitle;
    private TextView       bookAuthor;

    /**
     * Cover height divided by width.
     */
    private float aspectRatio = 1.33f;

    public MallBookGridViewItem (Context context) {
        this(context, null);
    }

    public MallBookGridViewItem (Context context , AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onMeasure reads wrapView, bookTitle and bookAuthor, so these lookups must have run before
     * the first measure.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        wrapView = (RelativeLayout) findViewById(R.id.wrap_view);
        bookCover = (UrlImageView) findViewById(R.id.book_cover);
        bookTitle = (TextView) findViewById(R.id.book_title);
        bookAuthor = (TextView) findViewById(R.id.book_author);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring the children first makes bookAuthor's measured height valid below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int innerWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The spec's size is used whatever its mode. For example, a width of 300 gives a cover
        // height of 399.
        int innerHeight = (int) ((float)innerWidth * aspectRatio);
        wrapView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        MarginLayoutParams bookTitleLayoutParams = (MarginLayoutParams) bookTitle.getLayoutParams();
        int titleLineHeight = bookTitle.getLineHeight();
        // Two title lines are reserved whatever the text length. Continuing the example with a
        // line height of 40, margins of 10 and an author height of 30, the total is 399 + 80 + 10
        // + 30 + 10 = 529.
        int totalAccumulatedHeight = innerHeight + titleLineHeight * 2 + bookTitleLayoutParams.topMargin;
        MarginLayoutParams bookAuthorLayoutParams = (MarginLayoutParams) bookAuthor.getLayoutParams();
        int bookAuthorHeight = bookAuthor.getMeasuredHeight();
        totalAccumulatedHeight += bookAuthorHeight + bookAuthorLayoutParams.topMargin;
        setMeasuredDimension(innerWidth, totalAccumulatedHeight);
    }
}
