package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/** The pages of an AbsViewPager: how many, the view of each, and its size along the paging axis. */
public abstract class ViewPagerAdapter {
    public abstract int getCount();

    public abstract View getItem(int position);

    public abstract void destroyItem(int position, View view);

    public abstract int getViewSize(int index, int width, int height);

    public abstract void setCurrentItem(int position, View item);
}
