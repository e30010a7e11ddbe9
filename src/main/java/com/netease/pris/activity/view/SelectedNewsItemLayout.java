/*
 * Shows a news row whose drop toggle expands or collapses an add-to-edition strip beneath it,
 * using the shared adapter's single checked id to track the open row. A user toggle runs
 * onCheckedChanged: it collapses the adapter's previously checked row, records this article's id
 * and animates this strip open, while unchecking clears the id and collapses the strip.
 * showChecked and hideChecked set the final state at once, without animation or adapter updates.
 * Tapping the strip asks to add the article to the edition.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.ArticleManager;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.SelectionAdapter;
import com.netease.pris.atom.data.Article;

public class SelectedNewsItemLayout extends LinearLayout implements View.OnClickListener, CheckedDropView.OnCheckedChangeListener
{

    private CheckedDropView dropView;
    private ViewGroup container;
    /**
     * Full pixel height of the expanded strip, read from resources in the two-argument
     * constructor; every expand animation grows to it and every non-animated show sets it.
     */
    private int itemHeight = 0;

    /**
     * Shared across rows; holds the id of the one checked article and finds another row's views by
     * id.
     */
    private SelectionAdapter adapter;
    private Article article;
    private int selectedIndex = -1;

    public SelectedNewsItemLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        itemHeight = context.getResources().getDimensionPixelSize(
                R.dimen.article_tag_item_height);
    }

    public SelectedNewsItemLayout(Context context)
    {
        this(context, null);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Both views must exist in the inflated layout; the listeners set here are what drive
        // onCheckedChanged and onClick.
        container = (ViewGroup) findViewById(R.id.add_to_edition);
        dropView = (CheckedDropView) findViewById(R.id.checked_view);
        dropView.setOnCheckedChangeListener(this);

        container.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(View buttonView, boolean isChecked)
    {
        // Without an adapter a user toggle changes nothing else: the strip neither moves nor is
        // recorded.
        if (adapter != null)
        {
            if (isChecked)
            {
                // Collapse the previously checked item, if any, before expanding this one
                String type = adapter.getCheckedId();
                if (type != null)
                {
                    // When the old id has no row, control falls through to the plain expand below,
                    // which also replaces the id.
                    SelectionAdapter.SelectionItem item = adapter.findItem(type);
                    if (item != null)
                    {
                        animateVisibility(item.container, false, true);
                        // The id is switched to this article before the old row's toggle is reset,
                        // so the adapter already points here by then.
                        adapter.setCheckedId(article.getId());
                        item.dropView.setCheckedUpdateIcon(false);
                        animateVisibility(container, true, true);
                        return;
                    }
                }
                animateVisibility(container, true, true);
                adapter.setCheckedId(article.getId());
            }
            else
            {
                // Clearing the id leaves no row recorded as open.
                adapter.setCheckedId((String) null);
                animateVisibility(container, false, true);
            }
        }
    }

    public void setArticle(Article article)
    {
        this.article = article;
    }

    public void setAdapter(SelectionAdapter adapter)
    {
        this.adapter = adapter;
    }

    public void showChecked()
    {
        // The listener is detached around setChecked so this programmatic change cannot re-enter
        // onCheckedChanged, which would rewrite the adapter's id and animate.
        dropView.setOnCheckedChangeListener(null);
        dropView.setChecked(true);
        dropView.setOnCheckedChangeListener(this);

        animateVisibility(container, true, false);
    }

    public void hideChecked()
    {
        dropView.setOnCheckedChangeListener(null);
        dropView.setChecked(false);
        dropView.setOnCheckedChangeListener(this);

        animateVisibility(container, false, false);
    }

    /**
     * When animate is false, visibility changes at once and a view being shown is given its full
     * height.
     */
    private void animateVisibility(final View view, final boolean visible, boolean animate)
    {
        if (animate)
        {
            // Always spans 0 to itemHeight; the visible flag picks growing or shrinking.
            Animation animation = new HeightAnimation(view, 0, itemHeight, visible);
            animation.setAnimationListener(new Animation.AnimationListener()
            {

                @Override
                public void onAnimationStart(Animation animation)
                {
                    // The drop view is set blocked for the animation's length and unblocked in
                    // onAnimationEnd.
                    if (dropView != null)
                        dropView.setBlock(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // A collapsing view stays VISIBLE while shrinking and leaves layout only once
                    // its height reaches 0.
                    if (!visible)
                        view.setVisibility(View.GONE);
                    if (dropView != null)
                        dropView.setBlock(false);
                }
            });

            if (visible)
            {
                // Height is zeroed before the view becomes visible so it does not appear at its
                // old height before the first frame.
                view.getLayoutParams().height = 0;
                view.setVisibility(View.VISIBLE);
            }
            view.startAnimation(animation);
        }
        else
        {
            if (visible)
                view.getLayoutParams().height = itemHeight;
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the add-to-edition strip is handled; other ids fall through.
        switch (v.getId())
        {
            case R.id.add_to_edition:
                // With no article set, no toast shows and nothing is sent.
                if (article != null)
                {
                    ToastUtils.showToast(getContext(), R.string.article_tag_add_to_edition_start);
                    ArticleManager.getInstance().addToEdition(article.getId());
                }
                break;
        }
    }

    /**
     * Changes the view's layout height each frame rather than its drawing, so views laid out after
     * it move along.
     */
    private class HeightAnimation extends Animation
    {
        private int startHeight = 0;
        private int endHeight = 0;
        private boolean expanding = false;
        private View view;

        public HeightAnimation(View view, int startHeight, int endHeight, boolean expanding)
        {
            // 300 ms per expand or collapse.
            setDuration(300);
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            this.view = view;
            this.expanding = expanding;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Heights use the span endHeight - startHeight, not an offset from startHeight; with
            // an itemHeight of 120, expanding at t=0.5 gives 60, collapsing at t=0.25 gives 120 -
            // 30 = 90 and at t=1 gives 0.
            if (expanding)
                view.getLayoutParams().height =
                        (int) ((endHeight - startHeight) * interpolatedTime);
            else
                view.getLayoutParams().height =
                        (endHeight - startHeight)
                                - (int) ((endHeight - startHeight) * interpolatedTime);

            // Layout params are changed in place, so each frame must request layout for its height
            // to take effect.
            view.requestLayout();
        }
    }
}
