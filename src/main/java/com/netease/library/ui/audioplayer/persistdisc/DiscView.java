/*
 * Draws a round floating cover that spins while audio plays and fades around reattachment.
 * startRotation and stopRotation share the rotating flag and one looping animator. On KitKat and
 * later the animator is paused and resumed; on older versions its play time is saved in
 * pendingPlayTime and restored on the next start. reset cancels every animator and clears that
 * state, so a later start begins at 0 degrees. Taps on the cover go to one OnDiscClickListener.
 */
package com.netease.library.ui.audioplayer.persistdisc;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.CircleBorderImage;
import com.netease.pris.util.Util;
import com.netease.util.ImageUtilNew;

/**
 * 音频播放浮层
 */
public class DiscView extends FrameLayout implements View.OnClickListener {
    private OnDiscClickListener clickListener;


    /**
     * True from a startRotation until the next stopRotation; both methods check it, so repeated
     * calls do nothing.
     */
    private boolean rotating = false;
    /**
     * Position in milliseconds saved from the cancelled animator on versions before KitKat; 0
     * means there is nothing to restore.
     */
    private long pendingPlayTime;
    private int iconSize;

    private int dayBackgroundRes = R.drawable.bg_audio_player_float_shape;
    private int nightBackgroundRes = R.drawable.bg_audio_player_float_shape_night;
    private int backgroundRes = dayBackgroundRes;

    private CircleBorderImage coverImage;

    private ValueAnimator rotateAnimator;
    private ValueAnimator fadeInAnimator;
    private ValueAnimator fadeOutAnimator;


    public DiscView(Context context) {
        this(context, null);
    }

    public DiscView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Night mode is read once here, so updateBackground must be called to follow later changes.
     */
    private void init() {

        if (PRISActivitySetting.isNightModeEnabled(getContext())) {
            backgroundRes = nightBackgroundRes;
        } else {
            backgroundRes = dayBackgroundRes;
        }
        iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.audio_entry_size_width);
        coverImage = new CircleBorderImage(getContext());
        coverImage.setOnClickListener(this);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.ic_launcher_yuedu);
        addView(coverImage, new ViewGroup.LayoutParams(iconSize, iconSize));

        FrameLayout.LayoutParams coverParams = new FrameLayout.LayoutParams(iconSize, iconSize);
        coverParams.gravity = Gravity.CENTER;

        setBackgroundResource(backgroundRes);
        int padding = Util.dpToPx(getContext(), 6f);
        setPadding(padding, padding, padding, padding);

        // Waits for layout so that getWidth has a value. The oval uses the width for both axes,
        // which gives a circular shape for the elevation shadow that translationZ casts. The
        // listener removes itself only on Lollipop and later; on older versions it stays
        // registered and does nothing.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Set an OutlineProvider on the view for Lollipop+
                    ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                int w = getWidth();
                                outline.setOval(0, 0, w, w);
                            }
                        }
                    };
                    setOutlineProvider(viewOutlineProvider);
                    setTranslationZ(5.f);

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void setCoverDrawable(Drawable drawable) {
        if (coverImage != null) {
            coverImage.setImageDrawable(drawable);
        }
    }


    public void setCoverBitmap(Bitmap bitmap) {
        if (coverImage != null) {
            coverImage.setImageBitmap(bitmap);
        }
    }

    public void setCoverUrl(String url) {
        if (coverImage != null) {
            ImageUtilNew.loadImage(getContext(), coverImage, url);
        }
    }

    public void setOnDiscClickListener(OnDiscClickListener listener) {
        clickListener = listener;
    }

    /**
     * Turns only the cover image, not the background, from 0 to 360 degrees. Each turn takes 8000
     * ms at constant speed and repeats without end. The method also restores alpha to 1.
     */
    public void startRotation() {
        if (!rotating) {
            rotating = true;

            setAlpha(1);
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0, 360);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue();
                        coverImage.setRotation(alpha);
                        coverImage.invalidate();
                    }
                });

                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setDuration(8000L);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (rotateAnimator.isPaused()) {
                    rotateAnimator.resume();
                } else {
                    rotateAnimator.start();
                }
            } else {
                // Example: a stop after 2000 ms saved pendingPlayTime as 2000, so the fresh start
                // jumps to 2000 of 8000 ms, which is 90 degrees, and then clears the value.
                rotateAnimator.start();
                if (pendingPlayTime > 0) {
                    rotateAnimator.setCurrentPlayTime(pendingPlayTime);
                    pendingPlayTime = 0;
                }
            }
        }
    }


    public void stopRotation() {
        if (rotating) {
            // The animator is paused or cancelled only while it is running, but the flag clears in
            // either case.
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    rotateAnimator.pause();
                } else {
                    if (rotateAnimator != null) {
                        pendingPlayTime = rotateAnimator.getCurrentPlayTime();
                        rotateAnimator.cancel();
                    }
                }
            }
            rotating = false;
        }
    }

    public boolean isRotating() {
        return rotating;
    }

    public void updateBackground() {
        if (PRISActivitySetting.isNightModeEnabled(getContext())) {
            backgroundRes = nightBackgroundRes;
        } else {
            backgroundRes = dayBackgroundRes;
        }
        setBackgroundResource(backgroundRes);
    }

    /**
     * Nulling the animators makes the next startRotation build a new one that starts at 0 degrees;
     * setAlpha(1) undoes any partial fade-out.
     */
    public void reset() {
        stopRotation();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
        pendingPlayTime = 0L;
        setAlpha(1);
    }

    /**
     * Each update calls startRotation. The first call sets alpha to 1 and starts the spin, and
     * later calls return at the rotating guard. The animated value itself is never applied to the
     * view.
     */
    public void fadeIn() {
        fadeInAnimator = ValueAnimator.ofFloat(0, 1);
        fadeInAnimator.setInterpolator(new LinearInterpolator());
        fadeInAnimator.setDuration(200L);
        fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                startRotation();
            }
        });
        fadeInAnimator.start();
    }


    /**
     * Fades alpha from 1 to 0 over 200 ms. DiscViewLayout passes a listener whose onAnimationEnd
     * reattaches the overlay.
     */
    public void fadeOut(AnimatorListenerAdapter stopAnimator) {
        fadeOutAnimator = ValueAnimator.ofFloat(1, 0);
        fadeOutAnimator.setInterpolator(new LinearInterpolator());
        fadeOutAnimator.setDuration(200);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                setAlpha(alpha);
                invalidate();
            }
        });
        fadeOutAnimator.addListener(stopAnimator);
        fadeOutAnimator.start();
    }

    /**
     * Clicks arrive only from the cover image, which init registered with this view.
     */
    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onDiscClick(DiscView.this);
        }
    }

    interface OnDiscClickListener {
        void onDiscClick(View view);
    }
}
