/*
 * Splits a row into two OnePicChildLinearlayout cells side by side, found by id after inflation,
 * separated by a small gap. It measures each cell as tall as half the width, yet reports its own
 * height as the static OnePicFirstLinearlayout.totalHeight. A OnePicFirstLinearlayout must
 * therefore be measured first for the row to get a non-zero height. A click on the whole row
 * reports the stored position.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.R;
import com.netease.pris.activity.view.ItemClickListener2;

public class OnePicParentLinearlayout extends LinearLayout implements View.OnClickListener {
    private int rowCount = 2;
    private int itemGap = 10;
    private int childWidth;
    private int childHeight;
    private float aspectRatio = 1.0f;

    private int bottomPadding = 10;

    private ItemClickListener2 itemClickListener;
    private int position;

    private OnePicChildLinearlayout firstChild;
    private OnePicChildLinearlayout secondChild;

    private int childGap;

    public OnePicParentLinearlayout(Context context) {
        this(context, null);
    }

    public OnePicParentLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must resolve to OnePicChildLinearlayout instances inside this view; a view of
        // another type throws ClassCastException here.
        firstChild = (OnePicChildLinearlayout) this.findViewById(R.id.layout_one_child_first);
        secondChild = (OnePicChildLinearlayout) this.findViewById(R.id.layout_one_child_second);


    }

    public void setItemClickListener(ItemClickListener2 listener) {
        this.itemClickListener = listener;
        setOnClickListener(this);
    }

    public int getChildWidth() {
        return this.childWidth;
    }

    public int getChildHeight() {
        return this.childHeight;
    }

    /**
     * Keeps the other padding and sets the bottom to bottomPadding / 2, 5 pixels by default.
     */
    public void applyHalfBottomPadding() {
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                this.getPaddingRight(), this.bottomPadding / 2);
    }

    public void clearBottomPadding() {
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
                this.getPaddingRight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        //1:2的比例.
        int height = (int)(width*0.5f) ;

        // For width 1080: height 540, childGap 3, first cell 538 and second cell 1080 - 3 - 538 =
        // 539, so the two cells plus the gap fill the width exactly.
        childGap = (int)(width*0.003125f);


        int firstChildWidth = (int)(width*0.4984375f);
        int wSpec = MeasureSpec.makeMeasureSpec(firstChildWidth, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        firstChild.measure(wSpec,hSpec);

        int secondChildWidth = width-childGap-firstChildWidth;
        wSpec = MeasureSpec.makeMeasureSpec(secondChildWidth, MeasureSpec.EXACTLY);
        hSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        this.secondChild.measure(wSpec,hSpec);

        // The cells are measured 540 high, but the row takes totalHeight, 543 after a 1080-wide
        // OnePicFirstLinearlayout measure, so the cells sit inside it.
        this.setMeasuredDimension(width,  OnePicFirstLinearlayout.totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = firstChild.getMeasuredHeight();
        int width = firstChild.getMeasuredWidth();
        // The second cell starts after the first cell plus childGap and reaches the right edge,
        // 541 to 1080 in the example.
        int right = getMeasuredWidth();

        int leftChildWidth = width + childGap;

        firstChild.layout(0, 0, width, height);

        secondChild.layout(leftChildWidth, 0, right, height);


    }
    public void setposition(int position) {
        this.position = position;
    }

    public int getposition() {
        return this.position;
    }

    @Override
    public void onClick(View v) {
        // With no listener clicks are ignored; otherwise the stored position, 0 by default, is
        // reported with the clicked view.
        if (this.itemClickListener != null) {
            int position = this.getposition();
            this.itemClickListener.onItemClick(position, v);
        }
    }
}
