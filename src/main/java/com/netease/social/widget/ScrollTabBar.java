/*
 * Shows a row of equal-width tabs, each with a title and a subtitle, identified by string tags,
 * with a badge per tab and an indicator line along the bottom. Tags are kept in insertion order,
 * so a tag's list index matches its tab's child position, and lookups go from tag to index to
 * view. A selection change recolors the old and new tabs, notifies the listener and records the
 * new tab's left edge. onLayout records the selected tab's width, and onDraw paints a thin line
 * with a thicker bar under the selected tab, animated by a Scroller when asked.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.BadgeView;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ScrollTabBar extends LinearLayout {
    /**
     * Sentinel returned by getTagAt for any index outside the tag list.
     */
    public static String invalidTag = "tag_invalid";
    /**
     * Filled by addTab in step with tags, so both lists share the same order.
     */
    private List<BadgeView> badgeViews;
    private Scroller scroller;
    private Paint paint;
    Rect rect;
    private Context context;
    private List<String> tags;
    private int indicatorLineHeight;
    private int indicatorSelectedHeight;
    /**
     * The indicator fields hold resolved color values, while the four text color fields hold
     * resource IDs that are resolved on each use.
     */
    private int indicatorColor;
    private int indicatorSelectedColor;
    private int titleColor;
    private int titleSelectedColor;
    private int subTitleSelectedColor;
    private int subTitleColor;
    /**
     * Pixel geometry of the selected tab, read by onDraw to place the bar; the width is only set
     * in onLayout.
     */
    private int selectedTabWidth;
    private int selectedTabLeft;
    /**
     * Starts at -1, and getTabView clamps -1 to the first tab, so the first tab acts as selected
     * until a selection is made.
     */
    private int selectedIndex;
    /**
     * Length of the indicator slide in milliseconds.
     */
    private final int scrollDuration = 400;
    /**
     * Read only by addTab, so it affects tabs added after it is set.
     */
    private int textSize = 15;
    private boolean textBold = false;
    private int subTextSize = 12;

    private int tabCount = 0;

    public ScrollTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedIndex = -1;
        selectedTabLeft = 0;
        paint = new Paint();
        rect = new Rect();
        this.context = context;
        // init runs after context is assigned because updateColors and the background lookup read
        // it.
        init();
    }

    public ScrollTabBar(Context context) {
        this(context, null);
    }

    private void init() {
        updateColors();
        badgeViews = new LinkedList<BadgeView>();
        tags = new LinkedList<String>();
        setGravity(Gravity.CENTER_VERTICAL);
        indicatorLineHeight = getResources().getDimensionPixelSize(
                R.dimen.scroll_tab_indicator_line_height);
        indicatorSelectedHeight = getResources().getDimensionPixelSize(
                R.dimen.scroll_tab_indicator_line_selected_height);
        // Bottom padding keeps tab content clear of the strip where onDraw paints the indicator
        // line.
        setPadding(0, 0, 0, indicatorLineHeight);
        setBackgroundColor(SkinManager.getInstance(context).getColor(R.color.scroll_tab_item_background));
    }

    public void addTab(CharSequence subTitle, String tag, CharSequence title) {
        final View view = View.inflate(context, R.layout.social_anim_tab_item, null);
        view.setTag(tag);
        TextView textView = (TextView) view.findViewById(R.id.tab_textview);
        textView.setTextSize(textSize);
        textView.setText(title);

        TextView textSubView = (TextView) view.findViewById(R.id.tab_subtextview);
        textSubView.setTextSize(subTextSize);
        textSubView.setText(subTitle);

        // The first tab gets the selected state here, although selectedIndex stays -1.
        if (tabCount == 0) {
            view.setSelected(true);
        }

        view.setOnClickListener(tabClickListener);

        int viewHeight = context.getResources().getDimensionPixelSize(R.dimen.scroll_tab_height);
        // Zero width with weight 1 splits the bar's width evenly among all tabs.
        LayoutParams params = new LayoutParams(0, viewHeight, 1);
        addView(view, params);

        // The badge is anchored to the title text view and shares the tab's tag.
        BadgeView badgeView = new BadgeView(getContext(), textView);
        badgeView.setTag(tag);
        badgeView.setBadgePosition(2);
        badgeView.setBackgroundResource(R.drawable.message_newcount_bg);
        badgeViews.add(badgeView);
        tags.add(tag);
        tabCount++;
    }

    public void setSelectedTab(String tag) {
        selectTab(tag, false);
    }

    public void selectTab(String tag, boolean smoothScroll) {
        updateSelection(tag, smoothScroll, true);
    }

    public void setTabText(String tag, CharSequence text) {
        View v = findViewWithTag(tag);
        if (v != null) {
            TextView textView = (TextView) v.findViewById(R.id.tab_textview);
            textView.setText(text);
        }
    }

    /**
     * Moves the selection to the tab with the given tag, recoloring both tabs and optionally
     * animating the indicator from the old left edge to the new one.
     */
    public void updateSelection(String tag, boolean smoothScroll, boolean fireEvent) {
        int index = indexOfTag(tag);
        String lastTag = getTagAt(selectedIndex);
        // The listener runs before the same-index check, so reselecting the current tab still
        // notifies it, with lastTag equal to newTag; before any selection, lastTag is invalidTag.
        if (tabChangedListener != null && fireEvent) {
            tabChangedListener.onTabChanged(this, lastTag, tag);
        }
        if (selectedIndex == index) {
            return;
        }
        // Created lazily on the first real change and reused for every later animation.
        if (scroller == null) {
            Interpolator interpolator = new DecelerateInterpolator();
            scroller = new Scroller(context, interpolator);
        }

        // Last Selected
        View lastView = getTabView(selectedIndex);
        lastView.setSelected(false);

        ((TextView) lastView.findViewById(R.id.tab_textview)).setTextColor(context.getResources().getColor(titleColor));
        ((TextView) lastView.findViewById(R.id.tab_subtextview)).setTextColor(context.getResources().getColor(subTitleColor));

        // An unknown tag gives index -1 here, and getTabView then clamps it, so the first tab is
        // highlighted.
        selectedIndex = index;

        // New Selection
        View newSelectedView = getTabView(selectedIndex);
        if (newSelectedView != null) {
            ((TextView) newSelectedView.findViewById(R.id.tab_textview)).setTextColor(context.getResources().getColor(titleSelectedColor));
            ((TextView) newSelectedView.findViewById(R.id.tab_subtextview)).setTextColor(context.getResources().getColor(subTitleSelectedColor));
            newSelectedView.setSelected(true);

            // The old left edge is the animation start; moving from 0 to a tab at 240 calls
            // startScroll(0, 0, 240, 0, 400), and onDraw follows getCurrX from 0 to 240.
            int left = selectedTabLeft;
            selectedTabLeft = newSelectedView.getLeft();
            if (selectedTabLeft < 0) {
                selectedTabLeft = 0;
            }
            // Without a smooth scroll the scroller is not started, so onDraw jumps straight to
            // selectedTabLeft.
            if (smoothScroll) {
                scroller.startScroll(left, 0, selectedTabLeft - left, 0, scrollDuration);
            }
            invalidate();
        }
    }

    /**
     * Get Tag Index
     */
    public int indexOfTag(String tag) {
        // Null or empty tags give -1, the same result indexOf returns for a tag that was never
        // added.
        if (TextUtils.isEmpty(tag)) return -1;
        return tags.indexOf(tag);
    }

    /**
     * Get Index - Tag
     */
    public String getTagAt(int index) {
        if (index < 0 || index > tags.size() - 1) {
            return invalidTag;
        } else {
            return tags.get(index);
        }
    }

    public void setAllBadgeVisibility(boolean visibility) {
        Iterator<BadgeView> it = badgeViews.iterator();
        while (it.hasNext()) {
            if (visibility) {
                it.next().show();
            } else {
                it.next().hide();
            }
        }
    }

    public int getTabCount() {
        return tabCount;
    }

    public String getSelectedTag() {
        return getTagAt(selectedIndex);
    }

    /**
     * Get Tab View by Index
     */
    public View getTabView(int index) {
        // Clamps into range: with three tabs, index 5 becomes 2 and -1 becomes 0; the tab is then
        // found by its tag.
        if (index < 0) {
            index = 0;
        } else if (index > tabCount - 1) {
            index = tabCount - 1;
        }
        return this.findViewWithTag(getTagAt(index));
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View selectedlView = getTabView(selectedIndex);
        // Refreshes the indicator geometry after each layout pass, since child positions are only
        // known once layout has run.
        if (tabCount > 0 && selectedlView != null) {
            selectedTabWidth = selectedlView.getWidth();
            selectedTabLeft = selectedlView.getLeft();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // computeScrollOffset advances the animation and returns false once it has finished, after
        // which the stored left edge is used.
        boolean isScrolling = scroller != null && scroller.computeScrollOffset();
        int curLeft = isScrolling ? scroller.getCurrX() : selectedTabLeft;
        paint.setColor(indicatorColor);
        // Worked example: with width 300, curLeft 100 and a tab width of 100, thin lines cover 0
        // to 100 and 200 to 300, and the taller bar covers 100 to 200.
        if (curLeft > 0) {
            rect.set(0, h - indicatorLineHeight, curLeft, h);
            canvas.drawRect(rect, paint);
        }
        if (selectedTabWidth + curLeft < w) {
            rect.set(selectedTabWidth + curLeft, h - indicatorLineHeight, w, h);
            canvas.drawRect(rect, paint);
        }
        rect.set(curLeft, h - indicatorSelectedHeight, selectedTabWidth + curLeft, h);
        paint.setColor(indicatorSelectedColor);
        canvas.drawRect(rect, paint);
        // Requests another frame while the animation runs, so the bar keeps moving until the
        // scroller is done.
        if (isScrolling) {
            invalidate();
        }
    }

    private OnTabChangedListener tabChangedListener;

    public void setOnTabChangedListener(OnTabChangedListener tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }

    public interface OnTabChangedListener {
        void onTabChanged(ScrollTabBar tabBar, String lastTag, String newTag);
    }

    /**
     * Clicks go through setSelectedTab, so the bar jumps without animation and the listener is
     * notified.
     */
    OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            ScrollTabBar.this.setSelectedTab(tag);
        }
    };

    /**
     * Only tabs added after this call use the new size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setSubTextSize(int subSize) {
        this.subTextSize = subSize;
    }

    public void setTextBold(boolean bold) {
        this.textBold = bold;
    }

    private void updateColors() {
        // Picks the default-skin palette or the alternate one; refreshTheme calls this again when
        // the skin changes.
        if (PRISActivitySetting.isDefaultSkin(context)) {
            titleColor = R.color.scroll_tab_title_black;
            titleSelectedColor = R.color.scroll_tab_title_selected_black;

            subTitleSelectedColor = R.color.scroll_tab_sub_title_selected_black;
            subTitleColor = R.color.scroll_tab_sub_title_black;

            indicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator_black);
            indicatorSelectedColor = context.getResources().getColor(
                    R.color.scroll_tab_indicator_selected_black);
        } else {
            titleColor = R.color.scroll_tab_title;
            titleSelectedColor = R.color.scroll_tab_title_selected;
            subTitleSelectedColor = R.color.scroll_tab_sub_title_selected;
            subTitleColor = R.color.scroll_tab_sub_title;

            indicatorColor = context.getResources().getColor(R.color.scroll_tab_indicator);
            indicatorSelectedColor = context.getResources().getColor(
                    R.color.scroll_tab_indicator_selected);
        }
    }

    public void refreshTheme() {
        updateColors();

        for (int i = 0; i < tabCount; ++i) {
            View view = getTabView(i);
            TextView title = (TextView) view.findViewById(R.id.tab_textview);
            TextView subTitle = (TextView) view.findViewById(R.id.tab_subtextview);
            // While selectedIndex is -1 no index matches, so every tab gets the unselected colors.
            if (i == selectedIndex) {
                title.setTextColor(context.getResources().getColor(titleSelectedColor));
                subTitle.setTextColor(context.getResources().getColor(subTitleSelectedColor));
            } else {
                title.setTextColor(context.getResources().getColor(titleColor));
                subTitle.setTextColor(context.getResources().getColor(subTitleColor));
            }
        }

        setBackgroundColor(SkinManager.getInstance(context).getColor(
                R.color.scroll_tab_item_background));
        invalidate();
    }
}
