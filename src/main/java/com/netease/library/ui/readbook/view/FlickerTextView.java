package com.netease.library.ui.readbook.view;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with a bright band sweeping across it (the lock screen's "slide to unlock" hint).
 */
public class FlickerTextView extends TextView {

    private LinearGradient gradient;
    private final Matrix gradientMatrix = new Matrix();
    private int viewWidth;
    private int translate;

    public FlickerTextView(Context context) {
        super(context);
    }

    public FlickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlickerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        if (w > 0) {
            int base = getCurrentTextColor();
            gradient = new LinearGradient(-w, 0, 0, 0, new int[]{base, 0xffffffff, base},
                    new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
        }
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (gradient != null) {
            translate += viewWidth / 10;
            if (translate > 2 * viewWidth) {
                translate = -viewWidth;
            }
            gradientMatrix.setTranslate(translate, 0);
            gradient.setLocalMatrix(gradientMatrix);
            postInvalidateDelayed(100);
        }
    }
}
