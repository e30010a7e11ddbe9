/*
 * A text view that counts an ad down. A ValueAnimator runs linearly from the total duration in
 * milliseconds to zero, and the text shows the remaining whole seconds, rounded up. A vertical
 * line at the right edge shrinks toward its centre as the time runs out. startCountDown begins the
 * run; each animator update stores the current value, refreshes the text and invalidates the view.
 * The registered listener is told when the animation ends, and detaching from the window cancels
 * the animator and drops its listeners.
 */
package com.netease.yq.common.adsdk.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.yq.common.adsdk.R;
import com.netease.yq.common.adsdk.tools.AndroidHelper;

import java.math.BigDecimal;

public class AdvVerticalProgressView extends AppCompatTextView {
    private ValueAnimator countDownAnimator;
    private int circleColor = -1;
    private Paint paint;
    private int strokeWidth;
    /**
     * Stays -1 until the first animator update, and while it is -1 drawProgress draws a line of
     * full height.
     */
    private int animatedValue = -1;
    private int totalDuration;

    private double displaySeconds;
    private double previousSeconds;

    public interface CountDownListener {
        void onCountDownFinished();
    }

    private CountDownListener countDownListener;

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {

            if (countDownListener != null) {
                countDownListener.onCountDownFinished();
            }
        }
    };

    public AdvVerticalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void drawProgress(Canvas canvas) {
        if (paint == null) {
            paint = new Paint();
            strokeWidth = AndroidHelper.dp2px(1.0F);
            circleColor = getResources().getColor(
                    R.color.yq_ad_adv_progress_circle_color);
        }

        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circleColor);


        int verticalDistance;
        if (animatedValue < 0) {
            verticalDistance = getHeight();
        } else {
            // When the height or the value is zero the length is zero, so totalDuration is never
            // used as a divisor in that case.
            if (getHeight() * animatedValue != 0) {
                // Length scales with the remaining time: height 300 and value 1500 of 3000 give
                // 150, which is drawn from 75 to 225.
                verticalDistance = getHeight() * animatedValue / totalDuration;
            } else {
                verticalDistance = 0;
            }
        }

        // Drawn strokeWidth in from the right edge and centred vertically.
        canvas.drawLine(getWidth() - strokeWidth, (getHeight() - verticalDistance) / 2, getWidth() - strokeWidth,
                (getHeight() + verticalDistance) / 2, paint);
    }


    /**
     * Listeners are removed before the cancel, so cancelling here does not report the count-down
     * as finished.
     */
    public void cancelAnimation() {
        if (countDownAnimator != null) {
            countDownAnimator.removeAllUpdateListeners();
            countDownAnimator.removeAllListeners();
            countDownAnimator.cancel();
        }
    }


    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            animatedValue = (int) animation.getAnimatedValue();

            previousSeconds = displaySeconds;
            // Remaining whole seconds, rounded up: 2300 ms gives 3, and 2000 ms gives 2.
            displaySeconds = Math.ceil((float) animatedValue / 1000);

            // The shown number never rises, and the text is rewritten only when the second count
            // drops.
            if (displaySeconds > previousSeconds) {
                displaySeconds = previousSeconds;
            }

            if (displaySeconds < previousSeconds) {
                setText("" + (int) displaySeconds);
            }

            invalidate();
        }
    };

    public void startCountDown(int totalDuration) {
        // A non-positive duration starts nothing, so no animator is created and the listener is
        // never called.
        if (totalDuration <= 0) {
            return;
        }
        this.totalDuration = totalDuration;
        countDownAnimator = ValueAnimator.ofInt(totalDuration, 0);
        countDownAnimator.setInterpolator(new LinearInterpolator());

        // Initial label: the milliseconds with the point moved three places left and rounded up,
        // so 2500 gives 3 and 3000 gives 3.
        BigDecimal bd = new BigDecimal(totalDuration).movePointLeft(3);
        BigDecimal finalDisplayTime = bd.setScale(0, BigDecimal.ROUND_CEILING);
        previousSeconds = -1;
        displaySeconds = finalDisplayTime.intValue();
        setText("" + finalDisplayTime.intValue());

        countDownAnimator.setDuration(totalDuration);
        countDownAnimator.addUpdateListener(updateListener);
        countDownAnimator.addListener(animatorListener);
        countDownAnimator.setDuration(totalDuration);
        countDownAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (countDownAnimator != null) {
            if (countDownAnimator.isRunning()) {
                countDownAnimator.cancel();
            }
            countDownAnimator.removeAllUpdateListeners();
            countDownAnimator.removeAllListeners();
            countDownAnimator = null;
        }

        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The progress line is drawn first, so the text renders on top of it.
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }
}
