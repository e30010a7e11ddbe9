/*
 * Pull-down layer for a reading page. Once a downward, mostly vertical drag passes the touch slop,
 * the layout takes the gesture and moves a page snapshot down by about one third of the finger
 * travel. It paints bookmark hints, an arrow and an icon in the gap above the snapshot.
 * onInterceptTouchEvent decides when to take the gesture, onTouchEvent updates pullOffset and the
 * thresholds crossed, and dispatchDraw paints from that shared state before the children.
 * animHandler drives the roll-back after release and the 180-degree arrow flip at switchDistance.
 * Callers supply the bitmaps, colors and width and call computeSizes before the first drag.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.core.view.MotionEventCompat;

import com.netease.pris.R;
import com.netease.pris.util.AndroidUtil;
import com.cydanex.commonreader.view.ReadBookView;

public class ReadRelativeLayoutNew extends RelativeLayout {
    // Width of cur page
    private float width;

    // Paddings
    private float wordLeftMargin;
    private float iconTopMargin;
    private float arrowGap;
    /**
     * Loaded from the same dimension as arrowGap in initView, so both layouts put the same gap
     * between the arrow and the bookmark bitmap.
     */
    private float flippedArrowGap;
    private float adRightPadding;
    private float adLargeWidth;
    private float adLittleRightPadding;
    private float tipsSecondRowTopMargin;

    // Pull distances and vertical offsets
    private float switchDistance;
    /**
     * Set to minus the bookmark bitmap height, so hiddenOffset + pullOffset is the bookmark's top
     * edge: fully above the view at zero pull and fully shown once pullOffset reaches that height.
     */
    private float hiddenOffset;
    private float textBaseOffset;
    private float iconCenterOffset;
    /**
     * releaseDistance minus the bookmark height; past this pull the alpha computed in onTouchEvent
     * fades toward zero as the pull nears releaseDistance.
     */
    private float pullStartOffset;
    /**
     * One sixth of the screen height, set in initView; a release beyond it confirms through
     * onReleaseConfirmed instead of rolling back, and beyond it drawPullDown shows only the finish
     * text.
     */
    private float releaseDistance;

    // Text related variables
    private String pullDownAddText;
    private String releaseAddText;
    private String pullDownDeleteText;
    private String releaseDeleteText;
    private String pullDownFinishText;
    private String continuePullDownFinishText;


    private float pullDownWordSize;
    private float pullDownCloseWordSize;
    /**
     * Width of the pull-down add text at pullDownWordSize; every first-row text is placed with
     * this one width, whichever text is drawn.
     */
    private float addMarkTextWidth;
    /**
     * Offset from the first text row down to the second (continue) row, from the metrics at
     * pullDownWordSize.
     */
    private float textLineHeight;
    private float continueTextWidth;
    /**
     * Measured at pullDownCloseWordSize and used to centre the finish text horizontally.
     */
    private float finishTextWidth;

    // Colors
    private int textColor;
    private int backgroundColor;
    private int pullDownTextColor;
    private int pullDownBackgroundColor;

    // Params of arrow, book mark/delete icon, finish mark icon
    private Bitmap arrowBitmap;
    private Bitmap addBitmap;
    private Bitmap deleteBitmap;
    private Bitmap icon;
    /**
     * Zero until computeSizes runs; computeSizes uses that zero as its test for whether it has
     * already run.
     */
    private int arrowWidth;
    private int arrowHeight;
    private int addBitmapWidth;
    private int addBitmapHeight;
    private int iconWidth;

    // Book Mark Related
    private boolean isBookMarked = false;
    /**
     * Second flag of getBookMarkState, read on the first move of a drag; the bookmark bitmap is
     * drawn only when it is true, flush right with the small padding, otherwise the arrow is
     * placed against the adLargeWidth slot.
     */
    private boolean isReverse = false;

    // State
    private final int STATE_RELEASE_ADD = 0;
    private final int STATE_RELEASE_DELETE = 1;
    private final int STATE_NORMAL = 0;
    private final int STATE_USER_DRAG = 1;
    private final int STATE_USER_MOVE = 2;

    /**
     * Only STATE_USER_DRAG makes dispatchDraw paint the pull-down layer and makes
     * onInterceptTouchEvent take the gesture.
     */
    private int dragState = STATE_NORMAL;
    /**
     * Chosen on release in onTouchEvent, read by drawPullDown and the roll-back frames, passed to
     * onStateChanged when the roll-back ends, and reset to STATE_RELEASE_ADD by reset().
     */
    private int releaseState = STATE_RELEASE_ADD;

    // Scroller needed when release
    private Scroller pullDownScroller;
    private Scroller flipScroller;
    /**
     * Downward shift of the page snapshot in pixels, never below 0; animated back to 0 after any
     * release that is not confirmed.
     */
    private float pullOffset = 0;
    /**
     * pullOffset at the moment of release, the start value of the roll-back curve.
     */
    private float savedPullOffset = 0;
    /**
     * True until the first ACTION_MOVE handled in onTouchEvent; that move fetches the bookmark
     * flags from the listener.
     */
    private boolean firstMove = true;
    private boolean isFlipUp = false;
    private boolean isArrowRotating = false;
    /**
     * Latch that stays true while the pull is beyond switchDistance, so the arrow flip starts once
     * per crossing rather than on every move.
     */
    private boolean isOverThreshold = false;
    /**
     * Arrow rotation in degrees during a flip, 0 to 180 for a flip up and 180 to 0 for a flip
     * down; drawPullDown uses it only while isArrowRotating.
     */
    private int flipAngle;

    // Other variable
    private Context context;
    /**
     * Last alpha computed in onTouchEvent; the flip animation reports it again on each frame so
     * the listener's value does not jump while the arrow turns.
     */
    private float pullAlpha;

    // For drawing text
    private Paint paint;
    private Paint.FontMetrics fontMetrics;

    // For matrix transform
    private Matrix matrix;

    // For multi-touch judge
    private boolean isMultiTouch = false;
    /**
     * Vertical travel in pixels that a downward move must exceed before it counts as a pull.
     */
    private int touchSlop;

    // Cur page bitmap
    private Bitmap curPageBitmap;

    // Book Mark Scrolling related
    private float touchDownX;
    private float touchDownY;

    /**
     * Optional; when set, its note, speaking and image states, and isFlipVertical, stop the layout
     * from intercepting touches.
     */
    private ReadBookView readBookView;

    // Roll back and arrow animation
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The roll-back Scroller moves x from 0 to 100 over 150 ms, so progress runs
                // linearly from 0 to 1.
                if (pullDownScroller.computeScrollOffset()) {
                    float progress = pullDownScroller.getCurrX() / 100.0f;
                    // Quadratic ease-out of the release offset: with savedPullOffset 200, progress
                    // 0.5 gives 200 × 0.25 = 50, and progress 1 gives 0.
                    pullOffset = savedPullOffset * (1 - progress) * (1 - progress);
                    float alpha;
                    // Alpha follows the release state: 1 after an unbookmarked page was released
                    // past switchDistance, 0.2 after a bookmarked one, otherwise the
                    // fraction-of-switchDistance curve onTouchEvent uses below pullStartOffset.
                    if (releaseState == STATE_RELEASE_DELETE) {
                        alpha = 1f;
                    } else if (releaseState == 2) {
                        alpha = 0.2f;
                    } else if (releaseState == STATE_RELEASE_ADD) {
                        alpha = pullOffset / switchDistance;
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        if (isBookMarked) {
                            alpha = 1 - 0.8f * alpha;
                        } else {
                            alpha = 0.2f + 0.8f * alpha;
                        }
                    } else {
                        alpha = 0;
                    }
                    pullDownListener.onPullProgress(alpha);
                    postInvalidate();
                    obtainMessage(0).sendToTarget();
                } else {
                    // Roll-back done: the snapshot returns to the top and the listener receives
                    // the final release state.
                    pullOffset = 0;
                    pullDownListener.onStateChanged(releaseState);
                    postInvalidate();
                }
            } else if (msg.what == 2) {
                if (flipScroller.computeScrollOffset()) {
                    // The flip lasts 100 ms; isFlipUp picks the direction, so a flip up ends at
                    // 180 degrees and a flip down at 0.
                    float progress = flipScroller.getCurrX() / 100.0f;
                    if (isFlipUp) {
                        flipAngle = (int) (180 * progress);
                    } else {
                        flipAngle = (int) (180 * (1 - progress));
                    }
                    pullDownListener.onPullProgress(pullAlpha);
                    postInvalidate();
                    obtainMessage(2).sendToTarget();
                } else {
                    // After the flip, drawPullDown falls back to the fixed 0 or 180 degree
                    // rotation chosen by pullOffset.
                    isArrowRotating = false;
                    pullDownListener.onPullProgress(pullAlpha);
                    postInvalidate();
                }
            }
        }
    };

    /**
     * Called without null checks from onTouchEvent and animHandler, so it must be set before any
     * drag reaches this view.
     */
    private OnPullDownListener pullDownListener;
    private boolean isFlipVertical = false;

    public ReadRelativeLayoutNew(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public ReadRelativeLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ReadRelativeLayoutNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Loads what needs only the Context; sizes that depend on the bitmaps wait for computeSizes.
     * The paint is left at pullDownCloseWordSize, but every drawing path sets its own text size
     * first.
     */
    private void initView() {
        pullDownScroller = new Scroller(this.context, new LinearInterpolator());
        flipScroller = new Scroller(this.context, new LinearInterpolator());
        pullDownWordSize = context.getResources().getDimension(R.dimen.book_pull_down_word_size);
        pullDownCloseWordSize = context.getResources().getDimension(
                R.dimen.book_pull_down_close_word_size);
        paint = new Paint();

        // Metrics and first-row widths are taken at pullDownWordSize, the finish width afterwards
        // at the close size.
        paint.setTextSize(pullDownWordSize);
        fontMetrics = paint.getFontMetrics();
        pullDownAddText = context.getString(R.string.pull_down_add_book_mark);
        releaseAddText = context.getString(R.string.release_add_book_mark);
        pullDownDeleteText = context.getString(R.string.pull_down_delete_book_mark);
        releaseDeleteText = context.getString(R.string.release_delete_book_mark);
        pullDownFinishText = context.getString(R.string.pull_down_finish_book_mark);
        continuePullDownFinishText = context
                .getString(R.string.continue_pull_down_finish_book_mark);
        addMarkTextWidth = paint.measureText(pullDownAddText);
        // ascent is negative, so descent - ascent is the full text height, and adding bottom
        // leaves a gap before the second row.
        textLineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.bottom;
        continueTextWidth = paint.measureText(continuePullDownFinishText);
        paint.setTextSize(pullDownCloseWordSize);
        finishTextWidth = paint.measureText(pullDownFinishText);

        flippedArrowGap = context.getResources().getDimension(
                R.dimen.book_pull_down_arrow_and_ad_mark_gap);
        arrowGap = context.getResources().getDimension(R.dimen.book_pull_down_arrow_and_ad_mark_gap);
        wordLeftMargin = context.getResources().getDimension(R.dimen.book_pull_down_word_left_margin);
        iconTopMargin = context.getResources().getDimension(R.dimen.book_pull_down_icon_top_margin);

        adLittleRightPadding = (int) context.getResources().getDimension(R.dimen.book_mark_ad_little_draw_right_padding);
        adRightPadding = context.getResources().getDimension(R.dimen.book_mark_ad_right_padding);
        adLargeWidth = context.getResources().getDimension(R.dimen.book_mark_ad_large_width);
        tipsSecondRowTopMargin = context.getResources().getDimension(R.dimen.book_pull_down_tips_text_second_row_top_margin);
        matrix = new Matrix();
        releaseDistance = AndroidUtil.getScreenHeight(context) / 6;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Derives the bitmap-dependent sizes; call it after setPullDownArrow, setBookMarkBitmaps and
     * setIcon, since it reads all three bitmaps, and before the first drag, since switchDistance,
     * hiddenOffset and pullStartOffset stay 0 until then. The arrowWidth == 0 test makes later
     * calls do nothing, so bitmaps replaced afterwards do not update these sizes.
     */
    public void computeSizes() {
        if (arrowWidth == 0) {
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight = arrowBitmap.getHeight();
            addBitmapWidth = addBitmap.getWidth();
            addBitmapHeight = addBitmap.getHeight();
            iconWidth = icon.getWidth();
            switchDistance = addBitmapHeight;
            hiddenOffset = -addBitmapHeight;
            // Baseline offset that centres the text on the bookmark's middle: half the bitmap
            // height less the distance from the text top to its centre; addBitmapHeight / 2 is
            // integer division, so an odd height loses half a pixel.
            textBaseOffset = -(addBitmapHeight / 2 - (-fontMetrics.top - (fontMetrics.bottom - fontMetrics.top) / 2f));
            // Lines the arrow's centre up with the bookmark's centre; the sum is halved in integer
            // arithmetic, so heights 60 and 20 give -40.
            iconCenterOffset = -(addBitmapHeight + arrowHeight) / 2;
            // With releaseDistance 320 and a bookmark 60 high, the fade starts at a 260 px pull.
            pullStartOffset = releaseDistance - addBitmapHeight;
        }
    }

    public void setReadBookView(final ReadBookView view) {
        readBookView = view;
    }

    /**
     * The pull-down layer is painted first, so the children draw over it; exceptions from either
     * step are printed and swallowed, so a failure in one does not stop the other.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (dragState == STATE_USER_DRAG) {
            try {
                drawPullDown(canvas);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        try {
            super.dispatchDraw(canvas);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Paints from pullOffset, releaseState and isBookMarked: within releaseDistance it fills
     * backgroundColor and draws the hint text, the rotated arrow, the icon and, if isReverse, the
     * bookmark bitmap; beyond it only the finish text on pullDownBackgroundColor. Where the
     * snapshot falls in the draw order decides whether it covers the bookmark. onTouchEvent sets 2
     * only for bookmarked pages and STATE_RELEASE_DELETE only for others, so each outer branch
     * tests just the states it can meet.
     */
    private void drawPullDown(Canvas canvas) {
        float bookMarkBitmapLeft;
        float arrowBitmapLeft;
        float bookMarkBitmapTop = 0;
        float curPageTop = pullOffset;

        // Compute left
        if (isReverse) {
            // Reverse layout keeps the bookmark flush right with the small padding; the other
            // reserves an adLargeWidth slot, and the arrow sits its gap to the left of either.
            bookMarkBitmapLeft = (int) (width - addBitmapWidth - adLittleRightPadding);
            arrowBitmapLeft = bookMarkBitmapLeft - flippedArrowGap - arrowWidth;
        } else {
            bookMarkBitmapLeft = width - adRightPadding - adLargeWidth;
            arrowBitmapLeft = bookMarkBitmapLeft - arrowGap - arrowWidth;
        }
        // First-row text ends wordLeftMargin before the arrow, the second-row text wordLeftMargin
        // before the bookmark.
        float wordLeft = arrowBitmapLeft - wordLeftMargin - addMarkTextWidth;
        float continueTextLeft = bookMarkBitmapLeft - wordLeftMargin - continueTextWidth;
        float finishTextLeft = (width - finishTextWidth) / 2f;

        float iconLeft = (width - iconWidth) / 2f;

        // Clamps the bookmark's top to at most 0: it slides down with the pull and stops once
        // fully shown.
        if (hiddenOffset + pullOffset > 0) {
            bookMarkBitmapTop = 0;
        } else {
            bookMarkBitmapTop = hiddenOffset + pullOffset;
        }

        // Compute top
        float wordTop;
        // Both branches reduce to one rule: the first-row baseline rides at pullOffset +
        // textBaseOffset until the pull exceeds the bookmark height plus tipsSecondRowTopMargin,
        // then stays fixed; with height 60 and margin 10 it follows the page edge up to a 70 px
        // pull.
        if (hiddenOffset + pullOffset - tipsSecondRowTopMargin > 0) {
            wordTop = (0 - hiddenOffset) + textBaseOffset + tipsSecondRowTopMargin;
        } else {
            wordTop = (hiddenOffset + pullOffset - tipsSecondRowTopMargin - hiddenOffset) + textBaseOffset + tipsSecondRowTopMargin;
        }
        float arrowBitmapTop;
        // Same clamp as wordTop, using iconCenterOffset in place of the text baseline offset.
        if (hiddenOffset + pullOffset - tipsSecondRowTopMargin > 0) {
            arrowBitmapTop = (0 - hiddenOffset) + iconCenterOffset + tipsSecondRowTopMargin;
        } else {
            arrowBitmapTop = (hiddenOffset + pullOffset - tipsSecondRowTopMargin - hiddenOffset)
                    + iconCenterOffset + tipsSecondRowTopMargin;
        }
        // Finish text baseline halfway down the revealed gap.
        float closeWordTop = pullOffset / 2f;

        Bitmap drawBitmap = null;
        String drawText;
        if (isBookMarked) {
            /**
             * PullDown Mode
             */
            if (releaseState == STATE_RELEASE_ADD) {
                // Bookmarked page while dragging: up to switchDistance it shows the delete bitmap
                // and text with the arrow at 0; past it the arrow is at 180 and the release text
                // plus the second-row continue text appear.
                if (pullOffset <= releaseDistance) {
                    // Common
                    canvas.drawColor(backgroundColor);
                    paint.setTextSize(pullDownWordSize);
                    paint.setColor(textColor);

                    if (pullOffset <= switchDistance) {
                        drawBitmap = deleteBitmap;
                        drawText = pullDownDeleteText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);
                    } else {
                        drawBitmap = addBitmap;
                        drawText = releaseDeleteText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        canvas.drawText(continuePullDownFinishText, continueTextLeft, wordTop + textLineHeight, paint);
                    }
                    canvas.drawText(drawText, wordLeft, wordTop, paint);
                    // During a flip the animated angle replaces the fixed one; setRotate resets
                    // the matrix, so the translation has to be added after it.
                    if (isArrowRotating) {
                        matrix.setRotate(flipAngle, arrowWidth / 2, arrowHeight / 2);
                    }
                    matrix.postTranslate(arrowBitmapLeft, arrowBitmapTop);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    // Up to switchDistance the bookmark bitmap (if isReverse) is drawn after the
                    // snapshot and shows over it; past switchDistance it is drawn first and the
                    // snapshot covers any overlap.
                    if (pullOffset <= switchDistance) {
                        canvas.drawBitmap(icon, iconLeft, iconTopMargin, null);
                        canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
                        if (isReverse) {
                            canvas.drawBitmap(drawBitmap, bookMarkBitmapLeft, 0, null);
                        }
                    } else {
                        if (isReverse) {
                            canvas.drawBitmap(drawBitmap, bookMarkBitmapLeft, 0, null);
                        }
                        canvas.drawBitmap(icon, iconLeft, iconTopMargin, null);
                        canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
                    }
                } else {
                    // EndLess Mode
                    drawText = pullDownFinishText;
                    canvas.drawColor(pullDownBackgroundColor);
                    paint.setTextSize(pullDownCloseWordSize);
                    paint.setColor(pullDownTextColor);
                    canvas.drawText(drawText, finishTextLeft, closeWordTop, paint);
                    canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
                }
            } else if (releaseState == 2) {
                // Null Mode
                drawBitmap = addBitmap;
                // Frames of the roll-back after a bookmarked page was released past
                // switchDistance: the arrow is held at 180 and both text rows stay, with no flip
                // applied.
                if (pullOffset <= releaseDistance) {
                    // Common
                    canvas.drawColor(backgroundColor);
                    drawText = releaseDeleteText;
                    paint.setTextSize(pullDownWordSize);
                    paint.setColor(textColor);
                    matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);

                    canvas.drawText(drawText, wordLeft, wordTop, paint);
                    canvas.drawText(continuePullDownFinishText, continueTextLeft, wordTop + textLineHeight, paint);
                    matrix.postTranslate(arrowBitmapLeft, arrowBitmapTop);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    canvas.drawBitmap(icon, iconLeft, iconTopMargin, null);
                } else {
                    // EndLess Mode
                    drawText = pullDownFinishText;
                    canvas.drawColor(pullDownBackgroundColor);
                    paint.setTextSize(pullDownCloseWordSize);
                    paint.setColor(pullDownTextColor);
                    canvas.drawText(drawText, finishTextLeft, closeWordTop, paint);
                }

                // Here the bookmark follows bookMarkBitmapTop and is drawn before the snapshot.
                if (isReverse) {
                    canvas.drawBitmap(drawBitmap, bookMarkBitmapLeft, bookMarkBitmapTop, null);
                }
                canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
            }
        } else {
            // Unbookmarked page while dragging: add bitmap and add text up to switchDistance,
            // release texts past it; the bookmark bitmap is drawn before the snapshot, which
            // covers any overlap.
            if (releaseState == STATE_RELEASE_ADD) {
                if (pullOffset <= releaseDistance) {
                    // Common
                    canvas.drawColor(backgroundColor);
                    paint.setTextSize(pullDownWordSize);
                    paint.setColor(textColor);

                    if (pullOffset <= switchDistance) {
                        drawBitmap = addBitmap;
                        drawText = pullDownAddText;
                        matrix.setRotate(0, arrowWidth / 2, arrowHeight / 2);
                    } else {
                        drawBitmap = deleteBitmap;
                        drawText = releaseAddText;
                        matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);
                        canvas.drawText(continuePullDownFinishText, continueTextLeft, wordTop + textLineHeight, paint);
                    }
                    canvas.drawText(drawText, wordLeft, wordTop, paint);
                    if (isArrowRotating) {
                        matrix.setRotate(flipAngle, arrowWidth / 2, arrowHeight / 2);
                    }
                    matrix.postTranslate(arrowBitmapLeft, arrowBitmapTop);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    if (isReverse) {
                        canvas.drawBitmap(drawBitmap, bookMarkBitmapLeft, bookMarkBitmapTop, null);
                    }
                    canvas.drawBitmap(icon, iconLeft, iconTopMargin, null);
                } else {
                    // EndLess Mode
                    drawText = pullDownFinishText;
                    canvas.drawColor(pullDownBackgroundColor);
                    paint.setTextSize(pullDownCloseWordSize);
                    paint.setColor(pullDownTextColor);

                    canvas.drawText(drawText, finishTextLeft, closeWordTop, paint);
                }
                canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
            } else if (releaseState == STATE_RELEASE_DELETE) {
                // Null Mode
                drawBitmap = deleteBitmap;
                // Roll-back frames after an unbookmarked page was released past switchDistance;
                // the bookmark is drawn after the snapshot at the top edge, so it shows over it.
                canvas.drawColor(backgroundColor);
                if (pullOffset <= releaseDistance) {
                    // Common
                    canvas.drawColor(backgroundColor);
                    drawText = releaseAddText;
                    paint.setTextSize(pullDownWordSize);
                    paint.setColor(textColor);
                    matrix.setRotate(180, arrowWidth / 2, arrowHeight / 2);

                    canvas.drawText(drawText, wordLeft, wordTop, paint);
                    matrix.postTranslate(arrowBitmapLeft, arrowBitmapTop);
                    canvas.drawBitmap(arrowBitmap, matrix, null);
                    canvas.drawText(continuePullDownFinishText, continueTextLeft, wordTop + textLineHeight, paint);
                    canvas.drawBitmap(icon, iconLeft, iconTopMargin, null);
                } else {
                    // EndLess Mode
                    drawText = pullDownFinishText;
                    canvas.drawColor(pullDownBackgroundColor);
                    paint.setTextSize(pullDownCloseWordSize);
                    paint.setColor(pullDownTextColor);

                    canvas.drawText(drawText, finishTextLeft, closeWordTop, paint);
                }
                canvas.drawBitmap(curPageBitmap, 0, curPageTop, null);
                if (isReverse) {
                    canvas.drawBitmap(drawBitmap, bookMarkBitmapLeft, 0, null);
                }
            }
        }
    }

    /**
     * Clears per-gesture state on each intercepted ACTION_DOWN; isReverse, isOverThreshold and the
     * flip state are not touched, and the first move in onTouchEvent refreshes isReverse and
     * isOverThreshold.
     */
    public void reset() {
        firstMove = true;
        pullOffset = 0;
        savedPullOffset = 0;
        isBookMarked = false;
        dragState = STATE_NORMAL;
        releaseState = STATE_RELEASE_ADD;
    }

    /**
     * Intercept touch events in PullDownMode or Book Marking Mode
     *
     * @param ev TouchEvent
     * @return block touch Event or not
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a second pointer goes down, events pass to the children until a pointer-up or final
        // up, so a two-finger gesture is not taken as a pull.
        final int action = MotionEventCompat.getActionMasked(ev);
        if (isMultiTouch) {
            if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                isMultiTouch = false;
            }
            return false;
        } else {
            // onTouchDown fires for each first-finger down seen here, before the animation and
            // reader-state checks below.
            if (actionListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
                actionListener.onTouchDown();
            }
            if (action == MotionEvent.ACTION_POINTER_DOWN
                    && MotionEventCompat.getPointerCount(ev) == 2) {
                isMultiTouch = true;
                return false;
            }
        }

        // While the roll-back runs, every event is taken, so the children receive nothing until
        // the page is back.
        if (!pullDownScroller.isFinished()) {
            return true;
        }
        // isFlipVertical only has an effect when readBookView has been set.
        if (readBookView != null && (readBookView.isInNoteMode() || readBookView.isSpeaking()
                || readBookView.isImageShowing() || isFlipVertical)) {
            return false;
        }
        float distanceX;
        float distanceY;
        // ACTION_DOWN falls through both cases below: with zero travel it becomes STATE_USER_MOVE
        // and then STATE_NORMAL, so a down alone is never taken.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
            case MotionEvent.ACTION_MOVE:
                // Travel is measured from the down point, with current coordinates truncated to
                // whole pixels; a pull needs downward travel that is more vertical than horizontal
                // and beyond touchSlop, e.g. dx 5 and dy 20 with slop 16 qualifies.
                float dragDistanceX = (int) ev.getX() - touchDownX;
                float dragDistanceY = (int) ev.getY() - touchDownY;
                distanceX = Math.abs(dragDistanceX);
                distanceY = Math.abs(dragDistanceY);
                if (dragDistanceY > 0 && distanceY > distanceX
                        && distanceY > touchSlop) {
                    dragState = STATE_USER_DRAG;
                } else {
                    dragState = STATE_USER_MOVE;
                }
                // falls through: a non-drag move goes back to normal
            case MotionEvent.ACTION_UP:
                if (dragState == STATE_USER_MOVE) {
                    dragState = STATE_NORMAL;
                }
                break;
            default:
                break;
        }

        // Returning true sends later events to onTouchEvent, and the touched child receives
        // ACTION_CANCEL.
        if (dragState == STATE_USER_DRAG) {
            return true;
        } else if (dragState == STATE_USER_MOVE) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setPullDownListener(OnPullDownListener listener) {
        pullDownListener = listener;
    }

    /**
     * touchDownY holds the previous event's y, starting at the down point, so the first delta here
     * also includes the slop travel made before the gesture was taken.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pullDownScroller.isFinished()) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_CANCEL:
            // ACTION_CANCEL is treated as a release.
            case MotionEvent.ACTION_UP:
                // Notify PullDownListener onRelease
                if (pullOffset > releaseDistance) {
                    // Past releaseDistance the method returns at once: no roll-back runs, and
                    // pullOffset keeps its value until the next down calls reset.
                    pullDownListener.onReleaseConfirmed();
                    return true;
                }
                // A release between switchDistance and releaseDistance records its action: 2 for a
                // bookmarked page, STATE_RELEASE_DELETE otherwise; at or below switchDistance
                // releaseState is left unchanged.
                if (pullOffset > switchDistance) {
                    if (isBookMarked) {
                        releaseState = 2;
                    } else {
                        releaseState = STATE_RELEASE_DELETE;
                    }
                }

                // Stops a pending flip so the roll-back frames use the fixed arrow angle.
                if (isArrowRotating) {
                    animHandler.removeMessages(2);
                    isArrowRotating = false;
                }
                if (pullOffset > 0) {
                    // Anim Rollback
                    savedPullOffset = pullOffset;
                    // Roll-back clock: x runs from 0 to 100 in 150 ms and animHandler turns it
                    // into the offset curve.
                    pullDownScroller.startScroll(0, 0, 100, 0, 150);
                    animHandler.obtainMessage(0).sendToTarget();
                } else {
                    // Nothing to animate, so the listener is told at once; STATE_NORMAL has the
                    // same value 0 as STATE_RELEASE_ADD.
                    pullDownListener.onStateChanged(STATE_NORMAL);
                }
                firstMove = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float curRawY = (int) event.getY();
                // Travel since the previous move is divided by 3 and truncated: 10 px adds 3, and
                // because touchDownY moves to the new y either way, a 2 px step adds nothing.
                int yDelta = (int) ((curRawY - touchDownY) / 3f);
                if (yDelta != 0) {
                    // Clamped at 0, so pushing back up past the start does not store negative
                    // travel.
                    if (pullOffset + yDelta < 0) {
                        pullOffset = 0;
                    } else {
                        pullOffset += yDelta;
                    }
                }

                if (firstMove) {
                    // The listener must return at least two flags, bookmarked and reverse layout,
                    // read once per gesture; isOverThreshold restarts so the first crossing flips
                    // the arrow.
                    boolean[] b = pullDownListener.getBookMarkState();
                    isBookMarked = b[0];
                    isReverse = b[1];
                    isOverThreshold = false;
                }

                // Near releaseDistance the alpha fades linearly to 0, from 1 on an unbookmarked
                // page and from 0.2 on a bookmarked one: with releaseDistance 320 and
                // pullStartOffset 260, a 290 px pull gives progress 0.5 and alpha 0.5 or 0.1.
                if (pullOffset > pullStartOffset) {
                    float offsetProgress = (pullOffset - pullStartOffset) / (releaseDistance - pullStartOffset);
                    if (offsetProgress > 1) {
                        offsetProgress = 1;
                    }
                    if (!isBookMarked) {
                        pullAlpha = 1 * (1 - offsetProgress);
                    } else {
                        pullAlpha = 0.2f * (1 - offsetProgress);
                    }
                } else {
                    // Below pullStartOffset the alpha follows the pull's share of switchDistance,
                    // capped at 1, rising from 0.2 to 1 when unbookmarked and falling from 1 to
                    // 0.2 when bookmarked; 15 px with switchDistance 60 gives 0.4 or 0.8.
                    pullAlpha = pullOffset / switchDistance;
                    if (pullAlpha > 1) {
                        pullAlpha = 1;
                    }
                    if (isBookMarked) {
                        pullAlpha = 1 - 0.8f * pullAlpha;
                    } else {
                        pullAlpha = 0.2f + 0.8f * pullAlpha;
                    }
                }
                // The first move past switchDistance hands progress reporting and redraw to the
                // 100 ms flip animation; later moves on the same side report and redraw directly.
                if (pullOffset > switchDistance) {
                    if (!isOverThreshold) {
                        // Flip Up
                        isOverThreshold = true;
                        isFlipUp = true;
                        isArrowRotating = true;
                        flipScroller.startScroll(0, 0, 100, 0, 100);
                        animHandler.obtainMessage(2).sendToTarget();
                    } else {
                        pullDownListener.onPullProgress(pullAlpha);
                        postInvalidate();
                    }
                } else {
                    // Coming back below switchDistance after a crossing flips the arrow back
                    // toward 0 degrees.
                    if (isOverThreshold) {
                        isFlipUp = false;
                        isArrowRotating = true;
                        flipScroller.startScroll(0, 0, 100, 0, 100);
                        animHandler.obtainMessage(2).sendToTarget();
                    } else {
                        pullDownListener.onPullProgress(pullAlpha);
                        postInvalidate();
                    }
                    isOverThreshold = false;
                }
                firstMove = false;
                // Makes the next delta relative to this move.
                touchDownY = curRawY;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The snapshot drawn at pullOffset; it must be set before a drag is drawn.
     */
    public void setCurPageBitmap(Bitmap bitmap) {
        curPageBitmap = bitmap;
    }

    /**
     * Width used for all horizontal placement in the pull-down layer; the view's measured width is
     * not used.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setPullDownTextColor(int color) {
        this.pullDownTextColor = color;
    }

    /**
     * Fill behind the hint layer within releaseDistance; the View's own background is not changed.
     */
    public void setBackgroundColor1(int color) {
        this.backgroundColor = color;
    }

    /**
     * Fill shown once the pull passes releaseDistance.
     */
    public void setPullDownBackgroundColor(int color) {
        this.pullDownBackgroundColor = color;
    }

    /**
     * Argument order is delete first, then add.
     */
    public void setBookMarkBitmaps(Bitmap delete, Bitmap add) {
        this.deleteBitmap = delete;
        this.addBitmap = add;
    }

    public void setPullDownArrow(Bitmap b) {
        this.arrowBitmap = b;
    }

    public void setIcon(Bitmap b) {
        this.icon = b;
    }

    /**
     * While flipping vertically, touches are not intercepted for pull down
     */
    public void setIsFlipVertical(boolean isFlipVertical) {
        this.isFlipVertical = isFlipVertical;
    }

    /**
     * onPullProgress receives the alpha on moves and animation frames, onStateChanged the release
     * state after the roll-back (or 0 when nothing was pulled), getBookMarkState the flags read on
     * the first move, and onReleaseConfirmed a release beyond releaseDistance.
     */
    public interface OnPullDownListener {
        public void onPullProgress(float alpha);

        public void onStateChanged(int state);

        public boolean[] getBookMarkState();

        public void onReleaseConfirmed();
    }

    /**
     * Optional; when null the callback is skipped.
     */
    private OnActionListener actionListener;

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    /**
     * onTouchDown is called from onInterceptTouchEvent for each first-finger down outside a
     * multi-touch gesture.
     */
    public interface OnActionListener {
        public void onTouchDown();
    }
}
