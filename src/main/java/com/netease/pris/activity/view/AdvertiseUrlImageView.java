/*
 * Displays an advertisement image whose height is a fixed fraction of its measured width. The
 * ratio is read once from layout attributes during construction, and onMeasure applies it on every
 * measure pass.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.netease.pris.R;

/**
 * 广告图片，高度按宽度的比例计算
 */
public class AdvertiseUrlImageView extends UrlImageView {
    private int screenWidth;
    private float heightRatio;

    public AdvertiseUrlImageView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public AdvertiseUrlImageView(Context context) {
        this(context, null, 0);
    }

    public AdvertiseUrlImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.SubscribeStyle,0,0);
            // Only the first styled attribute is read, with a default of 0.26; a view built
            // without attributes keeps a ratio of 0, so it measures to zero height.
            heightRatio = a.getFloat(0,0.26f);
            a.recycle();
        }
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The width is taken from the spec size whatever its mode, and the product is truncated,
        // so a width of 1080 with the default ratio gives 280.8, which becomes 280.
        int heightSize = (int)(widthSize * heightRatio);
        setMeasuredDimension(widthSize, heightSize);
    }
}
