package com.netease.framework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One dot of an indicator: its image, with a number drawn in the middle once setNum is called.
 */
public class DotIndicatorItem extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num = -1;

    public DotIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xffffffff);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    public void clearNum() {
        setNum(-1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (num >= 0) {
            paint.setTextSize(getHeight() * 0.6f);
            float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
            canvas.drawText(String.valueOf(num), getWidth() / 2f, y, paint);
        }
    }
}
