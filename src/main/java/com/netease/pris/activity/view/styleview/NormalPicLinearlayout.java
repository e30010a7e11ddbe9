/*
 * Lays out a row with the standard LinearLayout measuring and placement. It adds a whole-row click
 * that reports a stored list position, and two helpers that change only the bottom padding.
 * Callers store the position with setposition before a click can report it.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.ItemClickListener2;

public class NormalPicLinearlayout extends LinearLayout implements View.OnClickListener {
    private int rowCount = 2;
    private int itemGap = 10;
    private int childWidth;
    private int childHeight;
    private float aspectRatio = 0.764f;

    private int bottomPadding = 10;

    private ItemClickListener2 itemClickListener;
    private int position;

    public NormalPicLinearlayout(Context context) {
        this(context, null);
    }

    public NormalPicLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Registers this view as its own click listener, so a tap anywhere on the row reaches onClick;
     * replacing the listener later keeps that registration.
     */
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
     * Keeps left, top and right padding and sets the bottom to bottomPadding / 2, which is 5
     * pixels with the default of 10.
     */
    public void applyHalfBottomPadding() {
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
        this.getPaddingRight(), this.bottomPadding / 2);
    }

    public void clearBottomPadding() {
        this.setPadding(this.getPaddingLeft(), this.getPaddingTop(),
        this.getPaddingRight(), 0);
    }

    /**
     * Both overrides only defer to LinearLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    public void setposition(int position) {
        this.position = position;
    }
    public int getposition() {
        return this.position;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored; otherwise the stored position (0 if never set)
        // and the clicked view are passed on.
        if (this.itemClickListener != null) {
            int position = this.getposition();
            this.itemClickListener.onItemClick(position, v);
        }
    }
}
