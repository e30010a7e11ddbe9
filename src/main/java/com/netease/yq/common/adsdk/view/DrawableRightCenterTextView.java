package com.netease.yq.common.adsdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 横向剧中textview
 *
 */

public class DrawableRightCenterTextView extends AppCompatTextView {

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable drawableRight = drawables[2];
            if (drawableRight != null && getText() != null) {
                float textWidth = getPaint().measureText(getText().toString());
                int drawablePadding = getCompoundDrawablePadding();
                int drawableWidth = drawableRight.getIntrinsicWidth();
                float bodyWidth = textWidth + drawableWidth + drawablePadding;
                // Only the right compound drawable is measured. The canvas shifts by half the gap
                // between body and view width: width 200 and body 120 give a translate of -40.
                canvas.translate((bodyWidth - getWidth()) / 2, 0);
            }
        }
        super.onDraw(canvas);
    }

    public DrawableRightCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
