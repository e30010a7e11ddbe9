/*
 * Holds a single UrlImageView, found by id, and sizes both it and itself to the full width by half
 * that width. The height spec is ignored, so a 1080-pixel width always yields 540 pixels of
 * height.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.activity.view.UrlImageView;

public class SubEalbumFiveView extends ViewGroup {

    /**
     * 上下文
     */
    private Context viewContext;

    /**
     * 图片间隙
     */
    private int gap;

    /**
     * 图片
     */
    private UrlImageView image;

    public SubEalbumFiveView(Context context) {
        this(context, null, 0);
    }

    public SubEalbumFiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubEalbumFiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        viewContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain a UrlImageView with id image, or the cast fails or measuring has
        // no child to size.
        image = (UrlImageView) this.findViewById(R.id.image);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        gap = (int)(width*0.0041666f);

        // For width 1080 this is 540, used both for the image's exact height and for the view's
        // own.
        int rightImageHeight = (int)(width*0.5f) ;
        ////图片
        int wSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(rightImageHeight, MeasureSpec.EXACTLY);
        image.measure(wSpec, hSpec);
        this.setMeasuredDimension(width,rightImageHeight );
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        // The image fills the view's measured bounds, which match its own measured size.
        image.layout(0, 0, width, height);
    }
}
