package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/** Wraps an adapter; when inverse, view position i shows dataset page count - 1 - i (right-to-left paging). */
public class ReversibleViewPagerAdapter extends ViewPagerAdapter {
    private final ViewPagerAdapter adapter;
    private final boolean inverse;

    public ReversibleViewPagerAdapter(ViewPagerAdapter adapter, boolean inverse) {
        this.adapter = adapter;
        this.inverse = inverse;
    }

    private int convert(int position) {
        return inverse ? adapter.getCount() - position - 1 : position;
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public View getItem(int position) {
        return adapter.getItem(convert(position));
    }

    @Override
    public void destroyItem(int position, View view) {
        adapter.destroyItem(convert(position), view);
    }

    @Override
    public int getViewSize(int index, int width, int height) {
        return adapter.getViewSize(convert(index), width, height);
    }

    @Override
    public void setCurrentItem(int position, View item) {
        adapter.setCurrentItem(convert(position), item);
    }
}
