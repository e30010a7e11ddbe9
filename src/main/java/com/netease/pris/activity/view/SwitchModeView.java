/*
 * Two-tab toggle between the subscription list (mode 0) and the book list (mode 1), built from an
 * inflated layout with a label and an indicator icon for each side. setMode applies a mode at once
 * with no animation and no callback. Clicking the other label switches mode, recolors both labels
 * and slides the newly visible icon in from the old icon's place. The new mode reaches
 * OnModeChangeListener when that slide ends. After each click-driven switch, further clicks are
 * ignored until the owner calls setEnableChange(true).
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.pris.R;

public class SwitchModeView extends LinearLayout implements View.OnClickListener {

    // 0: subscription list, 1: book list
    int mode;
    ImageView leftIcon;
    ImageView rightIcon;
    TextView subsText;
    TextView bookText;

    /**
     * Skin colors are read once at construction, so a later skin change does not recolor the
     * labels.
     */
    int normalColor;
    int selectedColor;

    OnModeChangeListener listener;

    /**
     * Cleared by each click-driven switch and set again only through setEnableChange, which keeps
     * taps from starting overlapping animations.
     */
    boolean enabled = true;

    public SwitchModeView(Context context) {
        super(context);
        initViews();
    }

    public SwitchModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        normalColor = SkinManager.getInstance(getContext()).getColor(R.color.new_main_grid_activity_top_choose_word_normal_color);
        selectedColor = SkinManager.getInstance(getContext()).getColor(R.color.new_main_grid_activity_top_choose_word_selected_color);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added with MATCH_PARENT in both directions so it fills
        // this layout.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.switch_mode_view, null);

        leftIcon = (ImageView) rootView.findViewById(R.id.imageView_left);
        rightIcon = (ImageView) rootView.findViewById(R.id.imageView_right);

        subsText = (TextView) rootView.findViewById(R.id.textView_subs);
        subsText.setOnClickListener(this);

        bookText = (TextView) rootView.findViewById(R.id.textView_book);
        bookText.setOnClickListener(this);

        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Any value other than 0 or 1 is stored but leaves the icons and colors as they were; no
     * listener is notified.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (this.mode == 0) {
            leftIcon.setVisibility(View.VISIBLE);
            subsText.setTextColor(selectedColor);
            rightIcon.setVisibility(View.INVISIBLE);
            bookText.setTextColor(normalColor);
        } else if (this.mode == 1) {
            leftIcon.setVisibility(View.INVISIBLE);
            subsText.setTextColor(normalColor);
            rightIcon.setVisibility(View.VISIBLE);
            bookText.setTextColor(selectedColor);
        }
    }

    public void setOnModeChangeListener(OnModeChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A click on the label of the mode already shown does nothing and leaves clicks enabled.
        if (enabled) {
            switch (view.getId()) {
                case R.id.textView_book:
                    if (mode == 0) {
                        enabled = false;
                        switchToBook();
                    }
                    break;
                case R.id.textView_subs:
                    if (mode == 1) {
                        enabled = false;
                        switchToSubs();
                    }
                    break;
            }
        }
    }

    /**
     * mode is updated before the animation starts, so onAnimationEnd reports the new value.
     */
    private void switchToBook() {
        mode = 1;
        leftIcon.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        subsText.setTextColor(normalColor);
        bookText.setTextColor(selectedColor);
        rightIcon.startAnimation(getTranslateAnimationLeftToRigth());
    }

    private void switchToSubs() {
        mode = 0;
        leftIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        subsText.setTextColor(selectedColor);
        bookText.setTextColor(normalColor);
        leftIcon.startAnimation(getTranslateAnimationRightToLeft());
    }

    /**
     * Starts the right icon at the left icon's position and slides it to its own. With the left
     * icon at x=20 and the right at x=120, xOffset is 100 and the animation runs from -100 to 0
     * over 150 ms.
     */
    private TranslateAnimation getTranslateAnimationLeftToRigth() {
        int xOffset = rightIcon.getLeft() - leftIcon.getLeft();
        int yOffset = rightIcon.getTop() - leftIcon.getTop();
        TranslateAnimation translateAnimation = new TranslateAnimation(-xOffset, 0, -yOffset, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(animationListener);
        return translateAnimation;
    }

    /**
     * The mirror case: the left icon starts shifted by +xOffset, at the right icon's place, and
     * slides back to 0.
     */
    private TranslateAnimation getTranslateAnimationRightToLeft() {
        int xOffset = rightIcon.getLeft() - leftIcon.getLeft();
        int yOffset = rightIcon.getTop() - leftIcon.getTop();
        TranslateAnimation translateAnimation = new TranslateAnimation(xOffset, 0, yOffset, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(animationListener);
        return translateAnimation;
    }

    private AlphaAnimation getAlphaAnimationOpacityToTransparent() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.6f);
        alphaAnimation.setDuration(150);
        return alphaAnimation;
    }

    private AlphaAnimation getAlphaAnimationTransparentToOpacity() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.6f, 1);
        alphaAnimation.setDuration(150);
        return alphaAnimation;
    }

    /**
     * Shared by both slide animations; the end of either one is what delivers onModeChanged.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (listener != null) {
                listener.onModeChanged(mode);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public interface OnModeChangeListener {
        public void onModeChanged(int mode);
    }

    /**
     * The owner must call this with true after a click-driven switch before the next click can
     * take effect.
     */
    public void setEnableChange(boolean enable) {
        enabled = enable;
    }

}
