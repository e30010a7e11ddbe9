/*
 * Shows a block of text that collapses to a fixed number of lines behind a toggle image and
 * expands again with a height animation. setText marks a measure as pending. The next onMeasure
 * measures the full text, decides whether collapsing applies and records the full text height. In
 * the collapsed state it also caps the lines and hides the visible children after the first one in
 * the inner linear layout. A click on the text or the toggle flips the state and runs
 * ExpandCollapseAnimation, which changes this view's height and the text's max height on each
 * frame; touches are intercepted until it ends, and then the listener hears the new state.
 */
package com.netease.library.ui.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.base.R;
import com.netease.pris.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ExpandableLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Current state. It starts collapsed and is flipped by each accepted click before the
     * animation is built.
     */
    private boolean collapsed = true;
    /**
     * When true, the collapse path runs even for text that already fits in collapsedMaxLines.
     * Otherwise short text makes onMeasure return early with the toggle gone.
     */
    private boolean needCollapse = false;
    protected LinearLayout expandableLayout;

    protected EllipsizingTextView expandableText;

    protected ImageView expandCollapseView;
    private int collapsedMaxLines;
    /**
     * Set by setText and onClick so the next onMeasure redoes the line and child-hiding logic, and
     * cleared at the start of that pass.
     */
    private boolean pendingMeasure;

    /**
     * True from a click until its animation ends. onInterceptTouchEvent returns it to swallow
     * touches meanwhile.
     */
    private boolean animating;
    private int animationDuration;
    private float collapsedAlpha;
    /**
     * Children of expandableLayout hidden while collapsed, kept so an expand pass can show them
     * again.
     */
    private List<View> hiddenViews = new ArrayList<View>();
    private OnExpandStateChangeListener expandStateListener;
    /**
     * Height of this view minus the text's height, read after a collapsed layout. Subtracted from
     * each animated height to get the text's max height.
     */
    private int textOffset;

    /**
     * Full text height plus, when collapsed, the hidden children's heights and 10 dp. Used to
     * compute the expanded target height.
     */
    private int extraHeight;
    /**
     * This view's measured height at the end of a collapsed measure pass, used as the target when
     * collapsing.
     */
    private int collapsedHeight;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(attrs);
    }

    @TargetApi(11)
    public ExpandableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDefaults(attrs);
    }

    public ExpandableLayout(Context context) {
        this(context, null);
    }

    @Override
    public void onClick(View v) {
        // Only a collapsed measure pass makes the toggle visible, so clicks do nothing while it is
        // gone.
        if (expandCollapseView.getVisibility() == View.VISIBLE) {
            pendingMeasure = true;
            collapsed = !collapsed;
            animating = true;
            Animation a;
            if (collapsed) {
                a = new ExpandCollapseAnimation(
                        this,
                        getHeight(),
                        collapsedHeight
                );
            } else {
                // Expanded target is the current height plus extraHeight minus the text's current
                // height. For example, height 200, text 60 and extraHeight 240 give 380.
                a = new ExpandCollapseAnimation(this, getHeight(),
                        getHeight() + extraHeight - expandableText.getHeight());
            }
            a.setFillAfter(true);
            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The text starts at collapsedAlpha, and applyTransformation raises it toward
                    // 1 as the animation runs.
                    setViewAlpha(expandableText, collapsedAlpha);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearAnimation();
                    animating = false;

                    if (expandStateListener != null) {
                        // collapsed was already flipped before the animation started, so its
                        // inverse is the new expanded state.
                        expandStateListener.onExpandStateChanged(expandableText, !collapsed);
                    }
                }
            });
            // Drops any earlier animation so the new one starts from the current height.
            clearAnimation();
            startAnimation(a);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation is playing, intercept all
        // touch events so that no new expand/collapse
        // can be started until the current one is completed.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        bindViews();
    }

    // Ensure that any layout modifications
    // are made to the Layout before it is rendered on screen
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // only re-evaluate the layout when a measure is pending and the view is shown
        if (pendingMeasure && getVisibility() != GONE) {
            // Cleared first so later measure passes take the plain branch until setText or a click
            // requests another.
            pendingMeasure = false;

            // Hide the button while measuring the full text
            expandCollapseView.setVisibility(View.GONE);

            // Lifts the line cap and measures once so getLineCount reports the full text.
            expandableText.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (needCollapse) {
                if (expandableText.getLineCount() <= collapsedMaxLines) {
                    // With needCollapse set and short text, the toggle only gets 20 dp of top
                    // padding; the collapse path below still runs.
                    expandCollapseView.setPadding(
                            expandCollapseView.getPaddingLeft(),
                            Util.dpToPx(getContext(), 20.0F),
                            expandCollapseView.getPaddingRight(),
                            expandCollapseView.getPaddingBottom());
                }
            } else {
                if (expandableText.getLineCount() <= collapsedMaxLines) {
                    // Without needCollapse, text that fits keeps the first measurement, leaves the
                    // toggle gone and hides nothing.
                    return;
                }
            }
            // Taken while max lines is unbounded, so it is the height of the whole text.
            extraHeight = measureTextHeight(expandableText);

            // Set the max lines for when it is collapsed
            if (collapsed) {
                expandableText.setMaxLines(collapsedMaxLines);
                hiddenViews.clear();
                int h = 0;
                // Starts at index 1, so the first child always stays visible. Every other visible
                // child is hidden and its measured height is added.
                for (int i = 1; i < expandableLayout.getChildCount(); i++) {
                    View v = expandableLayout.getChildAt(i);
                    if (v.getVisibility() == VISIBLE) {
                        h += v.getMeasuredHeight();
                        v.setVisibility(GONE);
                        hiddenViews.add(v);
                    }
                }
                // Example: text 240 px, two hidden children of 50 px, and 10 dp coming to 30 px
                // give extraHeight 370.
                extraHeight += h + Util.dpToPx(getContext(), 10.0F);
                expandCollapseView.setVisibility(View.VISIBLE);
            } else {
                // Show the child views that were hidden while collapsed
                for (View v : hiddenViews) {
                    v.setVisibility(VISIBLE);
                }
                hiddenViews.clear();
                // Once expanded, the text no longer routes clicks here and the toggle is gone, so
                // onClick is no longer reached.
                expandableText.setOnClickListener(null);
                expandCollapseView.setVisibility(View.GONE);
            }

            // Measures again so the capped lines and changed child visibility are reflected in the
            // final size.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            if (collapsed) {
                // textOffset needs laid-out heights, so it is read in a posted runnable after
                // layout, not during measure.
                expandableText.post(new Runnable() {
                    @Override
                    public void run() {
                        textOffset = getHeight() - expandableText.getHeight();
                    }
                });
                // Recorded here so a later collapse animates back to this measured height.
                collapsedHeight = getMeasuredHeight();
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setNeedCollapse(boolean need) {
        needCollapse = need;

    }

    /**
     * Set the text to be displayed.
     *
     * @param text The text to be displayed.
     */
    public void setText(CharSequence text) {
        clearAnimation();
        // Forces the next onMeasure to redo the collapse logic for the new text.
        pendingMeasure = true;
        expandableText.setText(text);
        // Null or empty text hides the whole view.
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        // Replaces the fixed height left by a previous animation so the view wraps its new
        // content; layout params must already be set.
        getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        requestLayout();
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        expandStateListener = listener;
    }

    /**
     * Sets the default values for collapsed line count,
     * animation duration and collapsed alpha, and hides the view.
     *
     * @param attrs
     */
    private void initDefaults(AttributeSet attrs) {
        collapsedMaxLines = 3;
        animationDuration = 300;
        collapsedAlpha = 0.7f;

        // Starts hidden; setText shows it once non-empty text arrives.
        setVisibility(GONE);
    }

    /**
     * Runs from onFinishInflate, so the three ids must exist among the inflated children. Both the
     * text and the toggle send clicks to onClick.
     */
    private void bindViews() {
        expandableLayout = (LinearLayout) findViewById(
                R.id.expandable_layout
        );
        expandableText = (EllipsizingTextView) findViewById(
                R.id.expandable_text
        );
        expandableText.setOnClickListener(this);
        expandCollapseView = (ImageView) findViewById(
                R.id.expand_collapse
        );
        expandCollapseView.setOnClickListener(this);
    }

    public CharSequence getText() {
        // Returns an empty string before the views are bound.
        return expandableText == null ? "" : expandableText.getText();
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void setViewAlpha(View view, float alpha) {
        if (isHoneycombOrLater()) {
            view.setAlpha(alpha);
        } else {
            AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
            animation.setDuration(0);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
    }

    /**
     * Sums the top of the line after the last one, which is the height of all lines, and the top
     * and bottom compound padding. getLayout must be non-null, so it is called after
     * super.onMeasure.
     */
    private static int measureTextHeight(TextView tv) {
        return tv.getLayout().getLineTop(tv.getLineCount()) +
                tv.getCompoundPaddingTop() + tv.getCompoundPaddingBottom();
    }

    /**
     * Interpolates this view's height from start to end over animationDuration, also capping the
     * text's max height and raising its alpha on each frame.
     */
    class ExpandCollapseAnimation extends Animation {
        private final View target;
        private final int startHeight;
        private final int endHeight;

        public ExpandCollapseAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animationDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // For example, start 200 and end 380 at interpolatedTime 0.5 give 290; with textOffset
            // 140 the text's max height becomes 150.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            expandableText.setMaxHeight(newHeight - textOffset);
            // Skips the fade when collapsedAlpha is exactly 1.
            if (Float.compare(collapsedAlpha, 1f) != 0) {
                setViewAlpha(expandableText, collapsedAlpha + ((1f - collapsedAlpha) * interpolatedTime));
            }
            // Writing the layout height and requesting layout is what resizes the view, which is
            // why willChangeBounds returns true.
            target.getLayoutParams().height = newHeight;
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    /**
     * Listener for receiving notification of expand state changes.
     */
    public interface OnExpandStateChangeListener {
        /**
         * Callback method to be invoked when the expand state changes.
         *
         * @param textView    The text view within expandable layout whose state is changing.
         * @param isExpanded    The new expand state. Will be true for expanded.
         */
        public void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

}
