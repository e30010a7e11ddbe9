/*
 * Arranges four inflated children, found by the topleft, topright, bottomleft and bottomright ids,
 * in a two-by-two grid separated by a gap. The gap is static: it is computed once from the screen
 * width and shared by every instance. onMeasure splits the padded space into halves, and onLayout
 * places the cells using the top-left cell's measured size plus the gap. The four ids must be
 * present once inflation finishes, because measure and layout use them directly.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.R;
import com.netease.pris.util.PhoneUtil;

public class HomeInfoGroupItem extends ViewGroup {
    
    /**
     * Zero means not computed yet. Example: a 1080-pixel screen gives 1080 / 3 = 360, then 360 /
     * 30.0 = 12 pixels.
     */
    private static int gap = 0;
    
    private View topLeft;
    
    private View topRight;
    
    private View bottomLeft;
    
    private View bottomRight;
    
    public HomeInfoGroupItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (gap == 0) {
            gap = (int) (PhoneUtil.getScreenSize(context)[0] / 3 / 30.0F);
        }
    }
    
    public HomeInfoGroupItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public HomeInfoGroupItem(Context context) {
        this(context, null);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLeft = findViewById(R.id.topleft);
        topRight = findViewById(R.id.topright);
        bottomLeft = findViewById(R.id.bottomleft);
        bottomRight = findViewById(R.id.bottomright);
    }
    
    /**
     * Children are measured only when the width mode is EXACTLY; the height is used as given,
     * whatever its mode. The gap and the padding are taken off first. Any odd pixel goes to the
     * right column and the bottom row: 201 pixels split into 100 and 101.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            int childWidth = width - gap;
            int childHeight = height - gap;
            
            childWidth -= (getPaddingLeft() + getPaddingRight());
            childHeight -= (getPaddingTop() + getPaddingBottom());
            int callWidth = childWidth / 2;
            int callHeight = childHeight / 2;
            topLeft.measure(MeasureSpec.makeMeasureSpec(callWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(callHeight, MeasureSpec.EXACTLY));
            topRight.measure(MeasureSpec.makeMeasureSpec(childWidth - callWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(callHeight, MeasureSpec.EXACTLY));
            bottomLeft.measure(MeasureSpec.makeMeasureSpec(callWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight - callHeight, MeasureSpec.EXACTLY));
            bottomRight.measure(MeasureSpec.makeMeasureSpec(childWidth - callWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight - callHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int width  = topLeft.getMeasuredWidth() + x ;
        int height = topLeft.getMeasuredHeight() + y;
        topLeft.layout(x, y, width , height);
        
        // The second column and row are placed after the top-left cell plus the gap
        int rightX = width + gap;
        int rightWidth = topRight.getMeasuredWidth() + rightX;
        topRight.layout(rightX, y, rightWidth, height);
        
        int bottomY = height + gap;
        int bottomHeight = bottomLeft.getMeasuredHeight() + bottomY;
        bottomLeft.layout(x, bottomY, width, bottomHeight);
        
        // bottomRight reuses the right column's horizontal edges and the bottom row's vertical
        // edges, so its own measured size is never read.
        bottomRight.layout(rightX, bottomY, rightWidth, bottomHeight);
        
    }
    
}
