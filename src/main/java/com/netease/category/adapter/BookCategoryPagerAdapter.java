package com.netease.category.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.category.fragment.BookCategoryListFragment;
import com.netease.category.fragment.BookCategoryNodeFragment;
import com.netease.pris.atom.data.CenterNode;

import java.util.List;

/**
 * The category home's channels: a channel with sub-categories gets a node page with its own tabs,
 * any other a book list.
 */
public class BookCategoryPagerAdapter extends CategoryTabPagerAdapter {
    private final List<CenterNode> centerNodes;

    public BookCategoryPagerAdapter(Context context, FragmentManager fm, List<CenterNode> centerNodes) {
        super(context, fm);
        this.centerNodes = centerNodes;
    }

    @Override
    protected List<CenterNode> getNodes() {
        return centerNodes;
    }

    @Override
    public Fragment getItem(int position) {
        CenterNode node = centerNodes.get(position);
        if (node.isParent()) {
            return BookCategoryNodeFragment.newInstance(node, position);
        }
        return BookCategoryListFragment.newInstance(node.getName(), node.getUrl(), node.getName(), true, position);
    }
}
