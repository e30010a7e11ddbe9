package com.netease.pris.activity.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Gold coins falling from the top of the view to its bottom; the listener is called once they
 * have all landed (the gold panel is shown after it).
 */
public class DropGoldsView extends View {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private static final int COIN_COUNT = 12;
    private static final long DURATION = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] coinX = new float[COIN_COUNT];
    private final float[] coinDelay = new float[COIN_COUNT];
    private final Random random = new Random();
    private float fraction = -1;
    private AnimationEndListener listener;

    public DropGoldsView(Context context) {
        this(context, null);
    }

    public DropGoldsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC125);
    }

    public void setOnAnimationEndListener(AnimationEndListener listener) {
        this.listener = listener;
    }

    /** Each coin starts at a random column after a random delay within the first half. */
    public void start() {
        for (int i = 0; i < COIN_COUNT; i++) {
            coinX[i] = random.nextFloat();
            coinDelay[i] = random.nextFloat() * 0.5f;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fraction = -1;
                invalidate();
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction < 0) {
            return;
        }
        float radius = getWidth() / 30f;
        for (int i = 0; i < COIN_COUNT; i++) {
            float fall = Math.min(1f, Math.max(0f, (fraction - coinDelay[i]) / (1f - coinDelay[i])));
            float y = -radius + fall * (getHeight() + radius);
            canvas.drawCircle(radius + coinX[i] * (getWidth() - 2 * radius), y, radius, paint);
        }
    }
}
