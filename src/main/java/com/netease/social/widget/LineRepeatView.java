/*
 * Fills its width with copies of a skin bitmap, laid side by side from the left edge at the top.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class LineRepeatView extends View {

    public LineRepeatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag so that onDraw is called.
        this.setWillNotDraw(false);
    }

    public LineRepeatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public LineRepeatView(Context context) {
        this(context, null, 0);
    }

    private BitmapDrawable tileDrawable = null; 
    private Bitmap tileBitmap;
    private int tileWidth;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        
        // The drawable is fetched from the skin manager on every draw rather than cached.
        tileDrawable = (BitmapDrawable) SkinManager.getInstance(getContext())
                .getDrawable2(R.drawable.logon_or_line);
                
        if (tileDrawable != null) {
            tileBitmap = tileDrawable.getBitmap();
            tileWidth = tileBitmap.getWidth();
            
            // Tiles start at x 0 and step by the bitmap width until they reach the view width.
            // With width 100 and a tile width of 30, tiles land at 0, 30, 60 and 90, and the last
            // one extends past the edge.
            for(float x = 0; x < width; x += tileWidth) {
                canvas.drawBitmap(tileBitmap, x, 0, null);
            }
        }
    }

}
