/*
 * Scales an ImageView's drawable through a matrix against a box as wide as the screen and half as
 * tall, minus padding. It uses the larger stretch factor so the image covers the box, centres it
 * horizontally and keeps it top-aligned. Only FIT_HEAD changes the view; any other scale leaves it
 * untouched.
 */
package com.netease.pris.activity.view.styleview;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.AndroidUtil;

public class ImageViewUtil
{
	/**
	 * Static box size, recomputed on every applyScale call and then read by the two size helpers.
	 */
	static int viewWidth = 0;
	static int viewHeight = 0;
	
    public static void applyScale(ImageView iv, Scale scale)
    {
        if (iv.getDrawable() == null)
        {
            return;
        }
        viewWidth = AndroidUtil.getScreenWidth(ContextUtil.getContext());
        viewHeight = viewWidth/2;
              
        Drawable d = iv.getDrawable();
        float bWidth = getAvailableWidth(iv);
        float bHeight = getAvailableHeight(iv);
        
        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();
        float widthStretchFactor = bWidth / drawableWidth;
        float heightStretchFactor = bHeight / drawableHeight;
        // Taking the larger factor makes the scaled image cover the box in both dimensions.
        // Example: a 1080-wide screen gives a 1080x540 box, and an 800x200 drawable gives factors
        // 1.35 and 2.7, so 2.7 is used.
        float fillMaxFactor = Math.max(widthStretchFactor, heightStretchFactor);//填充方式的缩放
        
        // 空间比较大的那方的偏移量
        float w = 0.0f;
        Matrix matrix = new Matrix();
        switch (scale)
        {
            case FIT_HEAD:
            {
                if (widthStretchFactor != fillMaxFactor&&fillMaxFactor > 0)
                {
                    // horizontal offset that centers the wider scaled image, in unscaled coordinates
                    w = ((widthStretchFactor - fillMaxFactor) * drawableWidth/2.0f) / fillMaxFactor;
                    // The translation is set before postScale, so it is in drawable units and is
                    // then scaled. In the 800x200 example, w = ((1.35 - 2.7) * 400) / 2.7 = -200,
                    // which becomes -540 and centres the 2160-wide result in the 1080 box.
                    matrix.setTranslate(w, 0f);
                }        
                matrix.postScale(fillMaxFactor, fillMaxFactor);
                
                // setImageMatrix only takes effect when the scale type is MATRIX.
                if(iv.getScaleType() != ImageView.ScaleType.MATRIX)
                {
                    iv.setScaleType(ImageView.ScaleType.MATRIX);
                }
                iv.setImageMatrix(matrix);      
                break;
            }
            default:
            {
            	
            }
        }
    }
    
    /**
     * Returns 0 for a null view; otherwise returns the static box width minus horizontal padding,
     * with the height helper below doing the same for vertical padding.
     */
    private static int getAvailableWidth(ImageView iv)
    {
        return iv == null ? 0 : viewWidth - iv.getPaddingLeft()
                - iv.getPaddingRight();
    }

    private static int getAvailableHeight(ImageView iv)
    {
        return iv == null ? 0 : viewHeight - iv.getPaddingTop()
        		- iv.getPaddingBottom();
    }

    public enum Scale
    {
        FIT_HEAD
    }

}
