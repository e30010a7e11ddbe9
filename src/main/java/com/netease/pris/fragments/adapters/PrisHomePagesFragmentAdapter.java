/*
 * Four-tab home pager adapter whose constructor fills the icon, title and color lists in the same
 * tab order. Positions map to tab ids 1000 to 1003 through two static functions, and getItem picks
 * the page by id. The store page is built directly, while the other three pages come from ARouter
 * routes. When disabled through setEnabled, getItem returns a plain BaseFragment for every
 * position.
 */
package com.netease.pris.fragments.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.activity.util.ResUtil;
import com.netease.fragment.BaseFragment;
import com.netease.pris.R;
import com.netease.pris.mall.fragment.view.BookStoreFragment;

import java.util.ArrayList;

public class PrisHomePagesFragmentAdapter extends IconPagerAdapter {

    /**
     * Read on each getItem call, so changing it only affects pages created afterwards; pages
     * already instantiated are kept.
     */
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public PrisHomePagesFragmentAdapter(FragmentManager fm) {
        super(fm);
        initIcons();
        initTitles();
        initColors();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        if (!enabled) {
            fragment = new BaseFragment();
        } else {
            // tab ids: 1000 shelf, 1001 store, 1002 category, 1003 self
            switch (getIdForPosition(position)) {
                case 1000:
                    // The navigation result is cast to BaseFragment, so the route must resolve to
                    // a BaseFragment subclass or the cast throws.
                    fragment = (BaseFragment) ARouter.getInstance().build("/module_book_shelf/BookShelfFragment").navigation();
                    break;
                case 1001:
                    fragment = new BookStoreFragment();
                    break;
                case 1002:
                    fragment = (BaseFragment) ARouter.getInstance().build("/module_category/BookCategoryFragment").navigation();
                    break;
                case 1003:
                    fragment = (BaseFragment) ARouter.getInstance().build("/app/SelfFragment").navigation();
                    break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }


    /**
     * Inverse of getIdForPosition; example: 1002 gives 2, while 1000 or any unknown id falls back
     * to position 0.
     */
    public static int getPositionForId(int fragmentId) {
        int position = 0;
        switch (fragmentId) {
            case 1001:
                position = 1;
                break;
            case 1002:
                position = 2;
                break;
            case 1003:
                position = 3;
                break;
        }
        return position;
    }

    /**
     * Any position outside 1 to 3, such as 0, -1 or 7, falls back to id 1000.
     */
    public static int getIdForPosition(int position) {
        int id = 1000;
        switch (position) {
            case 1:
                id = 1001;
                break;
            case 2:
                id = 1002;
                break;
            case 3:
                id = 1003;
                break;
        }
        return id;
    }

    /**
     * Entry order must match the position-to-id mapping, since getIcon looks icons up by position.
     */
    private void initIcons() {
        ArrayList<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.pris_main_tab_icon_book_selector);
        icons.add(R.drawable.pris_main_tab_icon_discover_selector);
        icons.add(R.drawable.pris_main_tab_icon_sort_selector);
        icons.add(R.drawable.pris_main_tab_icon_mime_selector);
        addIcons(icons);
    }

    /**
     * Titles are resolved once, at construction, in the same tab order as the icons.
     */
    private void initTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(ResUtil.getString2(R.string.main_home_book_tab_title_text));
        titles.add(ResUtil.getString2(R.string.main_book_store_tab_title_text));
        titles.add(ResUtil.getString2(R.string.main_book_sort_tab_title_text));
        titles.add(ResUtil.getString2(R.string.main_home_shelf_tab_title_text));
        addTitles(titles);
    }

    /**
     * Every tab gets the same color resource id; getColor returns this resource id, not a resolved
     * color value.
     */
    private void initColors() {
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(R.color.translucent);
        colors.add(R.color.translucent);
        colors.add(R.color.translucent);
        colors.add(R.color.translucent);
        addColors(colors);
    }

}
