package com.netease.library.ui.readbook.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.netease.pris.activity.PRISActivitySetting;

/**
 * A line with evenly spaced stops, one per label, and a marker on the current stop. A tap or a
 * drag moves the marker to the nearest stop; on release the listener gets that stop's index.
 */
public class SlideSelectView extends View {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] strings = new String[0];
    private int currentPosition;
    private float dragX = -1;
    private OnSelectListener listener;

    public SlideSelectView(Context context) {
        this(context, null);
    }

    public SlideSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(dp(2));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        updateTheme();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setString(String[] strings) {
        this.strings = strings == null ? new String[0] : strings;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        invalidate();
    }

    /** Re-reads the day/night colours. */
    public void updateTheme() {
        boolean night = PRISActivitySetting.isNightMode(getContext());
        linePaint.setColor(night ? 0xFF444444 : 0xFFDDDDDD);
        markPaint.setColor(night ? 0xFF8C3B37 : 0xFFED6460);
        textPaint.setColor(night ? 0xFF777777 : 0xFF666666);
        invalidate();
    }

    private float stopX(int i) {
        float left = dp(16), right = getWidth() - dp(16);
        return strings.length <= 1 ? left : left + (right - left) * i / (strings.length - 1);
    }

    private int nearest(float x) {
        int best = 0;
        for (int i = 1; i < strings.length; i++) {
            if (Math.abs(stopX(i) - x) < Math.abs(stopX(best) - x)) {
                best = i;
            }
        }
        return best;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strings.length == 0) {
            return;
        }
        float y = getHeight() / 2f;
        canvas.drawLine(stopX(0), y, stopX(strings.length - 1), y, linePaint);
        for (int i = 0; i < strings.length; i++) {
            canvas.drawCircle(stopX(i), y, dp(3), linePaint);
            canvas.drawText(strings[i], stopX(i), y + dp(18), textPaint);
        }
        float markX = dragX >= 0 ? dragX : stopX(Math.min(currentPosition, strings.length - 1));
        canvas.drawCircle(markX, y, dp(8), markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (strings.length == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragX = Math.max(stopX(0), Math.min(event.getX(), stopX(strings.length - 1)));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                currentPosition = nearest(event.getX());
                dragX = -1;
                invalidate();
                if (listener != null) {
                    listener.onSelect(currentPosition);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
