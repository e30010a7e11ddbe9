/*
 * A SeekBar whose thumb is a custom drawable that paints the current progress as a percentage,
 * with its own drag and tap-to-seek touch handling. Every change to progress or max passes through
 * updateThumbText, so the label stays in step. setProgressInternal forwards each change to an
 * OnCustomSeekBarChangeListener, with a flag that separates user seeks from programmatic ones.
 * Touch positions are turned into progress using the padding recorded in onLayout. The parent is
 * asked not to intercept once a gesture starts. The thumb draws either a default two-circle badge
 * or a supplied image, with its text size and color set from outside.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;

/**
 * 滑块上显示百分比文字的SeekBar
 */
public class CustomSeekBar extends SeekBar {

    /**
     * The single thumb drawable; the text, size and color setters all write into it, so it must
     * exist before they are called.
     */
    ThumbDrawable thumb;

    OnCustomSeekBarChangeListener listener;

    /**
     * True between onDragStart and onDragStop; it decides whether MOVE seeks directly and whether
     * UP ends a drag or counts as a tap.
     */
    private boolean dragging;

    /**
     * X of the last ACTION_DOWN, compared against touchSlop to detect the start of a drag.
     */
    private float downX;

    private int touchSlop;

    /**
     * Default thumb size of 26dp, used until setImage replaces it with the image's width.
     */
    private int thumbDiameter = Util.dpToPx(ContextUtil.getContext(), 26.0F);

    private static class ThumbDrawable extends Drawable {
        private Drawable image;

        private int diameter;

        private String text;

        private int textSize;

        private int textColor;

        Paint paint = new Paint();

        /**
         * Width of the outer ring left visible around the inner circle in the default thumb.
         */
        private static final int strokeWidth = Util.dpToPx(ContextUtil.getContext(), 1.0F);

        public ThumbDrawable() {
            super();
            paint.setAntiAlias(true);
            paint.setTypeface(PrisFontManager.getInstance().getTypeface());
        }

        @Override
        public void draw(Canvas canvas) {
            // With no image, a filled red circle is drawn with a green circle inset by strokeWidth
            // on top, leaving a 1px-stroke red ring.
            if (image == null) {
                Rect rect = getBounds();
                float cx = rect.centerX();
                float cy = rect.centerY();
                // Integer division: a diameter of 25 gives a radius of 12.
                float radius = diameter / 2;
                paint.setColor(0xFFFF0000);
                canvas.drawCircle(cx, cy, radius, paint);

                paint.setColor(android.graphics.Color.GREEN);
                canvas.drawCircle(cx, cy, radius - strokeWidth, paint);

                if (!TextUtils.isEmpty(text)) {
                    paint.setColor(android.graphics.Color.WHITE);
                    // Text is a third of the inner size: a 52px diameter with a 2px stroke gives
                    // (52 - 8) / 3 = 14px.
                    paint.setTextSize((diameter - strokeWidth * 4) / 3);
                    paint.setTextAlign(Paint.Align.CENTER);
                    Rect textBound = new Rect();
                    paint.getTextBounds(text, 0, text.length(), textBound);
                    // Puts the text box's center at y = cy.
                    // Height 20, bottom 4 and cy 13 give baseline 19, with the box spanning 3
                    // to 23.
                    canvas.drawText(text, cx, cy + textBound.height() / 2.0f
                            - textBound.bottom, paint);
                }
            } else {
                Rect rect = getBounds();
                float cx = rect.centerX();
                float cy = rect.centerY();
                float radius = diameter / 2;
                // The image is stretched to the thumb's bounds; the text then uses the size and
                // color given through the setters, not the default white.
                image.setBounds(rect);
                image.draw(canvas);
                if (!TextUtils.isEmpty(text)) {
                    paint.setColor(textColor);
                    paint.setTextSize(textSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    Rect textBound = new Rect();
                    paint.getTextBounds(text, 0, text.length(), textBound);
                    canvas.drawText(text, cx, cy + textBound.height() / 2.0f
                            - textBound.bottom, paint);
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public int getIntrinsicWidth() {
            // SeekBar reads these intrinsic sizes to size and place the thumb, so both equal the
            // diameter.
            return diameter;
        }

        @Override
        public int getIntrinsicHeight() {
            return diameter;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setDiameter(int diameter) {
            this.diameter = diameter;
        }

        public void setImage(Drawable image) {
            this.image = image;
            // Setting an image also resizes the thumb to the image's intrinsic width, so the image
            // must not be null; a later setDiameter call overrides it.
            this.diameter = image.getIntrinsicWidth();
        }

        public void setTextSizePx(int size) {
            this.textSize = size;
        }

        public void setTextColor2(int color) {
            this.textColor = color;
        }
    }

    public CustomSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // createThumb runs here even if updateThumbText already built a thumb, so the thumb always
        // starts with the 26dp diameter.
        createThumb();
        updateThumbText();
    }

    private void createThumb() {
        thumb = new ThumbDrawable();
        ThumbDrawable thumb = this.thumb;
        thumb.setDiameter(thumbDiameter);
        setThumb(this.thumb);
        // Called after setThumb, which applies its own offset, so that the 0 here is the value
        // kept.
        setThumbOffset(0);
    }

    public void updateThumbText() {
        // A missing thumb is only created here; its text is filled in on the next call.
        if (thumb == null) {
            createThumb();
        } else {
            // 设置thumb的text的
            int max = getMax();
            // The percentage is truncated: progress 37 of max 200 gives 37 * 100 / 200 = 18 and
            // the text "18%", 5 pads to " 5%", and max 0 shows " 0%".
            String text = String.format("%2d%%", max == 0 ? 0 : getProgress() * 100 / max);
            ThumbDrawable thumb = this.thumb;
            thumb.setText(text);
        }
    }

    public void setTextSize(int px) {
        ThumbDrawable thumb = this.thumb;
        thumb.setTextSizePx(px);
    }

    public void setTextColor(int color) {
        ThumbDrawable thumb = this.thumb;
        thumb.setTextColor2(color);
    }

    public void setSliderDrawalbe(Drawable slide) {
        ThumbDrawable thumb = this.thumb;
        thumb.setImage(slide);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // Plain setProgress calls are treated as not from the user, but they still refresh the
        // text and notify the listener.
        setProgressInternal(progress, false);
    }

    /**
     * 设置进度
     */
    public synchronized void setProgressInternal(int progress, boolean fromUser) {
        super.setProgress(progress);
        updateThumbText();
        if (listener != null) {
            // Reports getProgress() as read back after the superclass update, which can differ
            // from the argument passed in.
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    /**
     * @see android.widget.ProgressBar#setMax(int)
     */
    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        updateThumbText();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled bars return false; otherwise every event is consumed by returning true at the
        // end.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN starts a drag and seeks at once, so later MOVE events seek directly.
                downX = event.getX();
                onDragStart();
                seekToTouch(event);
                requestNoIntercept();
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    seekToTouch(event);
                    onDragStop();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should
                    // be interpreted as a tap-seek to that location.
                    onDragStart();
                    seekToTouch(event);
                    onDragStop();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    seekToTouch(event);
                } else {
                    final float x = event.getX();
                    // Without a drag under way, movement starts one only after moving more than
                    // touchSlop pixels from downX.
                    if (Math.abs(x - downX) > touchSlop) {
                        setPressed(true);
                        onDragStart();
                        seekToTouch(event);
                        requestNoIntercept();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the progress reached so far and only ends tracking.
                if (dragging) {
                    onDragStop();
                    setPressed(false);
                }
                invalidate();
                break;
        }
        return true;
    }

    void onDragStart() {
        dragging = true;
        if (listener != null) {
            listener.onStartTracking(this);
        }
    }

    void onDragStop() {
        dragging = false;
        if (listener != null) {
            listener.onStopTracking(this);
        }
    }

    /**
     * 禁止外面ListView，Pager，GridView等的上下滑动
     */
    private void requestNoIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Padding cached at layout time and used by seekToTouch to find the usable track.
     */
    private int paddingLeftPx, paddingRightPx;

    /**
     * @see android.view.View#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        paddingLeftPx = getPaddingLeft();
        paddingRightPx = getPaddingRight();
    }

    private void seekToTouch(MotionEvent event) {
        int width = getWidth();
        // Example: width 300 with padding 20 and 20 gives a track of 260, and x = 150 maps to 130
        // / 260 = 0.5, which is 50 of max 100.
        int codeWidth = width - paddingLeftPx - paddingRightPx;

        int x = (int) event.getX();

        float scale;
        float progress = 0f;
        // Touches left of the track clamp to 0 and touches right of it clamp to 1.
        if (x < paddingLeftPx) {
            scale = 0.0f;
        } else if (x > width - paddingRightPx) {
            scale = 1.0f;
        } else {
            scale = (float) (x - paddingLeftPx) / codeWidth;
        }

        final int max = getMax();
        // The last 4 pixels of the track snap to max, so that x ≥ 20 + 256 in the example above
        // reaches the full value.
        if (x - paddingLeftPx >= codeWidth - 4) {
            progress = max;
        } else {
            progress += scale * max;
        }
        // The cast truncates, so 49.9 becomes 49.
        setProgressInternal((int) progress, true);
    }

    public interface OnCustomSeekBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         * 
         * @param seekBar
         *            The SeekBar whose progress has changed
         * @param progress
         *            The current progress level. This will be in the range 0..max
         *            where max was set by
         *            {@link android.widget.ProgressBar#setMax(int)}. (The default value for max
         *            is 100.)
         * @param fromUser
         *            True if the progress change was initiated by the user.
         */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture. Clients may want
         * to use this to disable advancing the seekbar.
         * 
         * @param clCustomSeekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStartTracking(CustomSeekBar clCustomSeekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may
         * want to use this to re-enable advancing the seekbar.
         * 
         * @param clCustomSeekBar
         *            The SeekBar in which the touch gesture finished
         */
        void onStopTracking(CustomSeekBar clCustomSeekBar);
    }

    /**
     * Only one listener is kept; each call replaces it, and passing null stops notifications.
     */
    public void setOnCustomSeekBarChangeListener(
            OnCustomSeekBarChangeListener l) {
        listener = l;
    }

}
