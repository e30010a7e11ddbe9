/*
 * A variant of the tab strip whose tabs show only icons, loaded as image files from the theme
 * directory, with the strip's background image loaded the same way. Wiring to the pager matches
 * the text indicator: setViewPager registers this view as listener, and populateTabs creates one
 * TabViewTheme per page, giving page i the i-th row of tabIconNames. Every setCurrentItem marks
 * the selected child, makes each tab reload its icon for its new state, and starts a
 * background-image load. reset does the same after a skin change. There are no titles, dividers or
 * per-page adapter colors.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.framework.SkinInterface;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.base.pullrefresh.ViewCompat;
import com.netease.util.ImageUtilNew;

import imageloader.core.loader.LoadCompleteCallback;

import java.io.File;

/**
 * Tab indicator whose tab icons and background are loaded from theme image files.
 */
public class TabPageIndicatorTheme extends LinearLayout implements SkinInterface, PageIndicator {

    /**
     * loadBackground uses index 0 for a non-default skin and index 1 for the default skin.
     */
    private final String[] tabBgNames = new String[] { "home_tab_bg.png", "home_tab_bg_black.png" };

    /**
     * Each row is ordered normal, pressed, default-skin normal, default-skin pressed, which
     * matches the indexes 0 to 3 that TabViewTheme.updateIcon picks. Row i belongs to page i.
     */
    private final String[][] tabIconNames = new String[][] {
            new String[] { "home_tab_shelf_normal.png", "home_tab_shelf_press.png",
                    "home_tab_shelf_normal_black.png", "home_tab_shelf_press_black.png" },
            new String[] { "home_tab_store_normal.png", "home_tab_store_press.png",
                    "home_tab_store_normal_black.png", "home_tab_store_press_black.png" },
            new String[] { "home_tab_sort_normal.png", "home_tab_sort_press.png",
                    "home_tab_sort_normal_black.png", "home_tab_sort_press_black.png" },
            new String[] { "home_tab_home_normal.png", "home_tab_home_press.png",
                    "home_tab_home_normal_black.png", "home_tab_home_press_black.png" } };

    protected ViewPager viewPager;

    protected ViewPager.OnPageChangeListener pageChangeListener;

    protected int currentItem;

    protected OnTabReselectedListener reselectedListener;

    protected Context context;

    protected boolean smoothScroll = true;

    protected LinearLayout tabContainer;

    protected LayoutInflater inflater;

    /**
     * The old page is read before switching so a click on the current tab is reported as a
     * reselect.
     */
    private final OnClickListener tabClickListener = new OnClickListener() {
        public void onClick(View view) {
            TabViewTheme tabView = (TabViewTheme) view;
            int oldSelected = viewPager.getCurrentItem();
            int newSelected = tabView.getIndex();

            viewPager.setCurrentItem(newSelected, smoothScroll);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    public TabPageIndicatorTheme(Context context) {
        this(context, null);
    }

    public TabPageIndicatorTheme(Context context, AttributeSet attrs) {

        super(context, attrs);

        this.context = context;

        init(context);
    }

    protected LinearLayout getTabContainer() {

        return this;
    }

    protected void init(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        tabContainer = getTabContainer();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * Finds the target tab by its stored index, skipping children that are not TabViewTheme.
     */
    @Override
    public void setNewMessageFlag(int index, boolean flag) {
        int count = tabContainer.getChildCount();

        TabViewTheme view = null;

        for (int i = 0; i < count; i++) {
            View childV = tabContainer.getChildAt(i);
            if (!(childV instanceof TabViewTheme)) {
                continue;
            }

            view = (TabViewTheme) childV;
            if (view.getIndex() == index) {
                break;
            }
        }

        if (view != null) {
            view.setNewMessageFlage(flag);
        }
    }

    public void setTabNewIcon(int index) {
        int count = tabContainer.getChildCount();

        TabViewTheme view = null;

        for (int i = 0; i < count; i++) {
            View childV = tabContainer.getChildAt(i);
            if (!(childV instanceof TabViewTheme)) {
                continue;
            }

            view = (TabViewTheme) childV;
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
     * Each tab gets width 0 and weight 1, so all tabs share the strip width equally. setIconResId
     * loads an icon right away, but the tab is not selected yet; setCurrentItem reloads it once
     * selection is known.
     */
    public void addTab(final int index, String[] iconResId) {

        final TabViewTheme tabView =
                (TabViewTheme) inflater.inflate(R.layout.tab_view_theme_layout, tabContainer, false);
        tabView.setIndex(index);
        tabView.setId(index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(tabClickListener);
        tabView.setIconResId(iconResId);
        tabView.setNewMessageFlage(false);

        LinearLayout.LayoutParams params;

        params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        }

        params.width = 0;
        params.height = LayoutParams.MATCH_PARENT;
        params.weight = 1;
        tabContainer.addView(tabView, params);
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

    @Override
    public void onPageSelected(int arg0) {

        setCurrentItem(arg0);

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(arg0);
        }
    }

    /**
     * The adapter must be present or this throws. The pager's previous page-change listener is
     * replaced by this view.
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
     * Only the adapter's page count is used; titles and icons from the adapter are ignored.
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

        final int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            String[] icon = null;
            // Pages beyond the four icon rows get a null name array, and their tabs show no icon.
            if (i < tabIconNames.length)
                icon = tabIconNames[i];
            addTab(i, icon);
        }

        // Clamps the remembered page after the adapter shrinks. For example, 6 with 4 pages
        // becomes 3.
        if (count > 0 && currentItem >= count) {
            currentItem = count - 1;
        }
        setCurrentItem(currentItem);

        if (count == 1) {
            tabContainer.setVisibility(View.GONE);
        } else {
            tabContainer.setVisibility(View.VISIBLE);
        }

        requestLayout();
    }

    /**
     * Child index equals page index because no dividers are added. Selection is set before
     * updateIcon so each tab picks its pressed or normal file. Each call also starts a new
     * background load.
     */
    public void setCurrentItem(int item) {

        if (viewPager != null) {

            currentItem = item;

            viewPager.setCurrentItem(item, smoothScroll);

            int count = tabContainer.getChildCount();

            for (int i = 0; i < count; i++) {

                View child = tabContainer.getChildAt(i);

                if (!(child instanceof TabViewTheme)) {
                    continue;
                }

                boolean isSelected = (i == item);

                child.setSelected(isSelected);

                ((TabViewTheme) child).updateIcon();
            }

            loadBackground();
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onSkinChanged() {
        reset();
    }

    /**
     * Icons and background are re-read from files for the current skin; the tabs' selected states
     * are kept.
     */
    @Override
    public void reset() {
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = tabContainer.getChildAt(i);
            if (!(child instanceof TabViewTheme)) {
                continue;
            }
            ((TabViewTheme) child).refreshSkin();
        }
        loadBackground();
    }

    /**
     * Picks the background file for the current skin and loads it through ImageUtilNew. The strip
     * background changes only when the load completes; a failed load leaves the previous
     * background in place.
     */
    private void loadBackground() {
        int index = PRISActivitySetting.isDefaultSkin(context) ? 1 : 0;
        File bbg = new File(CacheManagerEx.getThemeDir() + tabBgNames[index]);
        ImageUtilNew.loadBitmap(context, bbg.getAbsolutePath(),
                new LoadCompleteCallback() {

                    public void setBackgroundBitmap(Bitmap rc) {

                        ViewCompat.setBackground(TabPageIndicatorTheme.this, new BitmapDrawable(
                                getResources(), rc));
                    }

                    @Override
                    public void onLoadComplete(Object data) {
                        setBackgroundBitmap((Bitmap) data);
                    }

                    @Override
                    public void onLoadFailed(Exception ex) {
                    }
                });
    }

    public interface OnTabReselectedListener {

        void onTabReselected(int position);
    }

}
