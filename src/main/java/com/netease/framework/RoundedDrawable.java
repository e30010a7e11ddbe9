/*
 * Draws a bitmap clipped to a rounded rectangle or an oval, with an optional border stroke whose
 * color follows the drawable state, and with a frame-driven alpha fade. onBoundsChange and
 * setScaleType call updateScaleMatrix, which turns the scale type, bounds and border width into
 * mMatrix and the target rectangles. draw then builds a BitmapShader with that matrix when needed
 * and fills the shape through the shader instead of drawing the bitmap directly. The fade is a
 * small state machine in draw that keeps calling invalidateSelf until the alpha reaches its
 * target.
 */
package com.netease.framework;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

public class RoundedDrawable extends Drawable {

    /**
     * mBounds holds the current bounds as floats. mDrawRect is the area the bitmap shape fills.
     * mTempRect is scratch space for updateScaleMatrix, and its final value there is also the
     * rectangle draw strokes the border on.
     */
    private final RectF mBounds = new RectF();
    private final RectF mDrawRect = new RectF();
    /**
     * The full source rectangle (0, 0, width, height), used as the source of every setRectToRect
     * mapping.
     */
    private final RectF mBitmapRect = new RectF();
    private final RectF mTempRect = new RectF();

    private final Bitmap mBitmap;
    private final Paint mBitmapPaint;
    private final int mBitmapWidth;
    private final int mBitmapHeight;

    private final Paint mBorderPaint;
    private ColorStateList mBorderColorStateList;

    private final Matrix mMatrix = new Matrix();

    /**
     * Fade state. mState 0 means the next draw records the start time, 1 means fading from
     * mFromAlpha to mToAlpha over mDuration milliseconds, and any other value means drawing with
     * no further self-invalidation.
     */
    private long mStartTime;
    private BitmapShader mShader;
    private int mState;
    private int mCurrentAlpha;
    private int mFromAlpha;
    private int mToAlpha;
    private int mDuration;

    private Shader.TileMode mTileX = Shader.TileMode.CLAMP;
    private Shader.TileMode mTileY = Shader.TileMode.CLAMP;

    private float mCornerRadius = 0f;

    private boolean mOval = false;
    private float mBorderWidth = 0f;
    /**
     * Set by updateScaleMatrix and cleared by draw once a shader with the new matrix exists, so
     * the shader follows mMatrix.
     */
    private boolean mNeedsShader = true;

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;

    /**
     * The bitmap must be non-null because its size is read at once. mState 2 sends draw straight
     * to its default branch, and mCurrentAlpha 0 means no fade alpha is applied. The border width
     * starts at 0, so no stroke is drawn until setBorderWidth.
     */
    public RoundedDrawable(Bitmap bitmap) {
        mBorderColorStateList = ColorStateList.valueOf(Color.BLACK);
        mState = 2;
        mCurrentAlpha = 0;

        mBitmap = bitmap;
        mBitmapWidth = bitmap.getWidth();
        mBitmapHeight = bitmap.getHeight();
        mBitmapRect.set(0, 0, mBitmapWidth, mBitmapHeight);

        mBitmapPaint = new Paint();
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mBitmapPaint.setAntiAlias(true);

        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColorStateList.getColorForState(getState(), Color.BLACK));
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    /**
     * Stateful only when the border color list varies by state, so state changes are only worth
     * delivering in that case.
     */
    @Override
    public boolean isStateful() {
        return mBorderColorStateList.isStateful();
    }

    /**
     * 通知系统,当前的View的状态已经改变了，需要Redraw一次，和关于R.attr.state_pressed、r.attr.state_focused
     */
    @Override
    protected boolean onStateChange(int[] state) {
        // The border color for the new state defaults to 0 (transparent) when the list has no
        // match. Returning true only on a real color change asks the host to redraw.
        final int newColor = mBorderColorStateList.getColorForState(state, 0);
        if (mBorderPaint.getColor() != newColor) {
            mBorderPaint.setColor(newColor);
            return true;
        } else {
            return super.onStateChange(state);
        }
    }

    /**
     * Leaves mMatrix mapping bitmap pixels into drawable coordinates, and leaves mTempRect as the
     * image area inset by half the border width, so a stroke centred on it ends at the outer edge.
     * mBorderWidth is only read here, and this runs only on a bounds or scale type change, so a
     * later border width change does not move the image until the next run.
     */
    private void updateScaleMatrix() {
        switch (mScaleType) {
            case CENTER:
                mTempRect.set(mBounds);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                //以图片缩放到原图的大小的比例为参考
                mMatrix.reset();
                // No scaling; the bitmap is shifted by half the spare room, rounded to a whole
                // pixel. For example, a 50x50 bitmap in a 100x100 inset area is translated by 25,
                // 25. The offset uses the inset size but is not moved by the inset origin.
                mMatrix.setTranslate((int) (((mTempRect.width() - mBitmapWidth) * 0.5f) + 0.5f), (int) (((mTempRect.height() - mBitmapHeight) * 0.5f) + 0.5f));//50%的对齐方法
                break;

            case CENTER_CROP:
                // 这里寻找图片原始大小跟容器大小的差距 调整图片的比例
                mTempRect.set(mBounds);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                //以图片缩放到原图的大小的比例为参考
                mMatrix.reset();
                float scale;
                float dx = 0;
                float dy = 0;

                // Compares aspect ratios by cross-multiplying. If the bitmap is relatively wider
                // than the area, height fixes the scale and the width overflows. Example: a 100x50
                // bitmap in a 100x100 area with no border gives 100*100 > 100*50, so scale =
                // 100/50 = 2, scaled width 200 and dx = -50, cropping equally on both sides.
                if (mBitmapWidth * mTempRect.height() > mTempRect.width() * mBitmapHeight) {
                    // 以高度为参考
                    scale = mTempRect.height() / mBitmapHeight;
                    dx = (mTempRect.width() - mBitmapWidth * scale) * 0.5f;
                } else {
                    // 以宽度为参考
                    scale = mTempRect.width() / mBitmapWidth;
                    dy = (mTempRect.height() - mBitmapHeight * scale) * 0.5f;
                }

                mMatrix.setScale(scale, scale);
                // Offsets are rounded by adding 0.5 and casting to int, which truncates toward
                // zero, and then shifted by half the border so the image starts inside the inset
                // area.
                mMatrix.postTranslate((int) (dx + 0.5f) + mBorderWidth / 2, (int) (dy + 0.5f) + mBorderWidth / 2);
                break;

            case CENTER_INSIDE:
                // 这里寻找图片原始大小跟容器大小的差距 调整图片的比例
                // 如果容器比较小 缩放到容器大小
                // 否则居中显示
                mMatrix.reset();
                // 容器相对于图片来说太小时 需要缩放
                if (mBitmapWidth > mBounds.width() || mBitmapHeight > mBounds.height()) {
                    // Downscales only when the bitmap exceeds the bounds in either dimension,
                    // using the smaller ratio; otherwise the scale stays 1 and the bitmap is only
                    // centred. Example: 200x100 in 100x100 gives scale min(0.5, 1.0) = 0.5, dx 0,
                    // and dy (100 - 50) * 0.5 + 0.5 cast to 25.
                    scale = Math.min(mBounds.width() / mBitmapWidth, mBounds.height() / mBitmapHeight);
                    dx = (int) ((mBounds.width() - mBitmapWidth * scale) * 0.5f + 0.5f);
                    dy = (int) ((mBounds.height() - mBitmapHeight * scale) * 0.5f + 0.5f);
                } else {
                    scale = 1.0f;
                    dx = (int) ((mBounds.width() - mBitmapWidth * scale) * 0.5f + 0.5f);
                    dy = (int) ((mBounds.height() - mBitmapHeight * scale) * 0.5f + 0.5f);
                }

                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(dx, dy);

                // Maps the source rectangle through the matrix to find where the image landed,
                // insets that by half the border, then rebuilds the matrix to fill the smaller
                // rectangle, so the image shrinks slightly to make room for the border. The FIT
                // cases below repeat this pattern.
                mTempRect.set(mBitmapRect);
                mMatrix.mapRect(mTempRect);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                mMatrix.setRectToRect(mBitmapRect, mTempRect, Matrix.ScaleToFit.FILL);
                break;

            // Any scale type not listed, such as MATRIX, is handled as FIT_CENTER.
            default:
            case FIT_CENTER:
                mTempRect.set(mBitmapRect);
                // CENTER keeps the aspect ratio and centres the image in the whole bounds before
                // the border inset. END and START below align it to the bottom-right and top-left
                // instead.
                mMatrix.setRectToRect(mBitmapRect, mBounds, Matrix.ScaleToFit.CENTER);
                mMatrix.mapRect(mTempRect);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                mMatrix.setRectToRect(mBitmapRect, mTempRect, Matrix.ScaleToFit.FILL);
                break;

            case FIT_END:
                mTempRect.set(mBitmapRect);
                mMatrix.setRectToRect(mBitmapRect, mBounds, Matrix.ScaleToFit.END);
                mMatrix.mapRect(mTempRect);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                mMatrix.setRectToRect(mBitmapRect, mTempRect, Matrix.ScaleToFit.FILL);
                break;

            case FIT_START:
                mTempRect.set(mBitmapRect);
                mMatrix.setRectToRect(mBitmapRect, mBounds, Matrix.ScaleToFit.START);
                mMatrix.mapRect(mTempRect);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                mMatrix.setRectToRect(mBitmapRect, mTempRect, Matrix.ScaleToFit.FILL);
                break;

            case FIT_XY:
                // Stretches the bitmap to the inset bounds in each axis independently, ignoring
                // the aspect ratio.
                mTempRect.set(mBounds);
                mTempRect.inset(mBorderWidth / 2, mBorderWidth / 2);
                mMatrix.reset();
                mMatrix.setRectToRect(mBitmapRect, mTempRect, Matrix.ScaleToFit.FILL);
                break;
        }

        // The next draw rebuilds the shader because its local matrix must match the matrix just
        // computed.
        mDrawRect.set(mTempRect);
        mNeedsShader = true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Draw depends on the matrix and rectangles recomputed from these bounds.
        mBounds.set(bounds);
        updateScaleMatrix();
    }

    @Override
    public void draw(Canvas canvas) {

        // bRet true means the fade is finished, so no further frame is requested. bRun false skips
        // drawing this frame.
        boolean bRet = false;
        boolean bRun = true;
        switch (mState) {
            case 0:
                // 第一帧只记录开始时间，不绘制
                mStartTime = SystemClock.uptimeMillis();
                bRun = false;
                mState = 1;
                break;

            case 1:
                // A negative start time is treated as a finished fade.
                if (mStartTime < 0) {
                    bRet = true;
                    bRun = true;
                    break;
                }
                // Fraction of the duration elapsed. Example: fading 0 to 255 over 300 ms, at 150
                // ms normalized is 0.5 and the alpha is (int) 127.5 = 127. From 300 ms on, bRet
                // becomes true and the fraction is clamped so the alpha ends at 255.
                float normalized = (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration;
                bRet = normalized >= 1.0F;
                normalized = Math.min(normalized, 1.0F);
                mCurrentAlpha = (int) (mFromAlpha + normalized * (mToAlpha - mFromAlpha));
                bRun = true;
                break;

            default:
                bRet = true;
                bRun = true;
                break;
        }

        if (mCurrentAlpha > 0) {
            setAlpha(mCurrentAlpha);
        }

        if (bRun) {
            // The shader is built on the first drawn frame after the matrix changed, using the
            // matrix current at that time.
            if (mNeedsShader) {
                mShader = new BitmapShader(mBitmap, mTileX, mTileY);

                // 自己处理图片大小
                // 不支持repeat模式的缩放
                if (mTileX == Shader.TileMode.CLAMP && mTileY == Shader.TileMode.CLAMP) {
                    // Only in CLAMP mode on both axes does the shader get the scale matrix; in
                    // other tile modes it tiles the unscaled bitmap.
                    mShader.setLocalMatrix(mMatrix);
                }
                mBitmapPaint.setShader(mShader);
                mNeedsShader = false;
            }

            if (mOval) {
                // draw oval
                if (mBorderWidth > 0) {
                    // rim control
                    canvas.drawOval(mDrawRect, mBitmapPaint);
                    // The border uses mTempRect, which updateScaleMatrix leaves equal to
                    // mDrawRect, so half the stroke lies over the image edge.
                    canvas.drawOval(mTempRect, mBorderPaint);
                } else {
                    canvas.drawOval(mDrawRect, mBitmapPaint);
                }
            } else {
                // draw round rect
                if (mBorderWidth > 0) {
                    canvas.drawRoundRect(mDrawRect, Math.max(mCornerRadius, 0), Math.max(mCornerRadius, 0), mBitmapPaint);
                    canvas.drawRoundRect(mTempRect, mCornerRadius, mCornerRadius, mBorderPaint);
                } else {
                    canvas.drawRoundRect(mDrawRect, mCornerRadius, mCornerRadius, mBitmapPaint);
                }
            }
        }

        // Restores full alpha on the bitmap paint, so a fade alpha affects only this frame's
        // drawing.
        setAlpha(255);
        // we give a full alpha at last
        if (!bRet) {
            // Requests another frame while the fade is still running.
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because pixels outside the rounded shape are left undrawn and
        // the alpha can be below 255.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha, color filter, dither and filtering apply only to the bitmap paint, never to the
        // border paint.
        mBitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public void setDither(boolean dither) {
        mBitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        mBitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is the bitmap's pixel size, regardless of border or scale type.
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmapHeight;
    }

    /**
     * Read at draw time; no redraw is requested here.
     */
    public RoundedDrawable setCornerRadius(float radius) {
        mCornerRadius = radius;
        return this;
    }

    public RoundedDrawable setBorderWidth(float width) {
        // The stroke width takes effect at the next draw, but the image inset for it waits for the
        // next updateScaleMatrix.
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(mBorderWidth);
        return this;
    }

    public RoundedDrawable setBorderColor(int color) {
        return setBorderColor(ColorStateList.valueOf(color));
    }

    public RoundedDrawable setBorderColor(ColorStateList colors) {
        // A null list becomes transparent. The paint takes the color for the current state, or
        // black when the list has none.
        mBorderColorStateList = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        mBorderPaint.setColor(mBorderColorStateList.getColorForState(getState(), Color.BLACK));
        return this;

    }

    public RoundedDrawable setOval(boolean oval) {
        mOval = oval;
        return this;
    }

    public RoundedDrawable setScaleType(ImageView.ScaleType scaleType) {
        // A null scale type means FIT_CENTER. The matrix is recomputed only on an actual change
        // and uses the current mBounds, which stay empty until bounds are set.
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }

        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            updateScaleMatrix();
        }

        return this;
    }
}
