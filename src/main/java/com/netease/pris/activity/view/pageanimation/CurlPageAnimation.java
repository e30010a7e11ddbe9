/*
 * Draws a page-curl turn in which a touch point pulls the top-right or bottom-right corner of the
 * page across the screen. Each frame shows a front part, the page revealed underneath, a mirrored
 * flap and gradient shadows along the fold. Touch events, or turnToPrevPage and turnToNextPage,
 * pick the corner and direction, ask the listener whether a page exists and set movePoint. On
 * release, startScroll moves movePoint with a Scroller through a self-reposting Handler that calls
 * refreshPage each frame. Each drawPage recomputes the fold with calcBezierPoints and then draws
 * in a fixed order, because later steps reuse curlPath and curlAngle from earlier ones.
 */
package com.netease.pris.activity.view.pageanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import android.view.MotionEvent;
import android.widget.Scroller;

public class CurlPageAnimation extends PageAnimation {

    /**
     * Corner being lifted: once updateCornerState has run, cornerX is viewWidth and cornerY is 0
     * or viewHeight, so the curl always starts from a right-hand corner.
     */
    private int cornerX = 0;
    private int cornerY = 0;

    /**
     * Fold geometry from calcBezierPoints: bezierControl and bezierControlF are where the fold
     * line meets the corner's horizontal and vertical edges, edgeStart and edgeEndE are the outer
     * ends of the two curved edges, edgeIntersectA and edgeIntersectH are where the flap's
     * straight sides meet the edgeStart–edgeEndE line, and shadowControlA and shadowControlG are
     * the midpoints of the two curves.
     */
    PointF edgeStart,bezierControl,shadowControlA,edgeIntersectA,
            edgeEndE,bezierControlF,shadowControlG,edgeIntersectH;

    /**
     * Horizontal drag from downPoint, positive to the right; isTurnable compares its sign with
     * turnDirection.
     */
    float dragDeltaX;
    /**
     * Distance from movePoint to the corner; a quarter of it is the width of the shadow strip in
     * drawBackFold.
     */
    float dragDistance;

    /**
     * Page diagonal, set in setSize, used to size the shadow strips so that after rotation they
     * span the page.
     */
    float diagonal;
    float midX;
    float midY;

    /**
     * Fold angle in degrees, set by drawBackFold and reused by drawBackPage, so drawBackFold must
     * run first in each frame.
     */
    float curlAngle;

    /**
     * True when the lifted corner is top-right; it picks which side of the fold each shadow strip
     * lies on and which gradient orientation is used.
     */
    boolean isDiagonalCorner;

    ColorMatrixColorFilter colorFilter;
    Matrix matrix;
    /**
     * Reflection matrix buffer: drawBackPage writes the 2x2 part into indices 0, 1, 3 and 4, while
     * the translation slots stay 0 and the last entry stays 1.
     */
    float[] matrixValues = { 0, 0, 0, 0, 0, 0, 0, 0, 1.0F };

    Paint paint;
    Scroller scroller;

    int[] shadowColors1;
    int[] shadowColors2;

    GradientDrawable curlShadowRL;
    GradientDrawable curlShadowLR;
    GradientDrawable backShadowRL;
    GradientDrawable backShadowLR;
    GradientDrawable frontShadowRL;
    GradientDrawable frontShadowLR;
    GradientDrawable foldShadowTopDown;
    GradientDrawable foldShadowBottomUp;
    /**
     * Outline of the curled-away region, rebuilt by drawFrontPage and then used as a clip by
     * drawBackFold, drawFoldShadows and drawBackPage in the same frame.
     */
    private Path curlPath;
    /**
     * Scratch path shared by three draw methods; each resets and refills it before clipping with
     * it.
     */
    private Path shadowClipPath;

    /**
     * Animation loop on message 0: while the scroller runs, each message copies its position into
     * movePoint, redraws through refreshPage and posts the next message at once. When the scroller
     * reports finished, the stored direction and result are sent to onTurnResult.
     */
    Handler scrollHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            if (paramMessage.what == 0) {
                if (CurlPageAnimation.this.scroller.computeScrollOffset()) {

                    float f1 = CurlPageAnimation.this.scroller.getCurrX();
                    float f2 = CurlPageAnimation.this.scroller.getCurrY();

                    movePoint.x = f1;
                    // 移动点靠近右侧边缘时不刷新页面，继续滚动。
                    if (movePoint.x > (CurlPageAnimation.this.viewWidth - 0.09F)
                            && movePoint.x < (CurlPageAnimation.this.viewWidth + 0.09F)) {
                        // Within 0.09 of viewWidth, which equals cornerX, midX would almost equal
                        // cornerX and make the cornerX - midX divisor in calcBezierPoints near
                        // zero, so that frame is skipped and movePoint.y is left unchanged.
                        obtainMessage(0).sendToTarget();
                        return;

                    } else {
                        movePoint.y = f2;
                        // Keeping y at least 0.09 away from 0 and viewHeight keeps cornerY - midY
                        // non-zero for either corner.
                        if (movePoint.y < 0.09F) {
                            movePoint.y = 0.09F;
                        }
                        if (movePoint.y > CurlPageAnimation.this.viewHeight - 0.09F) {
                            movePoint.y = CurlPageAnimation.this.viewHeight - 0.09F;
                        }
                    }

                    listener.refreshPage();
                    obtainMessage(0).sendToTarget();
                } else {
                    // 滚动结束，通知翻页结果。
                    listener.onTurnResult(turnDirection, turnResult);
                }
            }
        }
    };

    public CurlPageAnimation(Context context, int width, int height) {
        super(context, width, height);

        initShadowDrawables();

        curlPath = new Path();
        shadowClipPath = new Path();

        edgeStart = new PointF();
        edgeIntersectA = new PointF();
        edgeEndE = new PointF();
        edgeIntersectH = new PointF();
        bezierControl= new PointF();
        shadowControlA= new PointF();
        bezierControlF= new PointF();
        shadowControlG= new PointF();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        ColorMatrix colorMatrix = new ColorMatrix();
        // Scales red, green and blue by 0.55, adds 80 to each and scales alpha to 0.2;
        // drawBackPage uses it to draw the flap faded.
        colorMatrix.set(new float[] { 0.55F, 0, 0, 0, 80, 0, 0.55F, 0, 0, 80,
                0, 0, 0.55F, 0, 80, 0, 0, 0, 0.2F, 0 });
        colorFilter = new ColorMatrixColorFilter(colorMatrix);

        matrix = new Matrix();
        scroller = new Scroller(context);

        // 设置起始移动点
        movePoint.x = 0.01f;
        movePoint.y = 0.01f;
    }

    /**
     * Builds the linear-gradient shadows, each in two mirrored orientations so the draw methods
     * can pick the one matching the corner; the fold pair shares shadowColors2 with the front
     * pair.
     */
    private void initShadowDrawables() {

        int[] color = {0x333333,  0xb0333333};

        // 背面被翻开后的阴影
        backShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, color);
        backShadowRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        backShadowLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 第一页翻开后左右侧边缘的阴影
        shadowColors1 = new int[]{0xff111111, 0x111111};
        curlShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors1);
        curlShadowRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        curlShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors1);
        curlShadowLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 第二页翻开后左右侧边缘的阴影
        shadowColors2 =  new int[]{0x80111111, 0x111111};
        frontShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors2);
        frontShadowLR.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        frontShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, shadowColors2);
        frontShadowRL.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 翻折处阴影
        foldShadowTopDown = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors2);
        foldShadowTopDown.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        foldShadowBottomUp = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors2);
        foldShadowBottomUp.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void setDownPoint(float x, float y) {
        super.setDownPoint(x,y);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w,h);
        // diagonal must follow every size change because the shadow strips are sized by it.
        diagonal = (float) Math.hypot(viewWidth, viewHeight);
    }

    /**
     * Sets turnDirection and the corner from a touch point. Movement right of downPoint means
     * PREV, movement left means NEXT, and no horizontal movement falls back to the half that was
     * pressed: with viewWidth 720, downPoint.x 300 and x 300 give PREV since 300 < 360. The corner
     * is top-right when y is in the upper half, otherwise bottom-right.
     */
    private void updateCornerState(float x, float y) {

        if(x > downPoint.x) {
            turnDirection = DIRECTION_PREV;
        } else if(x < downPoint.x) {
            turnDirection = DIRECTION_NEXT;
        } else {
            if(downPoint.x < viewWidth/2) {
                turnDirection = DIRECTION_PREV;
            } else {
                turnDirection = DIRECTION_NEXT;
            }
        }

        // With isLimitedTurn set, a horizontal offset of at most 1 px always selects NEXT,
        // overriding the half-page rule.
        if(isLimitedTurn) {
            if(Math.abs(x - downPoint.x) <= 1) {
                turnDirection = DIRECTION_NEXT;
            }
        }

        cornerX = viewWidth;
        if (y <= viewHeight / 2) {
            cornerY = 0;
        } else {
            cornerY = viewHeight;
        }
        // cornerX was just set to viewWidth, so this is true exactly when cornerY is 0.
        if (((cornerX == 0) && (cornerY == viewHeight)) || ((cornerX == viewWidth) && (cornerY == 0)))
            this.isDiagonalCorner = true;
        else {
            this.isDiagonalCorner = false;
        }
    }

    /**
     * Intersects the line through s1 and e1 with the line through s2 and e2, writing each as y =
     * slope*x + intercept with intercept = (x1*y2 - x2*y1)/(x1 - x2). Only the first line may be
     * vertical; the second needs distinct x values, and for parallel lines the float divisions
     * give infinity or NaN instead of throwing. Returns a new PointF on each call.
     */
    private PointF computeIntersection(PointF s1, PointF e1, PointF s2,
                                       PointF e2) {
        float f2;
        float y;
        float x;
        if (s1.x == e1.x) {
            // 第一条直线为竖直线
            float f1 = (e2.y - s2.y) / (e2.x - s2.x);
            f2 = (s2.x * e2.y - e2.x * s2.y) / (s2.x - e2.x);
            x = s1.x;
            y = f1 * x + f2;
        } else {
            float f3 = (e1.y - s1.y) / (e1.x - s1.x);
            float f4 = (s1.x * e1.y - e1.x * s1.y) / (s1.x - e1.x);
            float f1 = (e2.y - s2.y) / (e2.x - s2.x);
            f2 = (s2.x * e2.y - e2.x * s2.y) / (s2.x - e2.x);
            // Setting m1*x + b1 = m2*x + b2 gives x = (b2 - b1)/(m1 - m2).
            x = (f2 - f4) / (f3 - f1);
            y = f3 * x + f4;
        }

        PointF intersectPoint = new PointF();
        intersectPoint.x = x;
        intersectPoint.y = y;
        return intersectPoint;
    }

    /**
     * The fold line is the perpendicular bisector of the segment from movePoint to the corner.
     * bezierControl is where it crosses y = cornerY and bezierControlF where it crosses x =
     * cornerX. Example with corner (720,1280) and movePoint (520,1180): mid is (620,1230),
     * bezierControl.x = 620 - 50²/100 = 595, bezierControlF.y = 1230 - 100²/50 = 1030, edgeStart.x
     * = 595 - 125/2 = 532.5 and edgeEndE.y = 1030 - 250/2 = 905. This method may also move
     * movePoint.
     */
    private void calcBezierPoints() {
        midX = (movePoint.x + cornerX) / 2;
        midY = (movePoint.y + cornerY) / 2;

        bezierControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        bezierControl.y = cornerY;
        bezierControlF.x = cornerX;
        bezierControlF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

        edgeStart.x = bezierControl.x - (cornerX - bezierControl.x) / 2;
        edgeStart.y = cornerY;

        // 起点落在页面外时，按比例收回移动点并重新计算
        if((movePoint.x > 0.0F) && (movePoint.x < viewWidth) && ((edgeStart.x < 0.0F) || (edgeStart.x > viewWidth))) {
            // A negative edgeStart.x is mirrored to viewWidth - edgeStart.x so it exceeds
            // viewWidth. The ratio viewWidth / edgeStart.x, below 1, then scales both offsets of
            // movePoint from the corner, pulling it toward the corner along the same line.
            // Example: edgeStart.x -80 with viewWidth 720 becomes 800, a factor of 0.9.
            if (edgeStart.x < 0.0F) {
                edgeStart.x = (viewWidth - edgeStart.x);
            }

            float f1 = Math.abs(cornerX - movePoint.x);
            float f2 = viewWidth * f1 / edgeStart.x;
            movePoint.x = Math.abs(cornerX - f2);
            float f3 = Math.abs(cornerX - movePoint.x) * Math.abs(cornerY - movePoint.y) / f1;
            movePoint.y = Math.abs(cornerY - f3);
            // Geometry is recomputed from the pulled-in movePoint; edgeStart is not checked again.
            midX = (movePoint.x + cornerX) / 2;
            midY = (movePoint.y + cornerY) / 2;

            bezierControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
            bezierControl.y = cornerY;
            bezierControlF.x = cornerX;
            bezierControlF.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

            edgeStart.x = bezierControl.x - ((cornerX - bezierControl.x) / 2);
        }

        // edgeEndE is placed on the vertical edge the same way edgeStart is on the horizontal one:
        // half the control-to-corner distance beyond bezierControlF.
        edgeEndE.x = cornerX;
        edgeEndE.y = bezierControlF.y - ((cornerY - bezierControlF.y) / 2);

        dragDistance = (float) Math.hypot(movePoint.x - cornerX, movePoint.y - cornerY);
        // A and H lie on the lines from movePoint through each control point, so they are where
        // the flap's straight sides reach the edgeStart–edgeEndE line.
        edgeIntersectA = computeIntersection(movePoint, bezierControl, edgeStart, edgeEndE);
        edgeIntersectH = computeIntersection(movePoint, bezierControlF, edgeStart, edgeEndE);

        // (P0 + 2*P1 + P2)/4 is the quadratic Bezier point at t = 0.5, so these are the midpoints
        // of the two curves drawFrontPage draws.
        shadowControlA.x = (edgeStart.x + 2 * bezierControl.x + edgeIntersectA.x) / 4;
        shadowControlA.y = (2 * bezierControl.y + edgeStart.y + edgeIntersectA.y) / 4;
        shadowControlG.x = (edgeEndE.x + 2 * bezierControlF.x + edgeIntersectH.x) / 4;
        shadowControlG.y = (2 * bezierControlF.y + edgeEndE.y + edgeIntersectH.y) / 4;
    }

    /**
     * Rebuilds curlPath as the region bounded by the two curved fold edges, movePoint and the
     * corner, then draws the bitmap everywhere outside it, since XOR against the full-canvas clip
     * removes exactly that region. Callers pass curlPath as path, so the clip uses the outline
     * just built.
     */
    private void drawFrontPage(Canvas canvas,Bitmap bitmap,Path path) {

        curlPath.reset();
        curlPath.moveTo(edgeStart.x, edgeStart.y);
        curlPath.quadTo(bezierControl.x, bezierControl.y, edgeIntersectA.x,
                edgeIntersectA.y);
        curlPath.lineTo(movePoint.x, movePoint.y);
        curlPath.lineTo(edgeIntersectH.x, edgeIntersectH.y);
        curlPath.quadTo(bezierControlF.x, bezierControlF.y, edgeEndE.x, edgeEndE.y);
        curlPath.lineTo(cornerX, cornerY);
        curlPath.close();

        canvas.save();
        canvas.clipPath(path, Region.Op.XOR);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * Draws the bitmap where curlPath overlaps the polygon edgeStart, shadowControlA,
     * shadowControlG, edgeEndE and corner, the lifted area the flap does not cover, and lays a
     * shadow strip along the fold. Also sets curlAngle for drawBackPage.
     */
    private void drawBackFold(Canvas canvas,Bitmap bitmap) {

        // 绘制翻页后面阴影区域
        shadowClipPath.reset();
        shadowClipPath.moveTo(edgeStart.x, edgeStart.y);
        shadowClipPath.lineTo(shadowControlA.x, shadowControlA.y);
        shadowClipPath.lineTo(shadowControlG.x, shadowControlG.y);
        shadowClipPath.lineTo(edgeEndE.x, edgeEndE.y);
        shadowClipPath.lineTo(cornerX, cornerY);
        shadowClipPath.close();

        // Rotating about edgeStart by this angle turns a strip that runs downward from edgeStart
        // parallel to the fold line from bezierControl to bezierControlF.
        curlAngle=(float) Math.toDegrees(Math.atan2(bezierControl.x - cornerX,
                bezierControlF.y - cornerY));

        int left;
        int right;
        GradientDrawable mCurrentPageShadow;

        if (this.isDiagonalCorner) {
            left = (int) (edgeStart.x);
            // The strip is dragDistance/4 wide, for example 56 px for a dragDistance of 224.
            // Before rotation it lies right of edgeStart for the top corner and left of it for the
            // bottom corner.
            right = (int) (edgeStart.x + (dragDistance / 4.0F));
            mCurrentPageShadow = curlShadowLR;

        } else {
            left = (int) (edgeStart.x - (dragDistance / 4.0F));
            right = (int) (edgeStart.x);
            mCurrentPageShadow = curlShadowRL;
        }

        canvas.save();
        canvas.clipPath(curlPath);
        canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);

        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.rotate(curlAngle, edgeStart.x, edgeStart.y);
        // diagonal pixels long, so after rotation the strip covers the whole fold.
        mCurrentPageShadow.setBounds(left, (int) (edgeStart.y), right, (int) (edgeStart.y + diagonal));
        mCurrentPageShadow.draw(canvas);

        canvas.restore();
    }

    /**
     * Casts two 25 px gradient strips onto the front page, outside curlPath, along the flap's
     * straight sides from movePoint toward bezierControl and toward bezierControlF. Each strip is
     * clipped to a quadrilateral built from that side and the point (f1, f2), which lies 35.35 px
     * from movePoint at angle1.
     */
    private void drawFoldShadows(Canvas canvas) {
        // 绘制翻页正面阴影边缘

        double angle1;
        if(this.isDiagonalCorner) {
            // angle1 is π/4 minus the direction from bezierControl to movePoint. The y operands
            // are swapped between the two branches, and f2 adds or subtracts ty1 to match.
            angle1 = 0.7853981633974483 - Math.atan2(this.bezierControl.y - movePoint.y, movePoint.x - this.bezierControl.x);
        } else {
            angle1 = 0.7853981633974483 - Math.atan2(movePoint.y - this.bezierControl.y, movePoint.x - this.bezierControl.x);
        }

        double r = 35.35D;
        double tx1 = r * Math.cos(angle1);
        double ty1 = r * Math.sin(angle1);
        float f1 = (float)(tx1 + movePoint.x);

        float f2;
        if (this.isDiagonalCorner) {
            f2 = (float) (ty1 + movePoint.y);
        } else {
            f2 = (float) (movePoint.y - ty1);
        }

        shadowClipPath.reset();
        shadowClipPath.moveTo(f1, f2);
        shadowClipPath.lineTo(movePoint.x, movePoint.y);
        shadowClipPath.lineTo(this.bezierControl.x, this.bezierControl.y);
        shadowClipPath.lineTo(this.edgeStart.x, this.edgeStart.y);
        shadowClipPath.close();

        canvas.save();
        // XOR leaves only the area outside curlPath, so this shadow falls on the front page and
        // not on the lifted region.
        canvas.clipPath(this.curlPath, Region.Op.XOR);
        canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);

        GradientDrawable currentPageShadow;
        int left;
        int right;

        if(this.isDiagonalCorner) {
            left = (int) this.bezierControl.x;
            right = (int) this.bezierControl.x + 25;
            currentPageShadow = frontShadowLR;
        } else {
            left = (int)(this.bezierControl.x - 25.0F);
            right = (int) this.bezierControl.x + 1;
            currentPageShadow = frontShadowRL;
        }

        // Rotating about bezierControl by this angle turns the strip, which runs upward from
        // bezierControl.y, to point toward movePoint.
        float degrees = (float) Math.toDegrees(Math.atan2(movePoint.x - bezierControl.x, bezierControl.y - movePoint.y));
        canvas.rotate(degrees, this.bezierControl.x, this.bezierControl.y);

        currentPageShadow.setBounds(left, (int)(bezierControl.y - diagonal), right, (int)bezierControl.y);
        currentPageShadow.draw(canvas);
        canvas.restore();

        // 绘制关联边横向阴影

        shadowClipPath.reset();
        shadowClipPath.moveTo(f1, f2);
        shadowClipPath.lineTo(movePoint.x, movePoint.y);
        shadowClipPath.lineTo(this.bezierControlF.x, this.bezierControlF.y);
        shadowClipPath.lineTo(this.edgeEndE.x, this.edgeEndE.y);
        shadowClipPath.close();

        canvas.save();
        canvas.clipPath(this.curlPath, Region.Op.XOR);
        canvas.clipPath(shadowClipPath, Region.Op.INTERSECT);

        int top;
        int bottom;
        GradientDrawable mFgHShadow;
        if (this.isDiagonalCorner) {

            top = (int)this.bezierControlF.y;
            bottom = (int)(this.bezierControlF.y + 25.0F);
            mFgHShadow = this.foldShadowTopDown;

        } else {

            top = (int)(this.bezierControlF.y - 25.0F);
            bottom = (int)(this.bezierControlF.y + 1.0F);
            mFgHShadow = this.foldShadowBottomUp;
        }

        // The angle of the vector from movePoint to bezierControlF; rotating the horizontal strip
        // about bezierControlF lays it along that side.
        degrees = (float) Math.toDegrees(Math.atan2(this.bezierControlF.y - movePoint.y, this.bezierControlF.x - movePoint.x));
        canvas.rotate(degrees, this.bezierControlF.x, this.bezierControlF.y);

        float temp;
        if(this.bezierControlF.y < 0) {
            temp = this.bezierControlF.y - viewHeight;
        } else {
            temp = this.bezierControlF.y;
        }

        // hmg is the distance from the origin to bezierControlF, with viewHeight subtracted first
        // when bezierControlF.y is above the page. Above diagonal the strip is shifted left by
        // hmg; otherwise it spans diagonal pixels ending at bezierControlF.
        int hmg = (int) Math.hypot(this.bezierControlF.x, temp);
        if(hmg > diagonal) {
            mFgHShadow.setBounds((int)(this.bezierControlF.x - 25F) - hmg, top,
                    (int)(this.bezierControlF.x + diagonal) - hmg, bottom);
        } else {
            mFgHShadow.setBounds(
                    (int)(this.bezierControlF.x - diagonal),
                    top,
                    (int)(this.bezierControlF.x),
                    bottom);
        }

        mFgHShadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the flap, the back of the lifted page, by mirroring the bitmap across the fold with
     * colorFilter. It is clipped to curlPath and the polygon shadowControlG, shadowControlA,
     * edgeIntersectA, movePoint, edgeIntersectH, then a shadow strip is rotated by curlAngle along
     * the fold. It depends on curlPath and curlAngle from earlier calls in the same frame.
     */
    private void drawBackPage(Canvas canvas,Bitmap bitmap) {

        // The int cast applies to the sum before integer division by 2. Example: edgeStart.x 532.5
        // and bezierControl.x 595 give (int)1127.5 / 2 = 563 and 32; edgeEndE.y 905 and
        // bezierControlF.y 1030 give 63, so dis is 32.
        float dis = Math.min(Math.abs((int)(edgeStart.x + bezierControl.x)/2 - bezierControl.x),
                Math.abs((int)(edgeEndE.y + bezierControlF.y)/2 - bezierControlF.y));

        shadowClipPath.reset();

        shadowClipPath.moveTo(shadowControlG.x, shadowControlG.y);
        shadowClipPath.lineTo(shadowControlA.x, shadowControlA.y);
        shadowClipPath.lineTo(edgeIntersectA.x, edgeIntersectA.y);
        shadowClipPath.lineTo(movePoint.x, movePoint.y);
        shadowClipPath.lineTo(edgeIntersectH.x, edgeIntersectH.y);
        shadowClipPath.close();

        int left;
        int right;
        GradientDrawable backShadowDrawable;

        if(isDiagonalCorner) {
            left = (int) (edgeStart.x - 1);
            right = (int)(edgeStart.x + dis + 1);
            backShadowDrawable = this.backShadowLR;
        } else {
            left = (int)(edgeStart.x - dis - 1);
            right = (int)(edgeStart.x + 1);
            backShadowDrawable = backShadowRL;
        }

        canvas.save();
        canvas.clipPath(this.curlPath);
        canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);

        // 以翻折线为轴镜像绘制页面背面
        paint.setColorFilter(colorFilter);

        float foldLength = (float) Math.hypot(cornerX - bezierControl.x,
                bezierControlF.y - cornerY);
        // (dirX, dirY) is the unit vector along the fold from bezierControl toward bezierControlF.
        // The entries below form the reflection [[1-2dirY², 2dirX·dirY], [2dirX·dirY, 1-2dirX²]]
        // across a line through the origin with that direction.
        float dirX = (cornerX - bezierControl.x) / foldLength;
        float dirY = (bezierControlF.y - cornerY) / foldLength;
        matrixValues[0] = 1 - 2 * dirY * dirY;
        matrixValues[1] = dirY * (2 * dirX);
        matrixValues[3] = matrixValues[1];
        matrixValues[4] = 1 - dirX * (2 * dirX);
        matrix.reset();
        matrix.setValues(matrixValues);
        // The pre- and post-translations move the mirror line so it passes through bezierControl,
        // which lies on the fold.
        matrix.preTranslate(-bezierControl.x, -bezierControl.y);
        matrix.postTranslate(bezierControl.x, bezierControl.y);

        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColorFilter(null);
        
        // Uses the curlAngle stored by drawBackFold; the strip spans dis plus 1 px on each side of
        // edgeStart.
        canvas.rotate(this.curlAngle, this.edgeStart.x, this.edgeStart.y);
        backShadowDrawable.setBounds(left, (int) (edgeStart.y), right, (int) (edgeStart.y + this.diagonal));
        backShadowDrawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Animates movePoint to an end point chosen by direction and isTurnable, stores the outcome in
     * turnResult and starts the Handler loop, which reports that outcome when the scroll ends.
     * Without the bitmap for the chosen direction it reports TURNFAIL at once and does not
     * animate.
     */
    public void startScroll(int duration) {

        if(turnDirection == DIRECTION_PREV) {
            if (prevBitmap == null) {
                listener.onTurnResult(turnDirection, TURNRESULT.TURNFAIL);
                return;
            }
        } else {
            if (nextBitmap == null) {
                listener.onTurnResult(turnDirection, TURNRESULT.TURNFAIL);
                return;
            }
        }

        int dx,dy;
        if(isTurnable()) {
            turnResult = TURNRESULT.TURNSUCCESS;
            // Successful PREV ends at x = viewWidth + 100, past the right edge, and successful
            // NEXT ends at x = -viewWidth: with viewWidth 720 and movePoint.x 400, NEXT gets dx
            // -1120. y ends at viewHeight for a bottom corner or at 1 for a top corner.
            if(turnDirection == DIRECTION_PREV) {
                dx = (int)(viewWidth + 100 - movePoint.x);
            } else {
                dx = -(int)(viewWidth + movePoint.x);
            }

            if(cornerY > 0) {
                dy = (int)(viewHeight - movePoint.y);
            } else {
                dy = (int)(1 - movePoint.y);
            }

        } else {
            // A failed turn sends the point the other way, PREV to -viewWidth and NEXT to
            // viewWidth + 100, so the page settles back.
            turnResult = TURNRESULT.TURNFAIL;
            if(turnDirection == DIRECTION_PREV) {
                dx = - (int)(viewWidth + movePoint.x);
            } else {
                dx = (int)(viewWidth + 100 - movePoint.x);
            }

            if(cornerY > 0) {
                dy = (int)(viewHeight - movePoint.y);
            } else {
                dy = (int)(1 - movePoint.y);
            }
        }

        // Scroller works in int pixels, so the start coordinates are truncated.
        scroller.startScroll((int)movePoint.x, (int)movePoint.y, dx, dy, duration);
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    /**
     * Does something only while a scroll runs: it aborts the scroll, removes queued frame messages
     * so the loop ends, and reports the stored result at once because the Handler will not reach
     * its finished branch.
     */
    public void stopAnimation() {

        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
            this.scrollHandler.removeMessages(0);
            listener.onTurnResult(turnDirection, turnResult);
        }
    }

    /**
     * A click turn always succeeds. A drag succeeds only when its horizontal direction matches
     * turnDirection, right for PREV and left for NEXT, so a zero dragDeltaX never succeeds for a
     * drag.
     */
    public boolean isTurnable() {

        if(isClickTurn) {
            return true;
        }

        if((dragDeltaX > 0) && (turnDirection == DIRECTION_PREV))
            return true;

        if((dragDeltaX < 0) && (turnDirection == DIRECTION_NEXT))
            return true;

        return false;
    }

    @Override
    public void drawPage(Canvas canvas) {

        // Without a bitmap for the turn's target page, the current page is drawn flat.
        if(turnDirection == DIRECTION_PREV) {
            if (prevBitmap == null) {
                canvas.drawBitmap(curBitmap, 0, 0, null);
            } else {

                if(bgDrawable != null) {
                    // bgDrawable must be a BitmapDrawable, or this cast throws ClassCastException;
                    // it is tiled to fill the view.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) bgDrawable;
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgDrawable.setBounds(0, 0, viewWidth, viewHeight);
                    bgDrawable.draw(canvas);
                } else {
                    canvas.drawColor(bgColor);
                }

                // Order matters: calcBezierPoints sets the geometry, drawFrontPage builds curlPath
                // for the next three calls, and drawBackFold sets curlAngle for drawBackPage. For
                // PREV the previous page fills the area outside the curl and the current page
                // shows under it.
                calcBezierPoints();
                drawFrontPage(canvas, prevBitmap, curlPath);
                drawBackFold(canvas, curBitmap);
                drawFoldShadows(canvas);
                drawBackPage(canvas, prevBitmap);
            }

        } else {
            if (nextBitmap == null) {
                canvas.drawBitmap(curBitmap, 0, 0, null);
            } else {
                if(bgDrawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) bgDrawable;
                    bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    bgDrawable.setBounds(0, 0, viewWidth, viewHeight);
                    bgDrawable.draw(canvas);
                } else {
                    canvas.drawColor(bgColor);
                }

                calcBezierPoints();
                // For NEXT the current page fills the area outside the curl and the next page
                // shows under it.
                drawFrontPage(canvas, curBitmap, curlPath);
                drawBackFold(canvas, nextBitmap);
                drawFoldShadows(canvas);
                drawBackPage(canvas, curBitmap);
            }

        }
    }

    /**
     * Drives the turn from touch input and always consumes the event. The first MOVE fixes
     * direction and corner and asks the listener once whether a page exists; later MOVEs map the
     * finger to movePoint. UP or CANCEL hands off to startScroll or reports TURNOVER, then reset
     * clears the gesture flags.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            reset();
            // A turn still animating is stopped and its result reported before this gesture
            // replaces it.
            stopAnimation();

            setDownPoint(event.getX(), event.getY());
            setMovePoint(event.getX(), event.getY());

            dragDeltaX = 0F;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (!isLocked) {

                isClickTurn = false;

                // hasTurnTarget stays true until reset, so corner and direction are decided only
                // on the first move of a gesture.
                if (!hasTurnTarget) {

                    updateCornerState(event.getX(), event.getY());
                    hasTurnTarget = listener.hasPageToTurn();
                }

                if (hasTurnTarget) {
                    dragDeltaX = (event.getX() - downPoint.x);
                    movePoint.x = event.getX();

                    if (turnDirection == DIRECTION_PREV) {
                        // For PREV the point trails the finger by 50 px and y is pinned 0.09 from
                        // the corner's edge, which makes the fold nearly vertical.
                        movePoint.x -= 50.0F;

                        if (cornerY == 0) {
                            movePoint.y = 0.09F;
                        } else {
                            movePoint.y = viewHeight - 0.09F;
                        }

                    } else {
                        movePoint.y = event.getY();
                        // A press in the middle half of the height, strictly between 320 and 960
                        // with viewHeight 1280, pins y as for PREV; elsewhere y follows the
                        // finger, clamped 0.09 inside the page.
                        if ((downPoint.y > viewHeight / 4) && (downPoint.y < viewHeight * 3 / 4)) {

                            if (cornerY == 0) {
                                movePoint.y = 0.09F;
                            } else {
                                movePoint.y = viewHeight - 0.09F;
                            }

                        } else {
                            if (movePoint.y < 0.09F) {
                                movePoint.y = 0.09F;
                            }
                            if (movePoint.y > viewHeight - 0.09F) {
                                movePoint.y = viewHeight - 0.09F;
                            }
                        }
                    }

                    listener.refreshPage();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

            if (!isLocked) {

                // A cancelled drag settles back to the current page.
                if (hasTurnTarget) {
                    dragDeltaX = 0F;
                    startScroll(800);
                } else {
                    listener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
                }
            }

            reset();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (!isLocked) {

                // With no move since DOWN this is a click, so direction and corner come from the
                // press point alone.
                if (!hasTurnTarget && isClickTurn) {

                    updateCornerState(downPoint.x, downPoint.y);
                    hasTurnTarget = listener.hasPageToTurn();
                }

                if (hasTurnTarget) {

                    // The release point is mapped the same way as in ACTION_MOVE before the
                    // closing animation starts.
                    dragDeltaX = (event.getX() - downPoint.x);
                    movePoint.x = event.getX();

                    if (turnDirection == DIRECTION_PREV) {

                        movePoint.x -= 50.0F;

                        if (cornerY == 0.0F)
                            movePoint.y = 0.09F;
                        else {
                            movePoint.y = (this.viewHeight - 0.09F);
                        }

                    } else {
                        movePoint.y = event.getY();

                        if ((downPoint.y > viewHeight / 4) && (downPoint.y < viewHeight * 3 / 4)) {

                            if (cornerY == 0) {
                                movePoint.y = 0.09F;
                            } else {
                                movePoint.y = viewHeight - 0.09F;
                            }
                        } else {
                            if (movePoint.y < 0.09F) {
                                movePoint.y = 0.09F;
                            }
                            if (movePoint.y > viewHeight - 0.09F) {
                                movePoint.y = viewHeight - 0.09F;
                            }
                        }
                    }

                    startScroll(800);

                } else {
                    // 翻页事件还没有处理，直接复原动画
                    listener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
                }
            }

            reset();
        }

        return true;
    }

    @Override
    public int getTurnDirection() {
        return turnDirection;
    }

    /**
     * Simulates a click at the bottom-left. Equal down and move x in the left half give PREV and
     * the bottom-right corner unless isLimitedTurn is set, and because reset leaves isClickTurn
     * true, isTurnable succeeds and the turn animates over 1000 ms.
     */
    @Override
    public void turnToPrevPage() {

        reset();
        stopAnimation();

        setDownPoint(0.09f, viewHeight - 0.09f);
        setMovePoint(0.09f, viewHeight - 0.09f);

        updateCornerState(downPoint.x, downPoint.y);
        hasTurnTarget = listener.hasPageToTurn();

        if (hasTurnTarget) {
            startScroll(1000);
        } else {
            listener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
        }
    }

    /**
     * Simulates a click near the bottom-right, giving NEXT with the bottom-right corner; with no
     * page to turn the listener gets TURNOVER and nothing animates.
     */
    @Override
    public void turnToNextPage() {

        reset();
        stopAnimation();

        setDownPoint(viewWidth - 30.09f, viewHeight - 60.09F);
        setMovePoint(viewWidth - 30.09f, viewHeight - 60.09F);

        updateCornerState(downPoint.x, downPoint.y);
        hasTurnTarget = listener.hasPageToTurn();

        if (hasTurnTarget) {
            startScroll(1000);
        } else {
            listener.onTurnResult(turnDirection, TURNRESULT.TURNOVER);
        }
    }
}
