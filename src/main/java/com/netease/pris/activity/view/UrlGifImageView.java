/*
 * Shows a GIF or image with display options read from the SubscribeStyle attributes: a height tied
 * to the width, rounded-corner clipping, and a translucent overlay when a non-default skin is
 * active. Every way of changing the image also empties pendingBuffer. Rounded corners rely on
 * clipPath, which onSizeChanged drops and clipRoundCorners rebuilds on the next draw. onDraw clips
 * before the superclass draws and adds the overlay after it.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.netease.framework.SkinManager;
import com.netease.pris.base.R;
import com.netease.util.NumberUtils;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UrlGifImageView extends GifImageView {

    private String imageUrl = null;
    
    private Context context;

    private StringBuilder pendingBuffer = null;

    private int shadowColor = 0x7D000000;
    
    private boolean needShadow = true;
    
    /**
     * -1 turns the fixed height-to-width ratio off.
     */
    private float heightWidthRate = -1;
    
    /**
     * Corner radius in pixels; -1, or any value of 0 or less, turns clipping off.
     */
    private int cornerRadius = -1;
    
    private boolean onlyTopLeftCorner = false;
    
    private Path clipPath;
    
    /**
     * Channels of shadowColor, split once in the constructor for drawARGB.
     */
    private int red;
    
    private int green;
    
    private int blue;
    
    private int alpha;
    
    public UrlGifImageView(Context cxt) {
        this(cxt, null);
    }

    public UrlGifImageView(Context cxt, AttributeSet atts) {
        this(cxt, atts, 0);
    }

    public UrlGifImageView(Context cxt, AttributeSet atts, int defStyle) {
        super(cxt, atts, defStyle);
        this.context = cxt;
        // Without attributes the defaults stay: shadow on, ratio off and corners off.
        if(atts != null ) {
            TypedArray a = context.obtainStyledAttributes(atts, R.styleable.SubscribeStyle, 0, 0);
            needShadow = a.getBoolean(R.styleable.SubscribeStyle_need_shadow, true);
            heightWidthRate = a.getFloat(R.styleable.SubscribeStyle_height_width_rate, -1);
            cornerRadius = a.getInt(R.styleable.SubscribeStyle_gif_corner, -1);
            onlyTopLeftCorner = a.getBoolean(R.styleable.SubscribeStyle_only_top_left_corner, false);
            a.recycle();
        }
        // Splits the packed ARGB int by shifting and masking, so 0x7D000000 gives alpha 0x7D and
        // zero red, green and blue.
        blue = shadowColor & 0xFF;
        green = (shadowColor >> 8) & 0xFF;
        red = (shadowColor >> 16) & 0xFF;
        alpha = (shadowColor >> 24) & 0xFF;
    }

    /**
     * Returns false for a null or empty argument, even when no URL is stored.
     */
    public boolean isSameUrl(String imageUrl) {
        boolean ret = false;
        if (!TextUtils.isEmpty(imageUrl)) {
            ret = imageUrl.equals(this.imageUrl);
        }
        return ret;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void clearBuffer() {
        if (pendingBuffer != null) {
            pendingBuffer.setLength(0);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        clearBuffer();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        clearBuffer();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundResource(int resId) {
        // Loads the drawable itself and passes it to setBackgroundDrawable instead of calling the
        // superclass. A failed lookup is printed and the background is left unchanged.
        try {
            Drawable drawable = context.getResources().getDrawable(resId);
            if(drawable != null) {
                setBackgroundDrawable(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        clearBuffer();
    }

    @Override
    public void setImageURI(Uri uri) {
        try {
            // Recycles the current GifDrawable before replacing it, skipping one that is already
            // recycled; a null uri just clears the image.
            Drawable suc =  this.getDrawable();  
            if(suc!=null && suc instanceof GifDrawable) { 
                GifDrawable gifDrawable = (GifDrawable)suc;  
                if(!gifDrawable.isRecycled())
                    gifDrawable.recycle();  
            }
            if (uri ==null) {
                setImageDrawable(null);
                return;
            }
            super.setImageURI(uri);
        }catch(OutOfMemoryError oom){
            oom.printStackTrace();
            this.setImageBitmap(null);
            System.gc();
            this.setImageResource(R.drawable.nowifi_smallpic);
        }catch(Exception e){
            e.printStackTrace();
        }catch(Error e){
            e.printStackTrace();
        }
        clearBuffer();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // A set ratio overrides the height spec, so width 300 with ratio 1.5 measures 300×450.
        // Without a ratio, the raw spec sizes are used as they are.
        if (!NumberUtils.isEqual(heightWidthRate, -1d)) {
            h = (int) (w * heightWidthRate);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Makes clipRoundCorners rebuild the path for the new size.
        clipPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping must come before super.onDraw so the image itself is cut, and the overlay must
        // come after it so it covers the image.
        clipRoundCorners(canvas);
        super.onDraw(canvas);
        if (needShadow) {
            drawShadowColor(canvas);
        }
    }
    
    private void clipRoundCorners(Canvas canvas) {
        if (cornerRadius > 0) {
            canvas.drawColor(Color.argb(0, 255, 255, 255));
            // The path is built from the measured size at the first draw after each size change.
            if (clipPath == null) {
                clipPath = new Path();
                RectF rect = new RectF(0 , 0, getMeasuredWidth(), getMeasuredHeight());
                clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
                // The plain rectangle over the bottom half squares off the lower corners in the
                // combined path, leaving only the top ones rounded.
                if (onlyTopLeftCorner) {
                    RectF rect2 = new RectF(0 , getMeasuredHeight()/ 2, getMeasuredWidth(), getMeasuredHeight());
                    clipPath.addRect(rect2, Path.Direction.CW);
                }
            }
            // A failed clip is ignored, and the frame draws without rounded corners.
            try {
                canvas.clipPath(clipPath);
            }catch(Exception ignore) {
            }
        }
    }
    
    private void drawShadowColor(Canvas canvas) {
        // The overlay is drawn only when the skin is not the default one.
        if (!SkinManager.getInstance(getContext()).isDefaultSkin()) {
            canvas.drawARGB(alpha, red, green, blue);
        }
    }

}
