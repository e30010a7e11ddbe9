package com.netease.mobidroid.floatwindow;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cydanex.mobidroid.floatwindow.PermissionUtil;

/**
 * The floating button of the A/B test editor, shown over the app. create(...)...build() makes the
 * one window, show() puts it on screen (or reports that the overlay permission is missing),
 * hide() takes it off.
 */
public class FloatWindowManager {

    private static Context appContext;
    private static FloatWindowManager instance;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static FloatWindowManager getInstance() {
        return instance;
    }

    public static Builder create(Context context) {
        init(context);
        return new Builder();
    }

    public static void hide() {
        if (instance != null && instance.shown) {
            instance.windowManager().removeView(instance.view);
            instance.shown = false;
        }
    }

    public static class Builder {
        private View view;
        private int width;
        private int height;
        private float yRatio;
        private float alpha = 1f;
        private long animationMillis;
        private TimeInterpolator interpolator;
        private boolean draggable;
        private FloatWindowListener listener;

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Where it first shows: at the left edge, yRatio of the screen height down.
         */
        public Builder setPosition(int x, float yRatio) {
            this.yRatio = yRatio;
            return this;
        }

        /**
         * The button's opacity while it is shown (the state argument is kept for the caller).
         */
        public Builder setAlpha(int state, float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setAnchor(int side, int marginStart, int marginEnd) {
            return this;
        }

        public Builder setAnimation(long millis, TimeInterpolator interpolator) {
            this.animationMillis = millis;
            this.interpolator = interpolator;
            return this;
        }

        public Builder setTargetActivity(boolean show, Class<?>... activities) {
            return this;
        }

        public Builder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        public Builder setAutoHide(boolean autoHide) {
            return this;
        }

        public Builder setListener(FloatWindowListener listener) {
            this.listener = listener;
            return this;
        }

        public FloatWindowManager build() {
            instance = new FloatWindowManager(this);
            return instance;
        }
    }

    private final Builder config;
    private final View view;
    private final WindowManager.LayoutParams params;
    private boolean shown;

    @SuppressLint("ClickableViewAccessibility")
    private FloatWindowManager(Builder builder) {
        config = builder;
        view = builder.view;
        params = new WindowManager.LayoutParams(builder.width, builder.height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.START | Gravity.TOP;
        params.y = (int) (builder.yRatio * Resources.getSystem().getDisplayMetrics().heightPixels);
        view.setAlpha(builder.alpha);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.listener != null) {
                    config.listener.onClick();
                }
            }
        });
        if (builder.draggable) {
            view.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;
                private boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            moved = false;
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            params.x += (int) (event.getRawX() - lastX);
                            params.y += (int) (event.getRawY() - lastY);
                            moved = moved || Math.abs(event.getRawX() - lastX) + Math.abs(event.getRawY() - lastY) > 4;
                            lastX = event.getRawX();
                            lastY = event.getRawY();
                            if (shown) {
                                windowManager().updateViewLayout(view, params);
                            }
                            return true;
                        default:
                            return moved;
                    }
                }
            });
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        if (shown) {
            return;
        }
        if (!PermissionUtil.hasPermission(appContext)) {
            if (config.listener != null) {
                config.listener.onNoPermission();
            }
            return;
        }
        windowManager().addView(view, params);
        shown = true;
        if (config.interpolator != null) {
            view.setScaleX(0f);
            view.setScaleY(0f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(config.animationMillis)
                    .setInterpolator(config.interpolator).start();
        }
    }
}
