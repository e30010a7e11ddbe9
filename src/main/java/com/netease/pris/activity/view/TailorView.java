/*
 * Lets the user pick a rectangular region of the view: everything outside the selection is covered
 * with a shadow colour, and the selection has four corner handles and four edge-midpoint handles.
 * selectRect and boundsRect are created on the first draw from the view size, inset by
 * pointRadius, and reset clears both so the next draw rebuilds them. On touch down, selectHandle
 * records which handle the finger grabbed, or translation. Move events then drag that edge or
 * corner, move the whole box, or, with two fingers, scale it about its centre. Every change is
 * first tested by checkBounds and is dropped whole if it fails.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.netease.pris.R;

public class TailorView extends View {
    
    /**
     * Handle ids stored in activeHandle; -1 means nothing is grabbed, and drags then do nothing.
     */
    public final static int LEFT_TOP = 0;
    
    public final static int TOP_LINE = 1;
    
    public final static int RIGHT_TOP = 2;
    
    public final static int LEFT_LINE = 3;
    
    public final static int BOTTOM_LEFT = 4;
    
    public final static int BOTTOM_LINE = 5;
    
    public final static int RIGHT_BOTTOM = 6;
    
    public final static int RIGHT_LINE = 7;
    
    public final static int TRANSLATION = 8;
    
    /** 当前选中的锚点 */
    int activeHandle = -1;
    
    /** 最后一次触摸事件的x坐标 */
    float lastX;
    
    /**
     * Y of the last handled touch; together with lastX it turns each move into a delta.
     */
    float lastY;
    
    /** 锚点半径 */
    float pointRadius;
    
    /** 锚点点击灵敏度半径 */
    float sensitiveRadius;
    
    /** 选中框的最小宽度 */
    float minWidth;
    
    /** 选中框 */
    RectF selectRect;
    
    /** 截图区域限制 */
    RectF boundsRect;
    
    /** 画笔 */
    Paint paint;
    
    /** 遮罩颜色 */
    int shadowColor;
    
    /** 锚点颜色 */
    int pointColor;
    
    /** 双指缩放标记 */
    boolean pinching;

    /** 最后一次的间距 */
    float lastSpan;
    
    /** 缩放变化标记 */
    boolean changed;
    
    /** 是否支持多点触摸 */
    boolean multiTouchSupported;
    
    public TailorView(Context context) {
        super(context);
        init();
    }

    public TailorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TailorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Reads the handle radius, touch radius, minimum size and colours from resources once per
     * instance.
     */
    private void init() {
        pointRadius = getResources().getDimension(R.dimen.pdf_tailor_point_radius);
        sensitiveRadius = getResources().getDimension(R.dimen.pdf_tailor_point_sensitive_radius);
        minWidth = getResources().getDimension(R.dimen.pdf_tailor_min_width);
        pointColor = getResources().getColor(R.color.pdf_tailor_point_color);
        shadowColor = getResources().getColor(R.color.pdf_tailor_shadow_color);
        paint = new Paint();
        paint.setAntiAlias(true);
        // Multi-touch counts as supported when MotionEvent has getPointerCount, checked by
        // reflection; otherwise onTouchEvent takes the single-pointer path.
        try {
            MotionEvent.class.getMethod("getPointerCount");
            multiTouchSupported = true;
        } catch (Exception e) {
            e.printStackTrace();
            multiTouchSupported = false;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both rects are built the first time the view draws, inset by pointRadius so handles on
        // the edges stay fully visible: a 400×600 view with radius 10 gives (10,10)-(390,590).
        if (selectRect == null) {
            //初始化选中区域
            selectRect = new RectF();
            selectRect.left = pointRadius;
            selectRect.right = getWidth() - pointRadius;
            selectRect.top = pointRadius;
            selectRect.bottom = getHeight() - pointRadius;
        }
        if (boundsRect == null) {
            //定义边界
            boundsRect = new RectF();
            boundsRect.left = pointRadius;
            boundsRect.right = getWidth() - pointRadius;
            boundsRect.top = pointRadius;
            boundsRect.bottom = getHeight() - pointRadius;
        }
        //绘制遮罩区域
        paint.setColor(shadowColor);
        // The left and right strips span the full bounds height, while the top and bottom strips
        // cover only the selection's width, so the four never overlap.
        canvas.drawRect(boundsRect.left, boundsRect.top, selectRect.left, boundsRect.bottom, paint);
        canvas.drawRect(selectRect.left, boundsRect.top, selectRect.right, selectRect.top, paint);
        canvas.drawRect(selectRect.right, boundsRect.top, boundsRect.right, boundsRect.bottom, paint);
        canvas.drawRect(selectRect.left, selectRect.bottom, selectRect.right, boundsRect.bottom, paint);
        //绘制选中区域的锚点
        paint.setColor(pointColor);
        //四个角
        canvas.drawCircle(selectRect.left, selectRect.top, pointRadius, paint);
        canvas.drawCircle(selectRect.left, selectRect.bottom, pointRadius, paint);
        canvas.drawCircle(selectRect.right, selectRect.top, pointRadius, paint);
        canvas.drawCircle(selectRect.right, selectRect.bottom, pointRadius, paint);
        //四边
        float middleYCoord = selectRect.top + (selectRect.bottom - selectRect.top) / 2.0f;
        float middleXCoord = selectRect.left + (selectRect.right - selectRect.left) / 2.0f;
        canvas.drawCircle(selectRect.left, middleYCoord, pointRadius, paint);
        canvas.drawCircle(selectRect.right, middleYCoord, pointRadius, paint);
        canvas.drawCircle(middleXCoord, selectRect.top, pointRadius, paint);
        canvas.drawCircle(middleXCoord, selectRect.bottom, pointRadius, paint);
        //选择区域边框
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.left, selectRect.bottom, paint);
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.right, selectRect.top, paint);
        canvas.drawLine(selectRect.right, selectRect.top, selectRect.right, selectRect.bottom, paint);
        canvas.drawLine(selectRect.left, selectRect.bottom, selectRect.right, selectRect.bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without multi-touch the raw action code is compared, and every move redraws even when
        // dragSelection rejected it.
        if (!multiTouchSupported) {
            //单点触摸模式
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                selectHandle(event);
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                dragSelection(event);
                // lastX and lastY advance after every move, accepted or not, so a rejected step is
                // dropped rather than saved up for later.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activeHandle = -1;
                break;
            }
            }
        } else {
            //多点触摸模式
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // Masking the action lets the second finger's events reach the POINTER cases below.
            case MotionEvent.ACTION_DOWN: {
                selectHandle(event);
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // While pinching, lastX and lastY are left alone. After the second finger lifts,
                // activeHandle is -1, so further moves change nothing until a new ACTION_DOWN.
                if (pinching) {
                    changed = scaleSelection(event);
                } else {
                    changed = dragSelection(event);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                if (changed) {
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                activeHandle = -1;
                pinching = false;
                break;
            }
            // A second finger starts pinch mode and records the starting distance that the first
            // scale step divides by.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                lastSpan = pointerSpan(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                activeHandle = -1;
                break;
            }
        }
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
    
    /**
     * 选中锚点
     */
    private void selectHandle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float middleYCoord = selectRect.top + (selectRect.bottom - selectRect.top) / 2.0f;
        float middleXCoord = selectRect.left + (selectRect.right - selectRect.left) / 2.0f;
        //点击范围为圆的外切正方形
        RectF aRect = new RectF(x - sensitiveRadius, y - sensitiveRadius, 
                x + sensitiveRadius, y + sensitiveRadius);
        // The hit area is a square of side 2×sensitiveRadius centred on the touch; with radius 20
        // and a touch at (100,100), a handle counts if it lies in 80..120 on both axes. Corners
        // are tested before midpoints, so when the box is so small that both fall in the square,
        // the corner wins. A touch near no handle, whether inside or outside the box, becomes
        // TRANSLATION.
        if (aRect.contains(selectRect.left, selectRect.top)) {
            //左上
            activeHandle = LEFT_TOP;
        } else if (aRect.contains(selectRect.left, selectRect.bottom)) {
            //左下
            activeHandle = BOTTOM_LEFT;
        } else if (aRect.contains(selectRect.right, selectRect.top)) {
            //右上
            activeHandle = RIGHT_TOP;
        } else if (aRect.contains(selectRect.right, selectRect.bottom)) {
            //右下
            activeHandle = RIGHT_BOTTOM;
        } else if (aRect.contains(selectRect.left, middleYCoord)) {
            //左边线控制点
            activeHandle = LEFT_LINE;
        } else if (aRect.contains(selectRect.right, middleYCoord)) {
            //右边线控制点
            activeHandle = RIGHT_LINE;
        } else if (aRect.contains(middleXCoord, selectRect.top)) {
            //上边线控制点
            activeHandle = TOP_LINE;
        } else if (aRect.contains(middleXCoord, selectRect.bottom)) {
            //下边线控制点
            activeHandle = BOTTOM_LINE;
        } else {
            //区域内
            activeHandle = TRANSLATION;
        }
    }
    
    /**
     * 拖拽变换，有选中锚点时返回true
     */
    private boolean dragSelection(MotionEvent event) {
        // Each case moves only the coordinates its handle owns, by the pointer delta since the
        // last event, and commits them only if the resulting box passes checkBounds; for example,
        // LEFT_TOP with delta (5,-3) turns left 50, top 60 into 55, 57.
        float x = event.getX();
        float y = event.getY();
        // Stays true for every handle even when checkBounds rejected the change; only "no handle"
        // gives false.
        boolean changed = true;
        switch (activeHandle) {
        case LEFT_TOP:
            //左上
            float curLeft = selectRect.left + (x - lastX);
            float curTop = selectRect.top + (y - lastY);
            if (checkBounds(curLeft, curTop, selectRect.right, selectRect.bottom )) {
                selectRect.left = curLeft;
                selectRect.top = curTop;
            }
            break;
        case LEFT_LINE:
            //左边线
            float curLeft2 = selectRect.left + (x - lastX);
            if (checkBounds(curLeft2, selectRect.top, selectRect.right, selectRect.bottom )) {
                selectRect.left = curLeft2;
            }
            break;
        case BOTTOM_LEFT:
            //左下
            float curLeft3 = selectRect.left + (x - lastX);
            float curBottom = selectRect.bottom + (y - lastY);
            if (checkBounds(curLeft3, selectRect.top, selectRect.right, curBottom)) {
                selectRect.left = curLeft3;
                selectRect.bottom = curBottom;
            }
            break;
        case BOTTOM_LINE:
            //下边线
            float curBottom2 = selectRect.bottom + (y - lastY);
            if (checkBounds(selectRect.left, selectRect.top, selectRect.right, curBottom2)) {
                selectRect.bottom = curBottom2;
            }
            break;
        case RIGHT_BOTTOM:
            //右下角
            float curRight = selectRect.right + (x - lastX);
            float curBottom3 = selectRect.bottom + (y - lastY);
            if (checkBounds(selectRect.left, selectRect.top, curRight, curBottom3)) {
                selectRect.right = curRight;
                selectRect.bottom = curBottom3;
            }
            break;
        case RIGHT_LINE:
            //右边线
            float curRight2 = selectRect.right + (x - lastX);
            if (checkBounds(selectRect.left, selectRect.top, curRight2, selectRect.bottom)) {
                selectRect.right = curRight2;
            }
            break;
        case RIGHT_TOP:
            //右上角
            float curRight3 = selectRect.right + (x - lastX);
            float curTop2 = selectRect.top + (y - lastY);
            if (checkBounds(selectRect.left, curTop2, curRight3, selectRect.bottom)) {
                selectRect.right = curRight3;
                selectRect.top = curTop2;
            }
            break;
        case TOP_LINE:
            //上边线
            float curTop3 = selectRect.top + (y - lastY);
            if (checkBounds(selectRect.left, curTop3, selectRect.right, selectRect.bottom)) {
                selectRect.top = curTop3;
            }
            break;
        case TRANSLATION:
            //移动
            if (translateSelect(x, y)) {
                selectRect.left = selectRect.left + (x - lastX);
                selectRect.right = selectRect.right + (x - lastX);
                selectRect.top = selectRect.top + (y - lastY);
                selectRect.bottom = selectRect.bottom + (y - lastY);
            }
            break;
        default:
            changed = false;
            break;
        }
        return changed;

    }
    
    /**
     * 移动
     */
    private boolean translateSelect(float x, float y) {
        float left = selectRect.left + (x - lastX);
        float right = selectRect.right + (x - lastX);
        float top = selectRect.top + (y -lastY);
        float bottom = selectRect.bottom + (y - lastY);
        return checkBounds(left, top, right, bottom );
    }
    
    /**
     * 边界校验
     */
    private boolean checkBounds(float left, float top, float right, float bottom) {
        // In a 300 px wide view with radius 10, left must be at least 10 and right at most 290,
        // and both width and height must reach minWidth.
        return left >= pointRadius && 
                right <= getWidth() - pointRadius && 
                top >= pointRadius && 
                bottom <= getHeight() - pointRadius &&
                right - left >= minWidth &&
                bottom - top >= minWidth;
    }
    
    /**
     * 计算双指间隔
     */
    private float pointerSpan(MotionEvent event) {
        // Distance between pointers 0 and 1, which needs two pointers; that holds while pinching
        // is set, since pinching starts on ACTION_POINTER_DOWN.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    
    /**
     * 缩放操作
     */
    private boolean scaleSelection(MotionEvent event) {
        boolean changed = false;
        float span = pointerSpan(event);
        // The factor is relative to the previous event: fingers going from 100 to 110 px apart
        // give 1.1, turning a 100×200 box into 110×220 around the same centre. If lastSpan is 0,
        // the factor is infinite or NaN, and checkBounds rejects the result.
        float factor = span / lastSpan;
        float boxWidth = selectRect.width();
        float boxHeight = selectRect.height();
        float centerX = selectRect.left + boxWidth / 2;
        float centerY = selectRect.top + boxHeight / 2;
        float newWidth = boxWidth * factor;
        float newHeight = factor * boxHeight;
        float curLeft = centerX - newWidth / 2;
        float curRight = newWidth / 2 + centerX;
        float curTop = centerY - newHeight / 2;
        float curBottom = newHeight / 2 + centerY;
        if (checkBounds(curLeft, curTop, curRight, curBottom)) {
            changed = true;
            selectRect.left = curLeft;
            selectRect.right = curRight;
            selectRect.top = curTop;
            selectRect.bottom = curBottom;
        }
        // Updated even when the scale was rejected, so the next factor starts from the current
        // finger distance.
        lastSpan = span;
        return changed;
    }
    
    /**
     * 恢复初始状态
     */
    public void reset() {
        // The next onDraw rebuilds both rects from the current view size; until then,
        // getSelectRect finds no rect.
        selectRect = null;
        boundsRect = null;
    }
    
    public float getPointRadius() {
        return pointRadius;
    }
    
    /**
     * Copies the values into the view's own rect, so later changes to the argument don't move the
     * selection. Set before the first draw, it replaces the default full-area selection. No redraw
     * is requested here.
     */
    public void setSelectRect(RectF rect) {
        if (selectRect == null) {
            selectRect = new RectF();
        }
        selectRect.left = rect.left;
        selectRect.top = rect.top;
        selectRect.right = rect.right;
        selectRect.bottom = rect.bottom;
    }
    
    /**
     * Returns a copy, so callers can't move the selection through it; the rect must already exist,
     * from the first draw or setSelectRect.
     */
    public RectF getSelectRect() {
        RectF rect = new RectF();
        rect.left = selectRect.left;
        rect.top = selectRect.top;
        rect.right = selectRect.right;
        rect.bottom = selectRect.bottom;
        return rect;
    }
}
