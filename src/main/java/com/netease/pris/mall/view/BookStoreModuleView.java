/*
 * Abstract base for the bookstore module views: a LinearLayout that holds the click listener its
 * subclasses forward taps to. It declares bindModule and the startExposure/reportExposure pair
 * that each module implements.
 */
package com.netease.pris.mall.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;

/**
 * 书城各模块View基类
 */
public abstract class BookStoreModuleView extends LinearLayout {

    /**
     * Public and read directly by subclasses; it may be null, so each subclass checks it before
     * calling.
     */
    public IMallDiscoverItemClickListener itemClickListener;

    public BookStoreModuleView(Context context) {
        super(context);
    }

    public BookStoreModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BookStoreModuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 绑定模块
     *
     * @param module 模块信息
     * @param position 模块位置
     */
    public abstract void bindModule(CenterModule module, int position);

    public abstract void startExposure(int threshold);
    public abstract void reportExposure();
}
