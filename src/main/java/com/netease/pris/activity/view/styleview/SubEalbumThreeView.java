/*
 * Arranges five UrlImageViews found by id in two rows. Two images run across the top, each about
 * half the width and half as tall as the width, and three smaller images fill the row below. The
 * height spec is ignored; sizes and the total height follow from the width. The last image in each
 * row stretches to the right edge to absorb rounding.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;

public class SubEalbumThreeView extends ViewGroup {

    /**
     * 上下文
     */
    private Context viewContext;

    /**
     * 图片间隙
     */
    private int gap;

    /**
     * 顶部位置图片
     */
    private UrlImageView topLeftImage;

    /**
     * 中间位置左侧图片
     */
    private UrlImageView middleLeftImage;

    /**
     * 中间位置居中图片
     */
    private UrlImageView middleCenterImage;

    /**
     * 中间位置右侧图片
     */
    private UrlImageView middleRightImage;

    /**
     * 顶部位置图片
     */
    private UrlImageView topRightImage;




    public SubEalbumThreeView(Context context) {
        this(context, null, 0);
    }

    public SubEalbumThreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubEalbumThreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLeftImage = (UrlImageView) this.findViewById(R.id.top_left_image);
        middleLeftImage = (UrlImageView) this.findViewById(R.id.middle_left_image);
        middleCenterImage = (UrlImageView) this.findViewById(R.id.middle_center_image);
        middleRightImage = (UrlImageView) this.findViewById(R.id.middle_right_image);
        topRightImage = (UrlImageView) this.findViewById(R.id.top_right_image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For width 1080: gap 4, and both top images 537 wide by 540 high.
        gap = (int)(width*0.0041666f);


        int middleImageImageHeight = (int)(width*0.5f) ;
        float temp = 0.4979166f;
        int middleImageImageWidth = (int)(width*temp);
        ////上面图片
        int wSpec = MeasureSpec.makeMeasureSpec(middleImageImageWidth, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(middleImageImageHeight, MeasureSpec.EXACTLY);
        topLeftImage.measure(wSpec, hSpec);
        topRightImage.measure(wSpec, hSpec);

        //左侧图片
        int bottomImageHeight = (int)(width*0.3333333f) ;
        float temp2 = (float)bottomImageHeight;
        int leftImageWidth = (int)(temp2*0.9916666f);

        wSpec = MeasureSpec.makeMeasureSpec(leftImageWidth, MeasureSpec.EXACTLY);
        hSpec = MeasureSpec.makeMeasureSpec(bottomImageHeight, MeasureSpec.EXACTLY);
        middleLeftImage.measure(wSpec, hSpec);

        ////中间及右侧图片
        wSpec = MeasureSpec.makeMeasureSpec(leftImageWidth, MeasureSpec.EXACTLY);
        hSpec = MeasureSpec.makeMeasureSpec(bottomImageHeight, MeasureSpec.EXACTLY);
        middleCenterImage.measure(wSpec, hSpec);

        middleRightImage.measure(wSpec, hSpec);

        // For 1080 the height is (int)(1080 * 0.8375) = 904.
        this.setMeasuredDimension(width,(int)(width*(0.83750f)) );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        topLeftImage.layout(0, 0, topLeftImage.getMeasuredWidth(),
                topLeftImage.getMeasuredHeight());
        // The top right image spans 537 + 4 = 541 to 1080.
        topRightImage.layout(topLeftImage.getMeasuredWidth() + gap, 0,
                width, topRightImage.getMeasuredHeight());

        // The bottom row starts at 540 + 4 = 544 and runs to 904, so it is laid out 360 tall
        // though measured at 359.
        int top = 0+topLeftImage.getMeasuredHeight()+gap;


        middleLeftImage.layout(0, top, middleLeftImage.getMeasuredWidth(),
                height);
        // In the example the centre image covers 360 to 716 and the right one 720 to 1080.
        int left = middleLeftImage.getMeasuredWidth() + gap;
        int right = middleLeftImage.getMeasuredWidth()+ gap +middleCenterImage.getMeasuredWidth();
        middleCenterImage.layout(left,top,right,height);

        middleRightImage.layout(right+gap,top,width,height);
    }


}
