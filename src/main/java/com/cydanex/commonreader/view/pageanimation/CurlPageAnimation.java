/*
 * Renders a page-curl turn and drives it either from touch events or from a timed scroll. Touch
 * handling or the Scroller-driven handler moves touchPoint. drawFrame then calls calcPoints, which
 * derives the fold geometry from touchPoint and the corner chosen by calcDirection. It draws in a
 * fixed order: the page outside the flap, the revealed page with its shadow, the fold-edge
 * shadows, then the mirrored back of the flap. That geometry lives in shared PointF fields and
 * pagePath, so the draw helpers depend on running in that order. Results leave through
 * turnPageListener: onRedraw for each frame, and onTurnResult when a turn finishes, fails or is
 * refused.
 */
package com.cydanex.commonreader.view.pageanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Scroller;

public class CurlPageAnimation extends PageAnimation {
    /** Fills the page area before the pages are drawn; the reading background. */
    private int backgroundColor = Color.WHITE;
    /**
     * The corner the page is lifted from. calcDirection always sets cornerX to screenWidth and
     * cornerY to 0 or screenHeight. calcPoints divides by the gaps between these and the midpoint,
     * so touchPoint must never equal cornerX or cornerY.
     */
    private int cornerX = 0;
    private int cornerY = 0;
    // 触摸点与拖拽角的中点
    float midPointX;
    float midPointY;
    Scroller scroller;// 控制滑动距离的scroller类
    Paint paint;// 背面图像的画笔
    ColorMatrixColorFilter colorFilter;
    Matrix matrix;
    GradientDrawable backShadowRight;

    GradientDrawable backShadowLeft;
    /**
     * Used as the nine affine values of matrix in drawBackShadow, not as a color matrix.
     * Matrix.setValues reads only entries 0 to 8; the constructor leaves all of them zero except
     * index 8, which is 1. drawBackShadow overwrites entries 0, 1, 3 and 4 on each call.
     */
    float[] colorMatrixValues;
    /**
     * Set only in setScreenSize; it is the length of the shadow strips, so a strip still spans the
     * screen after it is rotated.
     */
    float screenDiagonal; // 手机屏幕对角线
    float cornerDistance;// 触摸点到拖拽角的距离
    PointF curveStart; // 第一条贝塞尔曲线的起点
    PointF curveControl1; // 第一条贝塞尔曲线的控制点
    PointF curveControl2;// 第二条贝塞尔曲线的控制点
    PointF vertex1; // 第一条贝塞尔曲线的顶点
    PointF vertex2;// 第二条贝塞尔曲线的顶点
    PointF intersect1; // 第一条贝塞尔曲线的终点
    PointF intersect2;// 第二条贝塞尔曲线的起点
    PointF curveEnd;// 第二条贝塞尔曲线的终点
    /**
     * Since calcDirection always sets cornerX to screenWidth, this is true exactly when cornerY is
     * 0 (the top-right corner). Each shadow helper uses it to pick which side of its line the
     * strip is placed on.
     */
    boolean isDiagonalCorner;// 拖拽角是否位于右上角或左下角
    boolean dragStarted;// 是否为拖拽状态
    /**
     * Signed horizontal drag from downPoint, positive to the right, and reset to 0 on ACTION_DOWN;
     * isTurnSuccess compares its sign with turnDirection.
     */
    float touchDeltaX;// 计算移动的的水平距离
    /**
     * Set by drawFrontShadow and reused by drawBackShadow in the same frame, so those two calls
     * must keep their order.
     */
    float foldAngle;// 阴影的旋转角度

    int[] frontShadowColors;
    int[] backShadowColors;
    GradientDrawable frontShadowRight;

    GradientDrawable frontShadowLeft;
    GradientDrawable rightFoldShadow;
    GradientDrawable leftFoldShadow;
    GradientDrawable topFoldShadow;
    GradientDrawable bottomFoldShadow;

    /**
     * Frame loop for the automatic turn, bound to the looper of the thread that builds this
     * object. Each message 0 advances the scroller, moves touchPoint, requests a redraw and posts
     * the next message. Once the scroller is done it reports turnResult instead. abortAnimation
     * removes pending 0 messages to stop the loop.
     */
    Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (scroller.computeScrollOffset()) {
                    float x = scroller.getCurrX();
                    float y = scroller.getCurrY();
                    touchPoint.x = x;

                    // Within 0.09 of screenWidth, touchPoint.x is almost cornerX and calcPoints
                    // would divide by nearly zero. That step therefore moves only x and skips both
                    // y and the redraw.
                    if ((x > screenWidth - 0.09f) && (x < screenWidth + 0.09f)) {
                        animationHandler.obtainMessage(0).sendToTarget();
                    } else {
                        touchPoint.y = y;

                        // Keeps y at least 0.09 inside both edges so it never equals cornerY,
                        // which would make calcPoints divide by zero.
                        if (touchPoint.y < 0.09f) {
                            touchPoint.y = 0.09f;
                        }
                        if (touchPoint.y > screenHeight - 0.09f) {
                            touchPoint.y = screenHeight - 0.09f;
                        }

                        turnPageListener.onRedraw();
                        animationHandler.obtainMessage(0).sendToTarget();
                    }
                } else {
                    // The scroll has ended; report the result that startAutoTurn chose before it
                    // started the scroll.
                    turnPageListener.onTurnResult(turnDirection, turnResult);
                }
            }
        }

    };

    /**
     * Outline of the lifted flap. drawPageBitmap rebuilds it each frame, and the three shadow
     * helpers then reuse it as a clip.
     */
    private Path pagePath = new Path();

    /**
     * Scratch path that each shadow helper resets and refills before clipping with it.
     */
    private Path shadowPath = new Path();

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public CurlPageAnimation(Context context, int w, int h) {
        super(context, w, h);
        curveStart = new PointF();
        curveControl1 = new PointF();
        vertex1 = new PointF();
        intersect1 = new PointF();

        curveEnd = new PointF();
        curveControl2 = new PointF();
        vertex2 = new PointF();
        intersect2 = new PointF();

        initDrawables();
        colorMatrixValues = new float[]{0, 0, 0, 0, 0, // red
                0, 0, 0, 1, 0, // green
                0, 0, 0, 0, 0, // blue
                0, 0, 0, 1, 0};// alpha

        // Paint for the mirrored back page. Its color filter is set only for that one drawBitmap
        // call and cleared right after.
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        ColorMatrix colorMatrix = new ColorMatrix();
        // Each RGB channel becomes 0.55 × channel + 80, which mutes it and lightens it toward
        // gray. Alpha becomes 0.2 × alpha, so the back of the flap is drawn faint.
        colorMatrix.set(new float[]{0.55f, 0, 0, 0, 80, 0, 0.55f, 0, 0,
                80, 0, 0, 0.55f, 0, 80, 0, 0, 0, 0.2f, 0});

        colorFilter = new ColorMatrixColorFilter(colorMatrix);
        matrix = new Matrix();
        scroller = new Scroller(context);
        touchPoint.x = 0.01f;// 避免和拖拽点Y坐标混淆错误计算翻页方向
        touchPoint.y = 0.01f;
    }

    private void initDrawables() {
        // Colors are ARGB ints, so a value with no alpha byte, such as 0x333333, is fully
        // transparent. Each gradient therefore fades between a tinted end and a clear end.
        int[] backShadowColors = new int[]{0x333333, 0xB0333333};
        backShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        backShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        backShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        frontShadowColors = new int[]{0xFF111111, 0x111111};
        frontShadowRight = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, frontShadowColors);
        frontShadowRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        frontShadowLeft = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, frontShadowColors);
        frontShadowLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.backShadowColors = new int[]{0x80111111, 0x111111};
        // The left and right fold drawables are rotated along the edge from the touch point to
        // curveControl1; the top and bottom ones run along the edge to curveControl2.
        rightFoldShadow = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, this.backShadowColors);
        rightFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        leftFoldShadow = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT, this.backShadowColors);
        leftFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topFoldShadow = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, this.backShadowColors);
        topFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomFoldShadow = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, this.backShadowColors);
        bottomFoldShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void setScreenSize(int w, int h) {
        super.setScreenSize(w, h);
        // screenDiagonal is assigned only here, and the shadow bounds in every draw helper depend
        // on it.
        screenDiagonal = (float) Math.hypot(screenWidth, screenHeight);
    }

    // 计算拖拽点对应的拖拽脚
    private void calcDirection(float mTouchPointX, float mTouchPointY) {
        // A drag to the right gives 1 and a drag to the left gives 2. With no horizontal change
        // the side of the screen decides, and the left half gives 1.
        if (mTouchPointX > downPoint.x) {
            turnDirection = 1;
        } else if (mTouchPointX < downPoint.x) {
            turnDirection = 2;
        } else {
            if (downPoint.x < (screenWidth / 2.0f)) {
                turnDirection = 1;
            } else {
                turnDirection = 2;
            }
        }
        // With cancelling enabled, a horizontal offset of 1 or less forces 2 and overrides the
        // side rule, so a tap on the left half also gives 2.
        if (this.isCancelEnabled) {
            if (Math.abs(mTouchPointX - downPoint.x) <= 1) {
                turnDirection = 2;
            }
        }
        // Only right-side corners are used: top-right when y ≤ screenHeight/2 (integer division),
        // bottom-right otherwise. With screenHeight 1920, y 960 picks the top corner and y 961 the
        // bottom one.
        cornerX = screenWidth;
        if (mTouchPointY <= (screenHeight / 2)) {
            cornerY = 0;
        } else {
            cornerY = screenHeight;
        }
        // With cornerX fixed to screenWidth, the first clause holds only for a zero screenWidth,
        // so in practice this is cornerY == 0.
        if ((cornerX == 0 && cornerY == screenHeight)
                || (cornerX == screenWidth && cornerY == 0)) {
            isDiagonalCorner = true;
        } else {
            isDiagonalCorner = false;
        }
    }

    /**
     * 求解直线P1P2和直线P3P4的交点坐标
     */
    private PointF getCrossPoint(PointF p1, PointF p2, PointF p3, PointF p4) {
        // Puts each line in slope–intercept form and solves k1·x + b1 = k2·x + b2. A vertical
        // first line (equal x values) would have an infinite slope, so that case takes x from p1
        // and evaluates the second line at it. Example: a line through (0,0) and (2,2) gives k1 1,
        // b1 0; a line through (0,2) and (2,0) gives k2 −1, b2 2. Then x = (0 − 2)/(−1 − 1) = 1
        // and y = 1.
        PointF crossPoint = new PointF();
        float k1 = (p2.y - p1.y) / (p2.x - p1.x);// 直线的斜率
        float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);// 直线在y轴上的截距
        float k2 = (p4.y - p3.y) / (p4.x - p3.x);
        float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);

        if (p2.x == p1.x) {
            crossPoint.x = p1.x;
            crossPoint.y = k2 * crossPoint.x + b2;
        } else {
            crossPoint.x = (b1 - b2) / (k2 - k1);
            crossPoint.y = k1 * crossPoint.x + b1;
        }

        return crossPoint;
    }

    /**
     * 核心代码，计算翻页时的转折点坐标
     */
    private void calcPoints() {
        // 触摸点与拖拽脚的中点位置
        midPointX = (touchPoint.x + cornerX) / 2;
        // Both control points lie on the perpendicular bisector of the segment from the touch
        // point to the corner. curveControl1 is where that bisector meets y = cornerY, and
        // curveControl2 is where it meets x = cornerX. Example with corner (1000, 0) and touch
        // (600, 300): the midpoint is (800, 150), curveControl1 is (687.5, 0) and curveControl2 is
        // (1000, 416.67).
        midPointY = (touchPoint.y + cornerY) / 2;
        // 第一条贝塞尔曲线的控制点
        curveControl1.x = midPointX - (cornerY - midPointY)
                * (cornerY - midPointY) / (cornerX - midPointX);
        curveControl1.y = cornerY;
        curveControl2.x = cornerX;
        curveControl2.y = midPointY - (cornerX - midPointX)
                * (cornerX - midPointX) / (cornerY - midPointY);
        // Each curve's outer end is pushed past its control point by half the gap between that
        // control point and the corner. In the example, curveStart.x = 687.5 − 312.5/2 = 531.25,
        // and curveEnd.y below works out to 416.67 + 416.67/2 = 625.
        curveStart.x = curveControl1.x - (cornerX - curveControl1.x) / 2; // 贝塞尔曲线起点
        curveStart.y = cornerY;
        // 曲线起点超出屏幕时，按比例收回触摸点并重新计算
        if (touchPoint.x > 0 && touchPoint.x < screenWidth) {
            // When curveStart falls left of 0, it is first replaced by its distance from the
            // corner, screenWidth − curveStart.x. The touch point's offset from the corner is then
            // scaled by screenWidth over that distance on both axes. Every derived point scales
            // the same way, so the recomputed curveStart lands at x = 0. Example: width 1000,
            // corner (1000, 0), touch (100, 800). curveStart.x −208.33 becomes 1208.33, the scale
            // is 0.828, and the touch point moves to about (255.2, 662.1).
            if (curveStart.x < 0 || curveStart.x > screenWidth) {
                if (curveStart.x < 0) {
                    curveStart.x = screenWidth - curveStart.x;
                }

                float f1 = Math.abs(cornerX - touchPoint.x);
                float f2 = screenWidth * f1 / curveStart.x;
                touchPoint.x = Math.abs(cornerX - f2);
                float f3 = Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y) / f1;
                touchPoint.y = Math.abs(cornerY - f3);

                midPointX = (touchPoint.x + cornerX) / 2;
                midPointY = (touchPoint.y + cornerY) / 2;
                curveControl1.x = midPointX - (cornerY - midPointY)
                        * (cornerY - midPointY) / (cornerX - midPointX);
                curveControl1.y = cornerY;
                curveControl2.x = cornerX;
                curveControl2.y = midPointY - (cornerX - midPointX)
                        * (cornerX - midPointX) / (cornerY - midPointY);
                curveStart.x = curveControl1.x - (cornerX - curveControl1.x) / 2;
            }
        }
        curveEnd.x = cornerX;
        curveEnd.y = curveControl2.y - (cornerY - curveControl2.y) / 2;

        // Straight distance from the touch point to the corner; drawFrontShadow sizes its strip at
        // a quarter of it.
        cornerDistance = (float) Math.hypot(touchPoint.x - cornerX,
                touchPoint.y - cornerY);

        // intersect1 and intersect2 are where the lines from the touch point to each control point
        // cross the chord from curveStart to curveEnd. Each call to getCrossPoint allocates a new
        // PointF.
        intersect1 = getCrossPoint(touchPoint, curveControl1, curveStart,
                curveEnd);
        intersect2 = getCrossPoint(touchPoint, curveControl2, curveStart,
                curveEnd);

        // vertex1 is the point at t = 0.5 on the quadratic curve from curveStart via curveControl1
        // to intersect1, that is (P0 + 2·P1 + P2)/4; vertex2 is the same point on the second
        // curve.
        vertex1.x = (curveStart.x + (2 * curveControl1.x) + intersect1.x) / 4;
        vertex1.y = (2 * curveControl1.y + curveStart.y + intersect1.y) / 4;

        vertex2.x = (curveEnd.x + (2 * curveControl2.x) + intersect2.x) / 4;
        vertex2.y = (2 * curveControl2.y + curveEnd.y + intersect2.y) / 4;
    }

    /**
     * 绘制页面bitmap
     */
    private void drawPageBitmap(Canvas canvas, Bitmap bitmap, Path path) {
        pagePath.reset();
        // The outline follows the first curve to intersect1, runs straight through the touch point
        // to intersect2, follows the second curve to curveEnd, then closes at the corner.
        pagePath.moveTo(curveStart.x, curveStart.y);
        pagePath.quadTo(curveControl1.x, curveControl1.y, intersect1.x, intersect1.y);
        pagePath.lineTo(touchPoint.x, touchPoint.y);
        pagePath.lineTo(intersect2.x, intersect2.y);
        pagePath.quadTo(curveControl2.x, curveControl2.y, curveEnd.x, curveEnd.y);
        pagePath.lineTo(cornerX, cornerY);

        pagePath.close();

        canvas.save();
        try {
            // Both callers pass pagePath itself, so XOR with the current clip removes the flap
            // from it. If clipPath throws, the bitmap is skipped for this frame and restore still
            // runs.
            canvas.clipPath(path, Region.Op.XOR);// 裁去翻起的区域
            canvas.drawBitmap(bitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.restore();

    }

    /**
     * 绘制正面图像和阴影区域
     */
    private void drawFrontShadow(Canvas canvas, Bitmap curBitmap) {
        // 阴影path定义（PS:后面的阴影绘制原理和此处一样）
        shadowPath.reset();
        // Polygon from curveStart through both curve midpoints to curveEnd and the corner.
        // Intersected with pagePath, it limits the revealed page to the part of the flap on the
        // corner side of the vertex line.
        shadowPath.moveTo(curveStart.x, curveStart.y);
        shadowPath.lineTo(vertex1.x, vertex1.y);
        shadowPath.lineTo(vertex2.x, vertex2.y);
        shadowPath.lineTo(curveEnd.x, curveEnd.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();

        // 根据当前拖拽角计算阴影的旋转角度和宽度
        foldAngle = (float) Math.toDegrees(Math.atan2(
                curveControl1.x - cornerX, curveControl2.y - cornerY));
        // foldAngle turns the canvas so that a vertical strip runs parallel to the line from
        // curveControl1 to curveControl2. In the example, atan2(−312.5, 416.67) is −36.87°. That
        // angle turns the downward direction (0, 1) into (0.6, 0.8), the unit direction between
        // the two control points.
        int shadowStartX = 0;
        int shadowStopX = 0;
        GradientDrawable curShadowDrawable = null;
        // For the top-right corner the strip starts at curveStart and extends right by a quarter
        // of cornerDistance; otherwise it ends at curveStart. With cornerDistance 500 the strip is
        // 125 pixels wide.
        if (isDiagonalCorner) {
            shadowStartX = (int) (curveStart.x);
            shadowStopX = (int) (curveStart.x + cornerDistance / 4);
            curShadowDrawable = frontShadowLeft;
        } else {
            shadowStartX = (int) (curveStart.x - cornerDistance / 4);
            shadowStopX = (int) (curveStart.x);
            curShadowDrawable = frontShadowRight;
        }

        canvas.save();
        try {
            // If a clipPath call throws, the error is printed and drawing goes on without that
            // clip.
            canvas.clipPath(pagePath);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(curBitmap, 0, 0, null);
        // The rotation comes after the bitmap is drawn, so only the gradient strip is rotated.
        canvas.rotate(foldAngle, curveStart.x, curveStart.y);
        curShadowDrawable.setBounds(shadowStartX,
                (int) curveStart.y,
                shadowStopX,
                (int) (screenDiagonal + curveStart.y));
        curShadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制翻转折叠阴影
     */
    private void drawFoldShadows(Canvas canvas) {
        // temp1 is π/4 minus the angle of the edge from curveControl1 to the touch point. The y
        // difference is taken in opposite order for the two corners.
        double temp1;
        if (isDiagonalCorner) {
            temp1 = Math.PI / 4 - Math.atan2(curveControl1.y - touchPoint.y, touchPoint.x - curveControl1.x);
        } else {
            temp1 = Math.PI / 4 - Math.atan2(touchPoint.y - curveControl1.y, touchPoint.x - curveControl1.x);
        }

        double temp2 = 35.35 * Math.cos(temp1);// 35.35为阴影的绘制偏移值
        double temp3 = 35.35 * Math.sin(temp1);

        // 折叠位置的阴影Path定义和绘制
        float tempX = (float) (touchPoint.x + temp2);
        // (tempX, tempY) is touchPoint moved 35.35 along temp1. For the bottom corner the y offset
        // is subtracted, which mirrors the point vertically.
        float tempY;
        // 按拖拽角决定阴影顶点的Y方向
        if (isDiagonalCorner) {
            tempY = (float) (touchPoint.y + temp3);
        } else {
            tempY = (float) (touchPoint.y - temp3);
        }

        // Quadrilateral from that offset point through the touch point, curveControl1 and
        // curveStart. The XOR clip with pagePath keeps only the part outside the flap.
        shadowPath.reset();// 沿第一条曲线一侧的折叠阴影
        shadowPath.moveTo(tempX, tempY);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(curveControl1.x, curveControl1.y);
        shadowPath.lineTo(curveStart.x, curveStart.y);
        shadowPath.close();

        canvas.save();
        try {
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GradientDrawable foldDrawable = null;
        int shadowStartX = 0;
        int shadowStopX = 0;
        // A 25-pixel strip at curveControl1: to its right for the top-right corner, to its left
        // (plus one pixel) otherwise.
        if (isDiagonalCorner) {
            shadowStartX = (int) curveControl1.x;
            shadowStopX = (int) curveControl1.x + 25;
            foldDrawable = rightFoldShadow;
        } else {
            shadowStartX = (int) (curveControl1.x - 25);
            shadowStopX = (int) curveControl1.x + 1;
            foldDrawable = leftFoldShadow;
        }

        // Rotating about curveControl1 by atan2(dx, −dy) of the touch offset turns the strip,
        // which runs upward from curveControl1, so it points at the touch point.
        double temp4 = Math.atan2(touchPoint.x - curveControl1.x, curveControl1.y - touchPoint.y);
        float temp5 = (float) Math.toDegrees(temp4);
        canvas.rotate(temp5, curveControl1.x, curveControl1.y);
        foldDrawable.setBounds(shadowStartX,
                (int) (curveControl1.y - screenDiagonal),
                shadowStopX, (int) (curveControl1.y));
        foldDrawable.draw(canvas);
        canvas.restore();

        shadowPath.reset();
        shadowPath.moveTo(tempX, tempY);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(curveControl2.x, curveControl2.y);
        shadowPath.lineTo(curveEnd.x, curveEnd.y);
        shadowPath.close();

        canvas.save();
        try {
            canvas.clipPath(pagePath, Region.Op.XOR);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Here shadowStartX and shadowStopX hold y values. The second strip is horizontal and 25
        // pixels tall: below curveControl2 for the top corner, above it otherwise.
        if (isDiagonalCorner) {
            shadowStartX = (int) (curveControl2.y);
            shadowStopX = (int) (curveControl2.y + 25);
            foldDrawable = topFoldShadow;
        } else {
            shadowStartX = (int) (curveControl2.y - 25);
            shadowStopX = (int) (curveControl2.y + 1);
            foldDrawable = bottomFoldShadow;
        }

        // This rotation turns the strip, which runs leftward from curveControl2, so it points
        // toward the touch point.
        temp4 = Math.atan2(curveControl2.y - touchPoint.y, curveControl2.x - touchPoint.x);
        temp5 = (float) Math.toDegrees(temp4);
        canvas.rotate(temp5, curveControl2.x, curveControl2.y);
        // tempInt1 is the distance from the origin to curveControl2, with the y term reduced by
        // screenHeight when curveControl2 is above the screen. If it exceeds screenDiagonal, the
        // strip is shifted left by tempInt1. Otherwise the strip spans screenDiagonal and ends at
        // curveControl2.
        float tempHeight = curveControl2.y;
        if (curveControl2.y < 0) {
            tempHeight = curveControl2.y - screenHeight;
        }
        int tempInt1 = (int) Math.hypot(curveControl2.x, tempHeight);
        if (tempInt1 > screenDiagonal) {
            foldDrawable.setBounds((int) (curveControl2.x - 25) - tempInt1, shadowStartX,
                    (int) (curveControl2.x + screenDiagonal) - tempInt1, shadowStopX);
        } else {
            foldDrawable.setBounds((int) (curveControl2.x - screenDiagonal), shadowStartX,
                    (int) (curveControl2.x), shadowStopX);
        }

        foldDrawable.draw(canvas);
        canvas.restore();

    }

    /**
     * 绘制背后翻转区域的背景图像及磨砂和阴影效果
     */
    private void drawBackShadow(Canvas canvas, Bitmap bgBitmap) {
        // The back-shadow width is the smaller of the two half-gaps between each curve's end and
        // its control point. The int cast applies to the sum before halving. In the example,
        // 531.25 + 687.5 truncates to 1218, halves to 609, and |609 − 687.5| = 78.5. The second
        // term is |520 − 416.67| = 103.33, so the width is 78.5.
        float maxLeftShadowRight = Math.min(
                Math.abs((int) (curveStart.x + curveControl1.x) / 2 - curveControl1.x),
                Math.abs((int) (curveEnd.y + curveControl2.y) / 2 - curveControl2.y));
        shadowPath.reset();
        // Part of the flap beyond the line through vertex1 and vertex2, toward the touch point;
        // the mirrored page is drawn only there.
        shadowPath.moveTo(vertex2.x, vertex2.y);
        shadowPath.lineTo(vertex1.x, vertex1.y);
        shadowPath.lineTo(intersect1.x, intersect1.y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(intersect2.x, intersect2.y);
        shadowPath.close();

        // 翻转部分阴影宽度值的计算，宽度为maxLeftShadowRight
        GradientDrawable backDrawable = null;
        int shadowStartX = 0;
        int shadowStopX = 0;
        if (isDiagonalCorner) {
            shadowStartX = (int) (curveStart.x - 1);
            shadowStopX = (int) (maxLeftShadowRight + curveStart.x + 1);
            backDrawable = backShadowLeft;
        } else {
            shadowStartX = (int) (curveStart.x - maxLeftShadowRight - 1);
            shadowStopX = (int) (curveStart.x + 1);
            backDrawable = backShadowRight;
        }

        canvas.save();
        try {
            canvas.clipPath(pagePath);
            canvas.clipPath(shadowPath, Region.Op.INTERSECT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        paint.setColorFilter(colorFilter);
        // 以折线为轴的镜像变换矩阵
        float d1 = (float) Math.hypot(cornerX - curveControl1.x,
                curveControl2.y - cornerY);
        // (d2, d3) is the unit direction of the fold line from (curveControl1.x, cornerY) to
        // curveControl2. The four entries set below form I − 2nnᵀ with normal n = (d3, −d2), which
        // is a reflection across that line. In the example, d2 = 0.6 and d3 = 0.8, which gives
        // [−0.28, 0.96; 0.96, 0.28].
        float d2 = (cornerX - curveControl1.x) / d1;
        float d3 = (curveControl2.y - cornerY) / d1;
        float[] mColorMatrix = colorMatrixValues;
        mColorMatrix[0] = 1 - 2 * d3 * d3;
        mColorMatrix[1] = 2 * d2 * d3;
        mColorMatrix[3] = mColorMatrix[1];
        mColorMatrix[4] = 1 - 2 * d2 * d2;
        matrix.reset();
        matrix.setValues(mColorMatrix);
        // Translating curveControl1 to the origin before the reflection and back after it makes
        // the mirror line pass through curveControl1 rather than through the origin.
        matrix.preTranslate(-curveControl1.x, -curveControl1.y);
        matrix.postTranslate(curveControl1.x, curveControl1.y);
        canvas.drawBitmap(bgBitmap, matrix, paint);
        paint.setColorFilter(null);

        // Reuses the foldAngle computed by drawFrontShadow in this frame, so this strip also runs
        // parallel to the fold from curveStart.
        canvas.rotate(foldAngle, curveStart.x, curveStart.y);
        backDrawable.setBounds(shadowStartX, (int) curveStart.y, shadowStopX,
                (int) (curveStart.y + screenDiagonal));
        backDrawable.draw(canvas);

        canvas.restore();

    }

    // 执行翻页动画
    public void startAutoTurn(int animationTime) {
        // Direction 1 needs prevBitmap and direction 2 needs nextBitmap. Without it the turn fails
        // at once and no scroll starts.
        if (turnDirection == 1) {
            if (prevBitmap == null) {
                turnPageListener.onTurnResult(turnDirection, TURNRESULT.TURNFAIL);
                return;
            }
        } else {
            if (nextBitmap == null) {
                turnPageListener.onTurnResult(turnDirection, TURNRESULT.TURNFAIL);
                return;
            }
        }

        int mMoveToX = 0;
        int mMoveToY = 0;
        // Deltas are relative to the touch point. A successful turn in direction 1 ends at x =
        // screenWidth + 100, and one in direction 2 ends at x = −screenWidth; a failed turn goes
        // the opposite way. y ends at screenHeight for a bottom corner and at 1 for a top corner.
        // Example: width 1000, touch x 400, direction 2 succeeding gives dx = −1400, ending at
        // −1000.
        if (isTurnSuccess()) {
            turnResult = TURNRESULT.TURNSUCCESS;
            if (turnDirection == 1) {
                mMoveToX = (int) (screenWidth + 100 - touchPoint.x);
            } else {
                mMoveToX = -(int) (screenWidth + touchPoint.x);
            }
            if (cornerY > 0) {
                mMoveToY = (int) (screenHeight - touchPoint.y);
            } else {
                mMoveToY = (int) (1.0f - touchPoint.y);
            }
        } else {
            turnResult = TURNRESULT.TURNFAIL;
            if (turnDirection == 1) {
                mMoveToX = -(int) (screenWidth + touchPoint.x);
            } else {
                mMoveToX = (int) (screenWidth + 100 - touchPoint.x);
            }
            if (cornerY > 0) {
                mMoveToY = (int) (screenHeight - touchPoint.y);
            } else {
                mMoveToY = (int) (1.0f - touchPoint.y);
            }
        }
        // The start coordinates are truncated to int. The message sent next starts the handler's
        // frame loop.
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, mMoveToX,
                mMoveToY, animationTime);
        animationHandler.obtainMessage(0).sendToTarget();

    }

    // 中断动画
    @Override
    public void abortAnimation() {
        // Only a running scroll is stopped. Its planned turnResult is still reported, so a new
        // press completes the earlier turn with that result.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            animationHandler.removeMessages(0);
            turnPageListener.onTurnResult(turnDirection, turnResult);
        }
    }

    // 判断翻页是否成功
    public boolean isTurnSuccess() {
        // A tap counts as success. A drag succeeds only when the sign of its net horizontal
        // movement matches the direction chosen at its first horizontal move, so dragging back
        // past downPoint fails the turn.
        return isNoMovement
                || (touchDeltaX > 0 && (turnDirection == 1))
                || (touchDeltaX < 0 && (turnDirection == 2));
    }

    // 在canvas上绘制贝塞尔曲线的翻页动画实现
    @Override
    public void drawFrame(Canvas canvas) {
        try {
            // Without the neighbour page for this direction, the current page is drawn flat.
            // Otherwise the background goes first, then calcPoints, then the layers.
            // drawPageBitmap must precede the rest because it rebuilds pagePath.
            if (turnDirection == 1) {
                if (prevBitmap == null) {
                    canvas.drawBitmap(curBitmap, 0, 0, null);
                    return;
                } else {
                    // backgroundDrawable is cast to BitmapDrawable, so any other Drawable type
                    // throws here and the frame ends in the catch below.
                    if (backgroundDrawable != null) {
                        ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        backgroundDrawable.setBounds(0, 0, screenWidth, screenHeight);
                        backgroundDrawable.draw(canvas);
                    } else {
                        canvas.drawColor(backgroundColor);
                    }

                    calcPoints();
                    // For direction 1, prevBitmap fills the area outside the flap and curBitmap
                    // shows under it. For direction 2, curBitmap is outside and nextBitmap is
                    // revealed.
                    drawPageBitmap(canvas, prevBitmap, pagePath);
                    drawFrontShadow(canvas, curBitmap);
                    drawFoldShadows(canvas);
                    drawBackShadow(canvas, prevBitmap);
                }
            } else {
                if (nextBitmap == null) {
                    if (curBitmap != null && canvas != null) {
                        canvas.drawBitmap(curBitmap, 0, 0, null);
                    }
                    return;
                } else {
                    if (backgroundDrawable != null) {
                        ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT,
                                Shader.TileMode.REPEAT);
                        backgroundDrawable.setBounds(0, 0, screenWidth, screenHeight);
                        backgroundDrawable.draw(canvas);
                    } else {
                        canvas.drawColor(backgroundColor);
                    }

                    calcPoints();
                    drawPageBitmap(canvas, curBitmap, pagePath);
                    drawFrontShadow(canvas, nextBitmap);
                    drawFoldShadows(canvas);
                    drawBackShadow(canvas, curBitmap);
                }
            }
        } catch (Exception e) {
            Log.e("CurlPageAnimation", String.valueOf(e.getMessage()));
        }

    }

    // 事件[触摸、抬起、滑动]处理
    @Override
    public boolean onPointerEvent(MotionEvent evt) {
        boolean handled = true;
        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // A new press clears state and finishes any running turn through abortAnimation before
            // onDown and onMove see the event.
            resetState();
            abortAnimation();
            onDown(evt);
            onMove(evt);
            touchDeltaX = 0;
            isMoving = false;
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            // isNoMovement stays true only until the pointer has moved far enough, which is how a
            // tap is told from a drag on release.
            if (isMoveEnough()) {
                isNoMovement = false;
            }
            onMove(evt);
            if (!isTouchLocked && isHorizontalSwipe(evt)) {
                // Direction and permission are fixed on the first horizontal move. If canTurn
                // refuses, canTurnPage stays false and the query repeats on the next move.
                if (!canTurnPage) {
                    calcDirection(this.getPointerX(evt), this.getPointerY(evt));
                    canTurnPage = turnPageListener.canTurn();
                    dragStarted = true;
                }
                if (canTurnPage && isMoveEnough()) {
                    touchDeltaX = this.getPointerX(evt) - downPoint.x;
                    touchPoint.x = this.getPointerX(evt);
                    // For direction 1, x is placed 50 left of the finger and y is pinned 0.09 from
                    // the chosen corner's edge. That keeps the fold line nearly vertical while
                    // avoiding cornerY itself.
                    if (turnDirection == 1) {// 避免一些错位
                        touchPoint.x = touchPoint.x - 50;
                        if (cornerY == 0) {// 从上往下翻
                            touchPoint.y = 0.09f;
                        } else {
                            touchPoint.y = screenHeight - 0.09f;
                        }
                    } else {
                        touchPoint.y = this.getPointerY(evt);
                        // For direction 2, a press in the middle half of the height pins y as in
                        // direction 1; for a height of 1920 that band is 480–1440, exclusive.
                        // Outside the band the finger's y is used, clamped 0.09 inside the edges.
                        if (downPoint.y > screenHeight / 4.0f && downPoint.y < (screenHeight * 3.0f / 4.0f)) {
                            if (cornerY == 0) {// 从上往下翻
                                touchPoint.y = 0.09f;
                            } else {
                                touchPoint.y = screenHeight - 0.09f;
                            }
                        } else {
                            if (touchPoint.y < 0.09f) {
                                touchPoint.y = 0.09f;
                            }
                            if (touchPoint.y > screenHeight - 0.09f) {
                                touchPoint.y = screenHeight - 0.09f;
                            }
                        }
                    }
                    turnPageListener.onRedraw();
                    isMoving = true;
                }
            }
        } else if (evt.getAction() == MotionEvent.ACTION_UP) {
            if (!isTouchLocked) {
                // A tap with no direction yet takes one from downPoint. The offset is zero, so the
                // left half gives 1 and the right half 2, unless cancelling forces 2.
                if (!canTurnPage && isNoMovement) {
                    calcDirection(downPoint.x, downPoint.y);
                    canTurnPage = turnPageListener.canTurn();
                    dragStarted = true;
                }
                if (canTurnPage) {
                    touchDeltaX = this.getPointerX(evt) - downPoint.x;
                    touchPoint.x = this.getPointerX(evt);
                    if (this.turnDirection == 1) {// 避免一些错位
                        touchPoint.x = touchPoint.x - 50;
                        if (cornerY == 0) {// 从上往下翻
                            touchPoint.y = 0.09f;
                        } else {
                            touchPoint.y = screenHeight - 0.09f;
                        }
                    } else {
                        // Unlike the move branch, this reads the raw evt.getY() and computes the
                        // band limits with integer division.
                        touchPoint.y = evt.getY();
                        if (downPoint.y > screenHeight / 4
                                && downPoint.y < (screenHeight * 3 / 4)) {
                            if (cornerY == 0) {// 从上往下翻
                                touchPoint.y = 0.09f;
                            } else {
                                touchPoint.y = screenHeight - 0.09f;
                            }
                        } else {
                            if (touchPoint.y < 0.09f) {
                                touchPoint.y = 0.09f;
                            }
                            if (touchPoint.y > screenHeight - 0.09f) {
                                touchPoint.y = screenHeight - 0.09f;
                            }
                        }
                    }

                    // A release animates over 800 ms, while the programmatic starts below use 200
                    // ms.
                    startAutoTurn(800);
                } else {
                    // A refused turn is reported as TURNOVER only when this gesture actually asked
                    // canTurn.
                    if (dragStarted) {
                        turnPageListener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
                    }
                }
            }
            dragStarted = false;
            resetState();
        } else {
            handled = super.onPointerEvent(evt);
        }
        return handled;
    }

    @Override
    public int getTurnDirection() {
        return turnDirection;
    }

    @Override
    public void startPrevAnimation() {
        // Starts from the bottom-left corner, 0.09 inside both edges. calcDirection is given
        // downPoint as the pointer, so the offset is zero and the side rule or the cancel rule
        // picks the direction.
        resetState();
        abortAnimation();
        this.setStartPoint(0.09f, screenHeight - 0.09f);
        this.setTouchPoint(0.09f, screenHeight - 0.09f);
        this.calcDirection(downPoint.x, downPoint.y);
        canTurnPage = turnPageListener.canTurn();
        if (canTurnPage) {
            startAutoTurn(200);
        } else {
            turnPageListener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
        }
    }

    @Override
    public void startNextAnimation() {
        resetState();
        abortAnimation();
        // Same flow as startPrevAnimation, but from a point 30.09 left of the right edge and 60.09
        // above the bottom.
        this.setStartPoint(screenWidth - 30.09f, screenHeight - 60.09f);
        this.setTouchPoint(screenWidth - 30.09f, screenHeight - 60.09f);
        this.calcDirection(downPoint.x, downPoint.y);
        canTurnPage = turnPageListener.canTurn();
        if (canTurnPage) {
            startAutoTurn(200);
        } else {
            turnPageListener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
        }
    }

}
