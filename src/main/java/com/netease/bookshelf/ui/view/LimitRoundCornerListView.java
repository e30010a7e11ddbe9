/*
 * Caps a ListView's height when a limit is set. Any listViewHeight of 0 or more replaces the
 * parent's height spec with an AT_MOST spec of that size, so the list sizes to its content up to
 * the limit. At -1 the parent's spec is used unchanged.
 */
package com.netease.bookshelf.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 带高度限制的圆角ListView
 *
 */
public class LimitRoundCornerListView extends ListView {

    /**
     * -1 means no limit.
     */
    private int listViewHeight = -1;

    public int getListViewHeight() {
        return listViewHeight;
    }

    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public LimitRoundCornerListView(Context context) {
        super(context);
    }

    public LimitRoundCornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitRoundCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec = heightMeasureSpec;
        if (listViewHeight > -1) {
            //设置了高度时，以该高度作为ListView的最大高度
            heightSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
