package com.cydanex.commonreader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * The overlay that shows a clicked book image enlarged to fit the view, over a dimmed page. A tap
 * closes it; a long press hands the image to the save listener.
 */
public class BookImageView extends View {

    /** Saves the shown image, as it is or under a name (its source). */
    public interface OnSaveImageListener {
        void onSave(Bitmap bitmap);

        void onSaveNamed(Bitmap bitmap, String tag);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF target = new RectF();
    private final GestureDetector gestures;
    private OnSaveImageListener saveListener;
    private Bitmap bitmap;
    private String source;
    private String detail;
    private Rect fromRect;
    private boolean needShadow;
    private int shadowColor = 0x80000000;

    public BookImageView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                dismiss();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (saveListener != null && bitmap != null) {
                    if (source != null) {
                        saveListener.onSaveNamed(bitmap, source);
                    } else {
                        saveListener.onSave(bitmap);
                    }
                }
            }
        });
    }

    public void setOnSaveImageListener(OnSaveImageListener listener) {
        saveListener = listener;
    }

    /**
     * Shows bitmap fitted into width x height. viewRect is where it stood on the page, htmlSrc its
     * source and detail the text under it.
     */
    public void setData(Rect viewRect, Bitmap bitmap, String htmlSrc, boolean isThumb, int width, int height,
                        String detail) {
        this.fromRect = viewRect;
        this.bitmap = bitmap;
        this.source = htmlSrc;
        this.detail = detail;
        target.setEmpty();
        if (bitmap != null && width > 0 && height > 0) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // a thumbnail is never enlarged past twice its size
            if (isThumb) {
                scale = Math.min(scale, 2f);
            }
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            target.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
        }
        invalidate();
    }

    public String getDetail() {
        return detail;
    }

    public void dismiss() {
        setVisibility(GONE);
        bitmap = null;
        fromRect = null;
    }

    public void setImageShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public void setImageNeedShadow(boolean needShadow) {
        this.needShadow = needShadow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(needShadow ? shadowColor : Color.BLACK);
        if (bitmap != null && !bitmap.isRecycled() && !target.isEmpty()) {
            canvas.drawBitmap(bitmap, null, target, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
