/*
 * Lays out four image views in a fixed-ratio grid: one full-width image on top, half as tall as it
 * is wide, and three images in a row below it, separated by a gap proportional to the width.
 * onFinishInflate looks up the four children, and onMeasure and onLayout use them directly, so
 * inflation must finish before the first measure. onMeasure derives every size from the width
 * alone and stores the gap in spacing, which onLayout then reads to place the children.
 */
package com.netease.pris.activity.view.styleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.netease.pris.activity.view.UrlImageView;

/**
 * Display the layout with four ItemView, the top one and the bottom three,
 * in which the top one spans the whole width.
 */
public class SubEalbumTwoView extends ViewGroup
{
    private Context             hostContext;
    
    /**
     * Gap in pixels between the top image and the bottom row, and between neighbouring bottom
     * images. It is set in onMeasure and read in onLayout, so it only holds a real value after a
     * measure pass.
     */
    private int                 spacing;
    
    private UrlImageView        topImage, bottomLeftImage, bottomCenterImage, bottomRightImage;

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SubEalbumTwoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        hostContext = context;
    }

    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public SubEalbumTwoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     * 
     * @param context
     */
    public SubEalbumTwoView(Context context)
    {
        this(context, null);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        topImage = (UrlImageView) findViewById(2131297305);
        bottomLeftImage = (UrlImageView) findViewById(2131297306);
        bottomCenterImage = (UrlImageView) findViewById(2131297307);
        bottomRightImage = (UrlImageView) findViewById(2131297308);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        
        // All sizes come from the width and the height spec is ignored. For a width of 480:
        // spacing is (int)1.99997 = 1, the top image is 480 by 240, squareWidth is 159,
        // squareHeight is (int)157.67 = 157, and this view ends up 480 by 402.
        spacing = (int) (0.0041666f * width);
        topImage.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (0.5f * width), MeasureSpec.EXACTLY));
        
        final int squareWidth = (int) (0.3333333f * width);
        final int squareHeight = (int) (squareWidth * 0.9916666f);
        bottomLeftImage.measure(MeasureSpec.makeMeasureSpec(squareHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(squareWidth, MeasureSpec.EXACTLY));
        bottomCenterImage.measure(MeasureSpec.makeMeasureSpec(squareHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(squareWidth, MeasureSpec.EXACTLY));
        bottomRightImage.measure(MeasureSpec.makeMeasureSpec(squareHeight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(squareWidth, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, (int)(width * 0.8375f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t,  int r,  int b)
    {
        final int height = getMeasuredHeight();
        final int width = getMeasuredWidth();
        topImage.layout(0, 0, width, topImage.getMeasuredHeight());
        t = topImage.getMeasuredHeight() + spacing;
        // Bottom images run from just below the top image down to this view's bottom edge. Their
        // laid-out height is therefore the parent height minus the top row and the gap, not their
        // measured height.
        bottomLeftImage.layout(0, t, bottomLeftImage.getMeasuredWidth(), height);
        l = bottomLeftImage.getMeasuredWidth() + spacing;
        r = l + bottomCenterImage.getMeasuredWidth();
        bottomCenterImage.layout(l, t, r, height);
        l = r + spacing;
        // The right image takes whatever width is left up to the right edge, which absorbs
        // rounding from the integer sizes; with a width of 480 it spans 316 to 480.
        bottomRightImage.layout(l, t, width, height);
    }
}
