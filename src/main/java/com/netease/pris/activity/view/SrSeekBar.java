/*
 * Draws a horizontal seek bar: a background track, a foreground fill sized by progress/max, an
 * optional seek-point marker at its own progress, and a thumb drawn on top that can show the
 * percentage as text. Touch events turn the x position inside the cached horizontal padding into a
 * progress value. That value goes to OnSeekBarChangedListener between start-tracking and
 * stop-tracking callbacks. A tap on the visible seek point, outside the thumb, leaves progress
 * alone and reports onSeekPointReleased when the finger lifts. The nested SliderDrawable holds the
 * image, size and label for both the thumb and the seek point.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.netease.pris.R;
import com.netease.pris.util.Util;

public class SrSeekBar extends View {

    private static final int defaultForegroundColor = Color.parseColor("#FFA500");
    private static final int defaultBackgroundColor = Color.parseColor("#C3C3C3");

    //图片
    private SliderDrawable thumbDrawable;
    private SliderDrawable seekPointDrawable;
    protected Paint paint;

    private OnSeekBarChangedListener listener;

    private int barForegroundColor = defaultForegroundColor;
    private int barBackgroundColor = defaultBackgroundColor;

    /**
     * Minimum horizontal travel in pixels from touchDownPosition before a MOVE with no active drag
     * starts one.
     */
    private int touchSlop;
    private float touchDownPosition;
    /**
     * True between startDrag and stopDrag; MOVE events update progress only while this is set.
     */
    private boolean dragging;
    /**
     * Setters store any value without clamping; only values derived from touch are kept within
     * 0..max.
     */
    private int progress;
    private int seekPointProgress;
    /**
     * Divisor for the thumb text, the thumb and seek-point positions and the bar fill, so it must
     * be nonzero before progress is set or the view is drawn.
     */
    private int max = 100;

    //是否有落点touch可用
    private boolean seekPointVisible = false;

    //落点是否被touch
    private boolean seekPointTouched = false;

    //记录touch到SeekPoint之前的点
    private int touchStartX;
    private int touchStartY;

    /**
     * Copied from the view padding in onLayout and used by the touch mapping and the bar's left
     * edge; both are 0 until the first layout.
     */
    private int paddingStart;
    private int paddingEnd;

    /**
     * Raw layout_height from XML, either a pixel size or the WRAP_CONTENT / MATCH_PARENT sentinel;
     * measureHeight branches on it.
     */
    private int layoutHeight;
    private int barHeight;

    /**
     * Drawables read from attributes and handed to the SliderDrawables in initDrawables; without a
     * seek-point image no seek-point drawable exists until setSeekPointDrawable is called.
     */
    private Drawable thumbImage;
    private Drawable seekPointImage;

    /**
     * Fixed at construction and passed to each SliderDrawable created, so it cannot be switched on
     * later.
     */
    private boolean showText;

    /**
     * 让thumb看着好看的偏移量
     */
    private int thumbOffset;

    /**
     * Code-only construction reads no attributes, so layoutHeight and barHeight stay 0 and the
     * thumb has no image (and draws nothing) until setThumbDrawable is called.
     */
    public SrSeekBar(Context context) {
        super(context);
        setup(context);
    }

    public SrSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SrSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // The numeric indices used below are positions inside the R.styleable.SrSeekBar array,
            // so reordering that styleable's attributes changes which value each line reads.
            TypedArray styledArray = context.obtainStyledAttributes(attrs, R.styleable.SrSeekBar);
            TypedArray layoutStyled = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.layout_height
            });
            try {
                layoutHeight = layoutStyled.getLayoutDimension(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The default bar thickness is 6 pixels, not dp.
                barHeight = styledArray.getDimensionPixelSize(2, 6);
                barForegroundColor = styledArray.getColor(1, defaultForegroundColor);
                barBackgroundColor = styledArray.getColor(0, defaultBackgroundColor);
                thumbImage = styledArray.getDrawable(5);
                seekPointImage = styledArray.getDrawable(4);
                showText = styledArray.getBoolean(3, false);
            } finally {
                styledArray.recycle();
                layoutStyled.recycle();
            }
        }
        // Runs after the attributes are read, so initDrawables sees showText and the two images.
        setup(context);
    }

    private void setup(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initDrawables();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void initDrawables() {
        // thumbDrawable is assigned before updateThumbText runs, so that call takes its formatting
        // branch instead of coming back here; the first label is " 0%".
        thumbDrawable = new SliderDrawable(showText);
        updateThumbText();
        if (thumbImage != null) {
            thumbDrawable.setImage(thumbImage);
        }
        if (seekPointImage != null) {
            seekPointDrawable = new SliderDrawable(showText);
            seekPointDrawable.setImage(seekPointImage);
        }
    }

    /**
     * Builds the label as progress*100/max with integer division, padded to two characters:
     * progress 5 of max 100 gives " 5%", progress 1 of max 3 gives "33%".
     */
    private void updateThumbText() {
        if (thumbDrawable == null) {
            initDrawables();
        } else {
            String thumbText = String.format("%2d%%", getProgress() * 100 / getMax());
            thumbDrawable.setText(thumbText);
        }
    }

    public void setBarForegroundColor(int barForegroundColor) {
        this.barForegroundColor = barForegroundColor;
        invalidate();
    }

    public void setBarBackgroundColor(int barBackgroundColor) {
        this.barBackgroundColor = barBackgroundColor;
        invalidate();
    }

    /**
     * Text size and color are only stored; they show up on the next redraw, and only when showText
     * was set at construction.
     */
    public void setTextSize(int textSize) {
        this.thumbDrawable.setTextSize2(textSize);
    }

    public void setTextColor(int color) {
        this.thumbDrawable.setTextColor2(color);
    }

    /**
     * Overrides the image's intrinsic size; calling setThumbDrawable afterwards puts the size back
     * to the new image's own size.
     */
    public void setThumbSize(int size) {
        this.thumbDrawable.setSize(size);
    }

    /**
     * seekPointDrawable exists only if a seek-point image came from XML or setSeekPointDrawable
     * was called first.
     */
    public void setSeekPointSize(int size) {
        this.seekPointDrawable.setSize(size);
    }

    /**
     * setImage also resets the thumb size to the image's intrinsic size, which undoes any earlier
     * setThumbSize.
     */
    public void setThumbDrawable(Drawable drawable) {
        thumbDrawable.setImage(drawable);
        invalidate();
    }

    public void setSeekPointDrawable(Drawable drawable) {
        if (seekPointDrawable == null) {
            seekPointDrawable = new SliderDrawable(showText);
        }
        seekPointDrawable.setImage(drawable);
        invalidate();
    }

    /**
     * Notifies the listener on every call, including each touch update, and does not clamp the
     * value to 0..max.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        updateThumbText();
        invalidate();

        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }
    }

    /**
     * Same update as setProgress without onProgressChanged, for changes made by code that should
     * not reach the listener.
     */
    public void setProgressWithoutEvent(int progress) {
        this.progress = progress;
        updateThumbText();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Uses the same 0..max scale as progress when the seek point is placed in drawSeekPoint.
     */
    public void setSeekPointProgress(int pointProgress) {
        this.seekPointProgress = pointProgress;
        invalidate();
    }

    public int getSeekPointProgress() {
        return this.seekPointProgress;
    }

    public void setSeekPointVisible(boolean seekPointVisible) {
        this.seekPointVisible = seekPointVisible;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Not followed by invalidate, so the new offset takes effect on the next draw.
     */
    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
    }

    public void setOnSeekBarChangedListener(OnSeekBarChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled the event is not consumed, so the parent handles the gesture.
        if (isEnabled()) {
            switch(event.getAction()) {
                //tap
                case MotionEvent.ACTION_DOWN:
                    touchStartX = (int)event.getX();
                    touchStartY = (int)event.getY();

                    seekPointTouched = isSeekPointTouched(touchStartX, touchStartY);//记录是否touch在了SeekPoint上，作为TouchEvent其他事件的flag

                    // Baseline for the touchSlop check in ACTION_MOVE.
                    touchDownPosition = touchStartX;
                    if (!seekPointTouched) {
                        // A press anywhere other than the seek point starts tracking at once and
                        // jumps progress to the touch position.
                        startDrag();
                        updateProgressFromTouch(event);
                    }
                    // Stops an enclosing scroll container from taking over the gesture once it has
                    // started here.
                    disallowParentIntercept();
                    break;
                case MotionEvent.ACTION_UP:
                    if (!seekPointTouched) {
                        if(dragging) {
                            updateProgressFromTouch(event);
                            stopDrag();
                            setPressed(false);
                        } else {
                            // A lift with no active drag still gets a full start, update and stop
                            // cycle, so listeners always see paired tracking callbacks.
                            startDrag();
                            updateProgressFromTouch(event);
                            stopDrag();
                        }
                    } else {
                        // Lifting from the seek point resets the gesture state and reports only
                        // the release; progress is not changed.
                        seekPointTouched = false;
                        dragging = false;
                        touchStartX = 0;
                        touchStartY = 0;

                        if (listener != null) {
                            listener.onSeekPointReleased(SrSeekBar.this);
                        }
                    }
                    //当有小点得Touch事件抬起，一定要刷新UI界面小点的进度复位
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!seekPointTouched) {
                        if (dragging) {
                            updateProgressFromTouch(event);
                        } else {
                            float x = event.getX();
                            // Only the x distance counts; with a slop of 8 px, a move from x=100
                            // to x=109 starts the drag and x=107 does not.
                            if (Math.abs(x - touchDownPosition) > touchSlop) {
                                setPressed(true);
                                startDrag();
                                disallowParentIntercept();
                            }
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                    // Cancel ends tracking but keeps the last progress set by touch.
                    if (dragging) {
                        stopDrag();
                        setPressed(false);
                    }
                    seekPointTouched = false;
                    //当有小点得Touch事件取消，一定要刷新UI界面小点的进度复位
                    invalidate();
                    break;
            }
            // Consuming every event while enabled makes sure the MOVE and UP events of this
            // gesture reach this view.
            return true;
        }
        return false;
    }

    private void startDrag() {
        dragging = true;
        if (listener != null) {
            listener.onStartTrackingTouch(SrSeekBar.this);
        }
    }

    private void stopDrag() {
        dragging = false;
        if (listener != null) {
            listener.onStopTrackingTouch(SrSeekBar.this);
        }
    }

    /**
     * Uses the bounds set during the last draw, which are empty before the first onDraw. The thumb
     * wins where the two overlap, matching the drawing order.
     */
    private boolean isSeekPointTouched(int x, int y) {
        if (seekPointDrawable != null && seekPointVisible) {
            Rect pointRect = seekPointDrawable.getBounds();
            Rect thumbRect = thumbDrawable.getBounds();
            //如果坐标不在Thumb上，判断是否在SeekPoint上
            return !thumbRect.contains(x, y) && pointRect.contains(x, y);
        }
        return false;
    }

    /**
     * Maps x to a fraction of the area between the cached paddings. With width 300 and padding 10
     * on each side, available is 280; x=150 gives xx=140, fraction 0.5, progress 50 of 100. Points
     * left of the padding give 0 and points past the right edge give 1.
     */
    private void updateProgressFromTouch(MotionEvent event) {
        float progression = 0;
        int x = (int) event.getX();
        int y = (int) event.getY();
        //已经touch在了SeekPoint上，如果移动距离超出，flag置为false
        if (seekPointTouched) {
            //(Touch得x-起点x)^2+(Touch得y-起点y)^2 > 10 表明Touch的坐标离起点太远，不再视为原地tap操作
            if ((touchStartX - x) * (touchStartX - x) + (touchStartY - y) * (touchStartY - y) > 10) {
                seekPointTouched = false;
            }
        }
        int width = getWidth();
        int available = width - paddingStart - paddingEnd;
        int xx = x - paddingStart;
        if(xx < 0){
            progression = 0;
        }else if(xx > available){
            progression = 1;
        }else{
            progression = (float)xx/(float)available;
        }

        float offset = 0.0f;
        final int max = getMax();
        // The cast truncates, so xx=139 of 280 gives 49.64, which becomes 49.
        int progress = (int) ((int) offset + progression * max);

        //接近末端时直接取最大值
        if (xx >= available - 4) {
            // With available 280, any xx from 276 upward snaps to max, so the last few pixels
            // reach the top value despite truncation.
            progress = max;
        }
        setProgress(progress);
    }

    private void disallowParentIntercept() {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Places the thumb along widthWithPadding minus its own width plus two offsets. With 280 px
     * available, a 40 px thumb, offset 0 and progress 50/100: left = 240*50/100 = 120, bounds
     * 120..160. The left edge is measured from 0, not from the left padding.
     */
    private void drawThumb(Canvas canvas) {
        int width = thumbDrawable.getIntrinsicWidth() + 2 * thumbOffset;
        // Centers the thumb vertically in the full view height.
        int top = (getHeight() - thumbDrawable.getIntrinsicHeight()) / 2;
        int progress = getProgress();

        int left = ((getWidthWithPadding() - width) * progress) / getMax();
        int right = left + thumbOffset + thumbDrawable.getIntrinsicWidth();
        int bottom = top + thumbDrawable.getIntrinsicHeight();
        thumbDrawable.setBounds(left + thumbOffset, top, right, bottom);
        thumbDrawable.draw(canvas);
    }

    /**
     * The track is centered vertically with thickness barHeight. The fill is
     * progress*widthWithPadding/max wide: 25 of 100 over 280 px gives 70 px.
     */
    private void drawBar(Canvas canvas) {
        paint.setColor(barBackgroundColor);
        //居中
        int margin = (getHeight() - barHeight) / 2;
        canvas.drawRect(paddingStart, margin, getWidth() - getPaddingRight(), margin + barHeight, paint);
        paint.setColor(barForegroundColor);
        canvas.drawRect(paddingStart, margin,
                paddingStart + (getProgress() * getWidthWithPadding() / getMax()), margin + barHeight, paint);
    }

    /**
     * Uses the same placement formula as the thumb, driven by seekPointProgress and sized by the
     * seek-point drawable.
     */
    private void drawSeekPoint(Canvas canvas) {
        if (seekPointDrawable != null && seekPointVisible) {
            int width = seekPointDrawable.getIntrinsicWidth() + 2 * thumbOffset;
            int top = (getHeight() - seekPointDrawable.getIntrinsicHeight()) / 2;
            int progress = getSeekPointProgress();

            int left = ((getWidthWithPadding() - width) * progress) / getMax();
            int right = left + thumbOffset + seekPointDrawable.getIntrinsicWidth();
            int bottom = top + seekPointDrawable.getIntrinsicHeight();
            seekPointDrawable.setBounds(left + thumbOffset, top, right, bottom);
            seekPointDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Caches the padding that touch mapping and the bar origin use; changes made after layout
        // are picked up at the next layout pass.
        paddingStart = getPaddingLeft();
        paddingEnd = getPaddingRight();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing order puts the thumb above the seek point and both above the bar.
        drawBar(canvas);
        drawSeekPoint(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY uses the given size. Otherwise WRAP_CONTENT means 50dp, MATCH_PARENT reuses the
     * current measured height, and a fixed size is used as is. Vertical padding is then added, and
     * AT_MOST caps the result at the spec size.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                result = Util.dpToPx(SrSeekBar.this.getContext(), 50.0F);
            } else if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                result = getMeasuredHeight();
            } else {
                result = layoutHeight;
            }
            result += getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * EXACTLY uses the given size. Otherwise horizontal padding is added to the spec size, and
     * under AT_MOST the result is capped back: AT_MOST 300 with 20 px padding gives min(320, 300)
     * = 300.
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if(specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = specSize + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int getHeightWithPadding() {
        return  getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private int getWidthWithPadding() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * During a drag the calls come as onStartTrackingTouch, one onProgressChanged per touch
     * update, then onStopTrackingTouch; onSeekPointReleased comes alone when a seek-point press
     * lifts.
     */
    public interface OnSeekBarChangedListener {
        public void onStopTrackingTouch(SrSeekBar bar);
        public void onProgressChanged(SrSeekBar bar, int progress);
        public void onStartTrackingTouch(SrSeekBar bar);
        public void onSeekPointReleased(SrSeekBar bar);
    }

    /**
     * Drawable whose intrinsic size is set by setImage or setSize; it draws its image stretched to
     * its bounds and, if showText, a bold centered label.
     */
    private static class SliderDrawable extends Drawable {

        private Drawable image;
        private int width;
        private int height;
        private Paint textPaint;
        private String text;

        private int textSize;
        private int textColor;

        private boolean showText;

        public SliderDrawable(boolean showText) {
            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setTypeface(Typeface.DEFAULT);
            this.showText = showText;
        }

        @Override
        public void draw(Canvas canvas) {
            // Without an image nothing is drawn, not even the label.
            if (image != null) {
                Rect bounds = getBounds();
                float cx = bounds.centerX();
                float cy = bounds.centerY();
                image.setBounds(bounds);
                image.draw(canvas);
                if (showText && !TextUtils.isEmpty(text)) {
                    textPaint.setColor(textColor);
                    textPaint.setTextSize(textSize);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    float top = fontMetrics.ascent;
                    float bottom = fontMetrics.descent;
                    // Moves the baseline so the text's visual center sits on the bounds' center:
                    // ascent -30 and descent 8 give (8-30)/2 = -11, so the baseline is drawn at
                    // cy+11.
                    cy = cy - (bottom + top)/2;
                    textPaint.setFakeBoldText(true);
                    canvas.drawText(text, cx, cy, textPaint);
                }
            }
        }

        @Override
        public void setAlpha(int i) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Makes the intrinsic size square; the image is then stretched to that square when drawn.
         */
        public void setSize(int size) {
            this.width = size;
            this.height = size;
        }

        /**
         * Dereferences image at once, so a null argument throws; the size is taken from the
         * image's intrinsic dimensions.
         */
        public void setImage(Drawable image) {
            this.image = image;
            this.width = this.image.getIntrinsicWidth();
            this.height = this.image.getIntrinsicHeight();
        }

        /**
         * textSize and textColor start at 0 until set, which gives an invisible label.
         */
        public void setTextSize2(int textSize) {
            this.textSize = textSize;
        }

        public void setTextColor2(int textColor) {
            this.textColor = textColor;
        }
    }

}
