/*
 * Builds one TabView per page of an attached ViewPager and keeps the highlighted tab in step with
 * the pager's current page. setViewPager makes this view the pager's page-change listener and
 * calls populateTabs. populateTabs rebuilds the children from the adapter's titles, and from its
 * icons and colors when the adapter is an IconPagerAdapter, with optional dividers between tabs.
 * Page changes come back through onPageSelected into setCurrentItem, which marks the matching
 * child selected and then forwards the event to an optional external listener. Background
 * drawables are picked by applyTheme from the current skin, and reset reapplies them after a skin
 * change.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.framework.SkinInterface;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.fragments.adapters.IconPagerAdapter;

/**
 * 该Indicator的特点：
 * 1、不可以判断是否相邻，有多长取多长
 * 2、标题内部Margin可以任意设置
 * 3、取消了滚动效果，所有的标题长度要能完全显示，所以要注意总长度
 */
public class TabPageIndicator extends LinearLayout implements SkinInterface, PageIndicator {

    public static int pointIcon = R.drawable.icon_point;

    public static int bottomTabBg = R.drawable.bottom_tabview_new_bg;

    protected ViewPager viewPager;

    protected ViewPager.OnPageChangeListener pageChangeListener;

    protected int currentItem;

    protected OnTabReselectedListener reselectedListener;

    /**
     * Used as the tab background when indicatorType is none of 1 to 4.
     */
    protected int defaultBg = R.color.translucent;

    protected int tabBg = R.drawable.vp_tab_indicator_bg;

    protected int arrowBg = R.drawable.vp_tab_indicator_arrow_bg;

    protected int normalBg = R.drawable.vp_tab_indicator_normal_bg;

    protected int newLineBg = R.drawable.vp_tab_indicator_new_line_bg;

    protected int tabbarBg = R.drawable.tabbar_bg_normal;

    protected int topbarBg = R.drawable.topbar_bg_2;

    protected int toolbarBg = R.drawable.home_toolbar_bg;

    protected int topbarNewLineBg = R.drawable.topbar_bg_new_line_normal_bg;

    protected Context context;

    protected boolean hasLineSeg = false;

    /**
     * Selects the background that addTab and reset give to tabs without their own color: 1 is
     * tabBg, 2 is arrowBg, 3 is normalBg, 4 is newLineBg, and any other value is defaultBg. It is
     * read only when tabs are built or reset, so set it before setViewPager.
     */
    protected int indicatorType = 0;

    /**
     * Zero means unset; addTab, setTabTextStyle and reset apply only positive values.
     */
    protected int titleColorId = 0;

    protected int titleTextSize = 0;

    /**
     * Passed to ViewPager.setCurrentItem both on tab clicks and in setCurrentItem.
     */
    protected boolean smoothScroll = true;

    /**
     * Comes from getTabContainer, which returns this view itself, so tabs and dividers become
     * direct children of the indicator unless an override returns another layout.
     */
    protected LinearLayout tabContainer;

    protected LayoutInflater inflater;

    /**
     * The pager's current item is read before switching, so a click on the tab already shown
     * counts as a reselect. For example, with page 2 showing, a click on tab 2 calls
     * setCurrentItem(2) and then onTabReselected(2). Tabs exist only after populateTabs, which
     * needs a pager, so viewPager is set whenever this runs.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getIndex();
            viewPager.setCurrentItem(newSelected, smoothScroll);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;

        init(context);
    }

    protected LinearLayout getTabContainer() {

        return this;
    }

    /**
     * Only assigns the drawable fields and does not touch existing tabs; reset and later addTab
     * calls read them. The default skin swaps in the "_black" variants of tabBg, arrowBg, tabbarBg
     * and topbarBg, while normalBg, newLineBg, toolbarBg and topbarNewLineBg get the same value in
     * both branches.
     */
    protected void applyTheme(boolean defaultSkin) {

        if (defaultSkin) {

            tabBg = R.drawable.vp_tab_indicator_bg_black;

            arrowBg = R.drawable.vp_tab_indicator_arrow_bg_black;

            normalBg = R.drawable.vp_tab_indicator_normal_bg;

            newLineBg = R.drawable.vp_tab_indicator_new_line_bg;

            tabbarBg = R.drawable.tabbar_bg_normal_black;

            topbarBg = R.drawable.topbar_bg_2_black;

            toolbarBg = R.drawable.home_toolbar_bg;

            topbarNewLineBg = R.drawable.topbar_bg_new_line_normal_bg;

        } else {

            tabBg = R.drawable.vp_tab_indicator_bg;

            arrowBg = R.drawable.vp_tab_indicator_arrow_bg;

            normalBg = R.drawable.vp_tab_indicator_normal_bg;

            newLineBg = R.drawable.vp_tab_indicator_new_line_bg;

            tabbarBg = R.drawable.tabbar_bg_normal;

            topbarBg = R.drawable.topbar_bg_2;

            toolbarBg = R.drawable.home_toolbar_bg;

            topbarNewLineBg = R.drawable.topbar_bg_new_line_normal_bg;
        }
    }

    /**
     * Resolves the skin-dependent drawables and the container once, during construction.
     */
    protected void init(Context context) {

        applyTheme(PRISActivitySetting.isDefaultSkin(context));

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tabContainer = getTabContainer();
    }

    /**
     * Applied to a tab's title only in the left-aligned branch of addTab.
     */
    private int tabPadding;

    /**
     * Rebuilds every tab so the new padding also reaches existing tabs; before a pager is
     * attached, it only stores the value.
     */
    public void setTabPadding(int tabPadding) {

        this.tabPadding = tabPadding;

        populateTabs();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * Finds the tab by comparing each TabView's index. Dividers are skipped by the type check, so
     * their child positions do not matter.
     */
    @Override
    public void setNewMessageFlag(int index, boolean flag) {
        int count = tabContainer.getChildCount();

        TabView view = null;

        for (int i = 0; i < count; i++) {
            View childV = tabContainer.getChildAt(i);
            if (!(childV instanceof TabView)) {
                continue;
            }

            view = (TabView) childV;
            if (view.getIndex() == index) {
                break;
            }
        }

        if (view != null) {
            view.setNewMessageFlage(flag);
        }
    }

    /**
     * Uses the same lookup as setNewMessageFlag, then raises the flag and shows the hot mark,
     * which also hides the tip image.
     */
    public void setTabNewIcon(int index) {
        int count = tabContainer.getChildCount();

        TabView view = null;

        for (int i = 0; i < count; i++) {
            View childV = tabContainer.getChildAt(i);
            if (!(childV instanceof TabView)) {
                continue;
            }

            view = (TabView) childV;
            if (view.getIndex() == index) {
                break;
            }
        }

        if (view != null) {
            view.setNewMessageFlage(true);
            view.showHotMark();
        }
    }

    /**
     * A non-positive argument keeps the previously stored value, so passing 0 leaves that part
     * unchanged. Stored values are reused by addTab for tabs built later.
     */
    public void setTabTextStyle(int titleColorId, int titleTextSize) {

        if (titleColorId > 0) {

            this.titleColorId = titleColorId;
        }

        if (titleTextSize > 0) {

            this.titleTextSize = titleTextSize;
        }

        int count = tabContainer.getChildCount();

        for (int i = 0; i < count; ++i) {

            View localView = tabContainer.getChildAt(i);

            if (!(localView instanceof TabView)) {
                continue;
            }

            TabView tabView = (TabView) localView;

            if (this.titleColorId > 0) {

                tabView.setTitleTextColorId(this.titleColorId);
            }

            // This tests the parameter, not the field, so a call that passes 0 for the size leaves
            // existing tabs at their current size.
            if (titleTextSize > 0) {

                tabView.setTitleTextSize(titleTextSize);
            }
        }
    }

    /**
     * Takes effect on the next addTab or reset, not on tabs already shown.
     */
    public void setTabIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    protected boolean tabLeftAlign = false;

    /**
     * Read only in addTab, so it must be set before tabs are populated.
     */
    public void setmIsTabLeftAlign(boolean isTabLeftAlign) {
        tabLeftAlign = isTabLeftAlign;
    }

    /**
     * populateTabs uses this flag to insert dividers and setCurrentItem uses it to find child
     * positions, so it has to match how the current tabs were built.
     */
    public void setHasLineSeg(boolean hasLineSeg) {
        this.hasLineSeg = hasLineSeg;
    }

    /**
     * tabBg_ of -1 means "use the indicator type's drawable". Any other value goes through
     * setTabViewBg, which records it so reset can re-resolve it per skin via applySkin. The page
     * index also becomes the view id. An iconResId of 0 or less removes the title's compound
     * drawable.
     */
    public void addTab(final int index, String text, int iconResId, int tabBg_) {

        final TabView tabView =
                (TabView) inflater.inflate(R.layout.tab_view_layout, tabContainer, false);
        tabView.setIndex(index);
        tabView.setId(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        if (iconResId > 0) {
            tabView.setIconVisibility(View.VISIBLE);
            tabView.setIconResousId(iconResId);
        } else {
            tabView.setIconVisibility(View.GONE);
        }
        if (titleColorId > 0) {
            tabView.setTitleTextColorId(titleColorId);
        }
        if (titleTextSize > 0) {
            tabView.setTitleTextSize(titleTextSize);
        }
        tabView.setTitle(text);
        tabView.setNewMessageFlage(false);

        if (tabBg_ == -1) {

            int tabBg_res = defaultBg;

            if (indicatorType == 2) {
                tabBg_res = arrowBg;
            } else if (indicatorType == 1) {
                tabBg_res = tabBg;
            } else if (indicatorType == 3) {
                tabBg_res = normalBg;
            } else if (indicatorType == 4) {
                tabBg_res = newLineBg;
            }
            tabView.setBackgroundResource(tabBg_res);
        } else {
            tabView.setTabViewBg(tabBg_);
        }
        LinearLayout.LayoutParams params;
        // Left-aligned tabs wrap their content and take tabPadding. Otherwise each tab gets width
        // 0 and weight 1 and shares what is left after fixed-width children. For example, 4 tabs
        // and 3 four-pixel dividers on a 1080px strip give each tab (1080 - 12) / 4 = 267px.
        if (tabLeftAlign) {
            params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }

            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.MATCH_PARENT;
            tabView.setTabPadding(tabPadding);
        } else {
            params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            }

            params.width = 0;
            params.height = LayoutParams.MATCH_PARENT;
            params.weight = 1;
        }
        tabContainer.addView(tabView, params);
    }

    /**
     * The divider is a plain View that is 4 raw pixels wide and full height. It is not a TabView,
     * so every lookup loop skips it, but it still takes a child slot, which setCurrentItem allows
     * for.
     */
    public void addDivider() {

        View localView = new View(context);

        localView.setBackgroundResource(R.drawable.home_toolbar_line);

        LinearLayout.LayoutParams localp =
                new LinearLayout.LayoutParams(4, LayoutParams.MATCH_PARENT);

        tabContainer.addView(localView, localp);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(arg0, arg1, arg2);
        }
    }

    /**
     * Updates the tab highlight before forwarding, so the external listener sees tabs that already
     * match the new page.
     */
    @Override
    public void onPageSelected(int arg0) {

        setCurrentItem(arg0);

        if (pageChangeListener != null) {

            pageChangeListener.onPageSelected(arg0);
        }
    }

    /**
     * The adapter must be set before this call, or it throws. Registering with
     * setOnPageChangeListener replaces any listener already on the pager, so other code should
     * register through this class's setOnPageChangeListener, which receives the forwarded events.
     * Passing the pager already attached returns without rebuilding.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;

        view.setOnPageChangeListener(this);

        populateTabs();
    }

    /**
     * Returns silently without a pager or adapter. Old children are removed with
     * removeAllViewsInLayout, and the requestLayout at the end brings the new set on screen.
     */
    public void populateTabs() {
        if (viewPager == null) {
            return;
        }

        if (viewPager.getAdapter() == null) {
            return;
        }

        if ((tabContainer != null) && (tabContainer.getChildCount() > 0)) {
            tabContainer.removeAllViewsInLayout();
        }

        IconPagerAdapter iconAdapter = null;

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof IconPagerAdapter) {
            iconAdapter = (IconPagerAdapter) adapter;
        }

        // A null page title becomes an empty string. A plain adapter gives icon 0 (no icon) and
        // background -1 (indicator-type drawable); an IconPagerAdapter supplies both per page.
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            if (title == null) {
                title = emptyTitle;
            }

            int icon = iconAdapter != null ? iconAdapter.getIcon(i) : 0;

            int bg = -1;
            if (iconAdapter != null) {
                bg = iconAdapter.getColor(i);
            }
            addTab(i, title.toString(), icon, bg);

            // Dividers go only between tabs, so 3 pages give the children tab, divider, tab,
            // divider, tab.
            if (hasLineSeg) {

                // 加分割线
                if (i != count - 1) {

                    addDivider();
                }
            }

        }

        // Keeps the remembered page in range after the adapter shrinks. For example, currentItem 5
        // with 3 pages becomes 2. With 0 pages it stays unchanged.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);

        // A single page hides the whole strip; zero pages leaves it visible and empty.
        if (count == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }

        requestLayout();
    }

    /**
     * Does nothing until a pager is attached. Otherwise it moves the pager, which may call
     * onPageSelected and so reenter this method with the same item.
     */
    public void setCurrentItem(int item) {

        if (viewPager != null) {

            currentItem = item;

            viewPager.setCurrentItem(item, smoothScroll);

            int count = tabContainer.getChildCount();

            for (int i = 0; i < count; i++) {

                View child = tabContainer.getChildAt(i);

                if (!(child instanceof TabView)) {
                    continue;
                }

                // 因为存在分割线，所以需要选择到2*item
                boolean isSelected = (i == item * (hasLineSeg ? 2 : 1));

                // With dividers, item 2 matches child 4 (tab, div, tab, div, tab); without them,
                // child index equals page index.
                child.setSelected(isSelected);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    protected static final CharSequence emptyTitle = "";

    /**
     * A skin change is handled exactly like reset.
     */
    @Override
    public void onSkinChanged() {
        reset();
    }

    /**
     * Re-reads the skin, refreshes text color, and re-resolves backgrounds. Tabs that got an
     * explicit color from the adapter re-map it through applySkin; the rest take the
     * indicator-type drawable from the freshly chosen fields. Text size is not touched.
     */
    @Override
    public void reset() {

        applyTheme(PRISActivitySetting.isDefaultSkin(context));

        int count = tabContainer.getChildCount();

        for (int i = 0; i < count; i++) {

            View child = tabContainer.getChildAt(i);

            if (!(child instanceof TabView)) {
                continue;
            }

            TabView tabView = ((TabView) child);

            if (titleColorId > 0) {

                tabView.setTitleTextColorId(titleColorId);
            }

            if (tabView.hasTabBg()) {

                tabView.applySkin();

            } else {

                int tabBg_res = defaultBg;

                if (indicatorType == 2) {
                    tabBg_res = arrowBg;
                } else if (indicatorType == 1) {
                    tabBg_res = tabBg;
                } else if (indicatorType == 3) {
                    tabBg_res = normalBg;
                } else if (indicatorType == 4) {
                    tabBg_res = newLineBg;
                }
                tabView.setBackgroundResource(tabBg_res);
            }
        }
    }

    /**
     * Called when the user clicks the tab of the page that is already showing.
     */
    public interface OnTabReselectedListener {

        void onTabReselected(int position);
    }

}
