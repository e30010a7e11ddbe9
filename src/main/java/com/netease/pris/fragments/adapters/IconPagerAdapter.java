/*
 * Base pager adapter that keeps per-tab titles, icon resource ids and color ids in parallel lists,
 * and caches each live page fragment by position. Subclasses fill the lists through the add
 * methods and override getItem and getCount. Each getter returns a fallback value for any position
 * outside its list. The cache is filled when the pager instantiates a page and emptied when it
 * destroys one, so getCachedFragment only sees pages the pager currently holds.
 */
package com.netease.pris.fragments.adapters;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class IconPagerAdapter extends FragmentStatePagerAdapter {

    protected ArrayList<String> titles = new ArrayList<String>();
    protected ArrayList<Integer> icons = new ArrayList<Integer>();
    protected ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * Each non-empty addTitles call reallocates this as all-false, with the length of that call's
     * list rather than of the accumulated titles.
     */
    protected boolean[] flags;
    /**
     * Maps position to fragment for the pages currently held; a SparseArray avoids boxing the int
     * keys.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public IconPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    public int getIcon(int position) {
        // Example: with four icons, position 4 or -1 returns 0 instead of throwing.
        return position > -1 && position < this.icons.size() ? this.icons.get(position) : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position > -1 && position < this.titles.size() ? this.titles.get(position) : null;
    }

    public int getColor(int position) {
        return position > -1 && position < this.colors.size() ? this.colors.get(position) : -1;
    }

    /**
     * Appends, so calling twice repeats the titles; a null or empty list leaves both titles and
     * flags untouched.
     */
    public void addTitles(ArrayList<String> titles) {
        if (titles != null && titles.size() > 0) {
            this.titles.addAll(titles);
            this.flags = new boolean[titles.size()];
        }
    }

    public void addIcons(ArrayList<Integer> icons) {
        if (icons != null && icons.size() > 0) {
            this.icons.addAll(icons);
        }
    }

    public void addColors(ArrayList<Integer> colors) {
        if (colors != null && colors.size() > 0) {
            this.colors.addAll(colors);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state without calling getItem,
        // so caching here covers both restored and new pages.
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed from the cache before the superclass removes the page, so getCachedFragment
        // never hands out a destroyed page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null for any position not currently instantiated.
     */
    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
