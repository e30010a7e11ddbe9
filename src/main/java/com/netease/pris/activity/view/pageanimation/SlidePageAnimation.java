package com.netease.pris.activity.view.pageanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.LinearInterpolator;

/**
 * Slide effect: one page slides at a constant speed over a page that stays still, with a
 * 40 px shadow at the moving edge. Any drag turns the page.
 */
public class SlidePageAnimation extends ShiftPageAnimation {

    private final GradientDrawable shadowDrawable = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0x55000000, 0x00000000 });

    public SlidePageAnimation(Context context, int w, int h) {
        super(context, w, h, new LinearInterpolator());
    }

    @Override
    protected boolean shouldTurn() {
        return isClickTurn || movePoint.x != downPoint.x;
    }

    @Override
    public void drawPage(Canvas canvas) {
        if (curBitmap == null || curBitmap.isRecycled()) {
            return;
        }
        int distance = (int) (movePoint.x - downPoint.x);
        if (getTurnDirection() == DIRECTION_PREV && prevBitmap != null) {
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(prevBitmap, distance - viewWidth, 0, null);
            shadowDrawable.setBounds(distance, 0, distance + 40, viewHeight);
            shadowDrawable.draw(canvas);
        } else if (getTurnDirection() == DIRECTION_NEXT && nextBitmap != null) {
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, distance, 0, null);
            shadowDrawable.setBounds(distance + viewWidth, 0, distance + viewWidth + 40, viewHeight);
            shadowDrawable.draw(canvas);
        } else {
            canvas.drawBitmap(curBitmap, 0, 0, null);
        }
    }
}
