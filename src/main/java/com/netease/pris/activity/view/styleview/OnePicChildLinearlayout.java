/*
 * Lays out one cell of a two-cell picture row: a frame filling the cell, a text block near its
 * lower part, and a small image pinned to the top-right corner. Its height comes from the static
 * OnePicFirstLinearlayout.imageHeight rather than the height spec, so a OnePicFirstLinearlayout
 * must be measured first or the cell gets height 0. The width, saved in the width field during
 * onMeasure, drives the sizes and offsets used again in onLayout.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.ItemClickListener2;

public class OnePicChildLinearlayout extends LinearLayout implements View.OnClickListener {
    private int rowCount = 2;
    private int itemGap = 10;
    private int childWidth;
    private int childHeight;
    private float aspectRatio = 1.0f;

    private int bottomPadding = 10;

    private ItemClickListener2 itemClickListener;
    private int position;

    private FrameLayout frameView;
    private LinearLayout textLayout;
    private ImageView imageView;

    private int width;

    private int thumbSize;

    public OnePicChildLinearlayout(Context context) {
        this(context, null);
    }

    public OnePicChildLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the inflated layout must list a FrameLayout, a
        // LinearLayout and an ImageView in that order; any other order throws ClassCastException
        // here.
        frameView = (FrameLayout) this.getChildAt(0);
        textLayout = (LinearLayout) this.getChildAt(1);
        imageView= (ImageView)this.getChildAt(2);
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



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width = MeasureSpec.getSize(widthMeasureSpec);
        // The incoming height spec is ignored; for a 538-pixel cell after a 1080-pixel
        // OnePicFirstLinearlayout measure this is 540.
        int height = OnePicFirstLinearlayout.imageHeight;

        int widthMeasureSpecTemp = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        frameView.measure(widthMeasureSpecTemp,heightMeasureSpecTemp);

        thumbSize = (int)(width*0.8333333f);


        //处理文字区域的测量
        int textLayoutWidth = (int)(width*0.937304f);
        // The text block is narrowed by twice the difference between width and textLayoutWidth:
        // for 538, textLayoutWidth is 504 and the width becomes 538 - 68 = 470, with height at
        // most 67 * 2 = 134.
        widthMeasureSpecTemp =MeasureSpec.makeMeasureSpec(width- 2*(width-textLayoutWidth), MeasureSpec.EXACTLY);
        heightMeasureSpecTemp = MeasureSpec.makeMeasureSpec((int)(height*0.125f)*2, MeasureSpec.AT_MOST);
        textLayout.measure(widthMeasureSpecTemp,heightMeasureSpecTemp);

        // The corner image may take up to three times the space left beside thumbSize: for 538,
        // thumbSize is 448, the gap 90, so at most 270 by 270.
        int gap = width-thumbSize;
        this.imageView.measure(MeasureSpec.makeMeasureSpec(3*gap, MeasureSpec.AT_MOST)
                ,MeasureSpec.makeMeasureSpec(3*gap, MeasureSpec.AT_MOST));



        this.setMeasuredDimension(width,height );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        int textLayoutHeight = textLayout.getMeasuredHeight();

        // For width 538 the text block starts 33 pixels from the left, ends 33 from the right, and
        // its top is (int)(465 * 0.97) = 451, with the measured text height below that.
        int textLayoutLeft = (int)(this.width * 0.0626959f);

        //计算文字布局显示的高度
        int textLayoutTop = (int)((this.width*0.8652037f));

        frameView.layout(0, 0, width, height);
        this.textLayout.layout(textLayoutLeft,(int)(textLayoutTop*0.97), this.width-textLayoutLeft, (int)(textLayoutTop*0.97)+textLayoutHeight);

        int imageHeight = this.imageView.getMeasuredHeight();
        int imageWidth = this.imageView.getMeasuredWidth();

        //右对齐
        int imageViewLeft = width-imageWidth;
        int imageViewTop = 0;
        imageView.layout(imageViewLeft,imageViewTop, width, imageHeight);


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
