/*
 * Lays out a header row with standard LinearLayout measuring and adds a whole-view click that
 * reports a stored position. Two helpers change only the bottom padding.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.activity.view.ItemClickListener2;

public class SubEalbumTitleView extends LinearLayout implements View.OnClickListener   {

    private int bottomPadding = 10;
    private ItemClickListener2 itemClickListener;
    private int position;

    public SubEalbumTitleView(Context context) {
        this(context, null);
    }

    public SubEalbumTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    /**
     * Registers this view as its own click listener so taps anywhere on it reach onClick.
     */
    public void setItemClickListener(ItemClickListener2 listener) {
        this.itemClickListener = listener;
        setOnClickListener(this);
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
    public void setposition(int position) {
        this.position = position;
    }
    public int getposition() {
        return this.position;
    }

    @Override
    public void onClick(View v) {
        // With no listener clicks are ignored; otherwise the position last passed to setposition,
        // 0 by default, is reported with the view.
        if (this.itemClickListener != null) {
            int position = this.getposition();
            this.itemClickListener.onItemClick(position, v);
        }
    }
}
