package com.netease.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * The app's image view: an ImageView whose new bitmaps may fade in, with a thin shadow along
 * its right and bottom edges unless setNeedShadow(false).
 */
public class ShadowImageView extends ImageView {

    protected boolean needAlphaAnimation;

    private boolean needShadow = true;

    private Paint shadowPaint;

    private int shadowColor = 0x33000000;

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
        invalidate();
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
        if (shadowPaint != null) {
            shadowPaint.setColor(color);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needShadow && getDrawable() != null) {
            if (shadowPaint == null) {
                shadowPaint = new Paint();
                shadowPaint.setColor(shadowColor);
            }
            int w = getWidth();
            int h = getHeight();
            int size = Math.max(1, Math.round(getResources().getDisplayMetrics().density));
            canvas.drawRect(w - size, size, w, h, shadowPaint);
            canvas.drawRect(size, h - size, w - size, h, shadowPaint);
        }
    }

    /** Sets the bitmap, fading it in when needAlphaAnimation is set. */
    public void setImageBitmapAnimated(Bitmap bitmap, boolean needAlphaAnimation) {
        this.needAlphaAnimation = needAlphaAnimation;
        setImageBitmap(bitmap);
        if (needAlphaAnimation && bitmap != null) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(300);
            startAnimation(fade);
        }
    }
}
