package com.netease.category.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.netease.category.R;
import com.netease.pris.atom.data.CenterNode;

import java.util.List;

/**
 * One page per category node, with a tab view showing the node's name. Keeps the fragments that
 * are alive so callers can reach them by position.
 */
abstract class CategoryTabPagerAdapter extends FragmentPagerAdapter {
    protected final Context context;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    CategoryTabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    protected abstract List<CenterNode> getNodes();

    @Override
    public int getCount() {
        List<CenterNode> nodes = getNodes();
        return nodes == null ? 0 : nodes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getNodes().get(position).getName();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    public View getTabView(int position) {
        View view = View.inflate(context, R.layout.book_category_tab_item, null);
        ((TextView) view.findViewById(R.id.tv_name)).setText(getPageTitle(position));
        return view;
    }
}
