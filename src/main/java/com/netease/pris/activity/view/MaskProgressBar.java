/*
 * Circular progress badge drawn over a base bitmap. At zero it overlays a second bitmap; otherwise
 * it paints a filled wedge from the top, sweeping clockwise, and centres a percentage label. A
 * translucent black oval darkens the result when a non-default skin is active.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class MaskProgressBar extends ProgressBar {
    private Bitmap baseBitmap;
    private Bitmap zeroBitmap; 
    private Paint textPaint;
    private Paint arcPaint;
    private RectF arcBounds;
    private Paint maskPaint;
    private Drawable baseDrawable;
    private Drawable zeroDrawable;
    private int alpha;
    private int red;
    private int green;
    private int blue;

    public MaskProgressBar(Context context, AttributeSet attr) {
        super(context, attr);
        
        // Attributes are read by index 0 to 4 from the MaskProgressBar styleable. Both drawable
        // ids must resolve to BitmapDrawables, because the casts below require it.
        TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.MaskProgressBar);
        int zeroDrawable = ta.getResourceId(2, 0);
        int baseDrawable = ta.getResourceId(0, 0);
        int textSize = ta.getDimensionPixelOffset(4, 0);
        int textColor = ta.getColor(3, 0);
        int progressColor = ta.getColor(1, 0);
        ta.recycle();

        this.baseDrawable = this.getResources().getDrawable(baseDrawable);
        this.zeroDrawable = this.getResources().getDrawable(zeroDrawable);
        
        baseBitmap = ((BitmapDrawable) this.baseDrawable).getBitmap();
        zeroBitmap = ((BitmapDrawable) this.zeroDrawable).getBitmap();
        
        // The arc and the skin mask share the base bitmap's bounds, placed at the view's origin.
        arcBounds = new RectF(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        
        arcPaint = new Paint();
        arcPaint.setColor(progressColor);
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setAntiAlias(true);
        
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // A paint alpha of 125 out of 255 makes the mask about half opaque.
        alpha = 125;
        red = 0;
        green = 0;
        blue = 0;
        maskPaint.setARGB(alpha , red , green , blue);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is square, with each side equal to the base bitmap's height, whatever spec the
        // parent passes.
        int wid = baseBitmap.getHeight();
        int hei = wid;
        setMeasuredDimension(hei, wid);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int progress = getProgress();
        // x holds the height and y holds the width. The label is centred horizontally on the width
        // and vertically on the height.
        float x = getHeight();
        float y = getWidth();

        canvas.drawBitmap(baseBitmap, 0, 0, null);
        if (progress == 0) {
            canvas.drawBitmap(zeroBitmap, 0, 0, null);
        } else {
            String text = String.valueOf(progress) + "%";
            // Integer arithmetic runs before the float conversion and treats progress as out of
            // 100. For example, 37 gives 13320 / 100 = 133 degrees.
            float degree = progress * 360 / 100;
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // The font box is centred vertically. For example, a height of 100, a top of -30 and a
            // bottom of 8 give a font height of 38, and the baseline lands at 31 + 30 = 61.
            float textBaseY = (x - fontHeight) / 2 - fontMetrics.top;
            // The sweep starts at 270 degrees, the top, and runs clockwise. Because useCenter is
            // true, the fill is a pie wedge.
            canvas.drawArc(arcBounds, 270f, degree, true, arcPaint);
            canvas.drawText(text, y / 2, textBaseY, textPaint);
        }
        if (!SkinManager.getInstance(this.getContext()).isDefaultSkin()) {
            canvas.drawOval(arcBounds, maskPaint);
        }
    }
}
