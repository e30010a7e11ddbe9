/*
 * Lays out three UrlImageViews found by id: one across the full width on top and two below it side
 * by side. All rows are half as tall as the width, with a small gap between rows and between the
 * bottom images. The height spec is ignored; the view's height is derived from the width alone.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;

public class SubEalbumOneView extends ViewGroup {

    /**
     * 上下文
     */
    private Context viewContext;

    /**
     * 图片间隙
     */
    private int gap;

    /**
     * 顶部图片
     */
    private UrlImageView topImage;

    /**
     * 左下角图片
     */
    private UrlImageView bottomLeftImage;

    /**
     * 右下角图片
     */
    private UrlImageView bottomRightImage;

    public SubEalbumOneView(Context context) {
        this(context, null, 0);
    }

    public SubEalbumOneView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubEalbumOneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topImage = (UrlImageView) this.findViewById(R.id.top_image);
        bottomLeftImage = (UrlImageView) this.findViewById(R.id.bottom_left_image);
        bottomRightImage = (UrlImageView) this.findViewById(R.id.bottom_right_image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For width 1080: gap 4, top image 1080 by 540, and each bottom image 537 by 540.
        gap = (int)(width*0.0041666f);
        ////上面的图片的宽度全屏
       float height1 = (int)(width*0.5f) ;


        int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec((int)height1, MeasureSpec.EXACTLY);
        topImage.measure(wSpec, hSpec);

        int height3 = (int)(width*0.5f) ;
        float height2 = height3;
        int rightImageWidth = (int)(height2 * 0.9958333f);
        ////左侧图片
         wSpec = MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY);
         hSpec = MeasureSpec.makeMeasureSpec(height3, MeasureSpec.EXACTLY);
        bottomLeftImage.measure(wSpec, hSpec);

        //右侧图片
        wSpec = MeasureSpec.makeMeasureSpec(rightImageWidth, MeasureSpec.EXACTLY);
        hSpec = MeasureSpec.makeMeasureSpec(height3, MeasureSpec.EXACTLY);
        bottomRightImage.measure(wSpec, hSpec);

        // The total height is width times 1.0041666, which is 1084 for 1080, two rows plus one
        // gap.
        this.setMeasuredDimension(width, (int)(width*1.0041666f));
    }



    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();

        topImage.layout(0,0,width, topImage.getMeasuredHeight());

        //底部左右图
        int top = 0+topImage.getMeasuredHeight()+gap;
        bottomLeftImage.layout(0, top, bottomLeftImage.getMeasuredWidth(), height);
        // The right image runs from 537 + 4 = 541 to the full width, 539 pixels, taking any
        // rounding leftover.
        int left = bottomLeftImage.getMeasuredWidth() + gap;
        bottomRightImage.layout(left, top, width, height);
    }

}
