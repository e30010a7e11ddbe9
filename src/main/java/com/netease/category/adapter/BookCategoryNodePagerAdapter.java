package com.netease.category.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.category.fragment.BookCategoryListFragment;
import com.netease.pris.atom.data.CenterNode;

import java.util.List;

/**
 * The sub-categories of one channel, one book list each.
 */
public class BookCategoryNodePagerAdapter extends CategoryTabPagerAdapter {
    private final CenterNode channelNode;

    public BookCategoryNodePagerAdapter(Context context, FragmentManager fm, CenterNode channelNode) {
        super(context, fm);
        this.channelNode = channelNode;
    }

    @Override
    protected List<CenterNode> getNodes() {
        return channelNode.getNode();
    }

    @Override
    public Fragment getItem(int position) {
        CenterNode node = getNodes().get(position);
        return BookCategoryListFragment.newInstance(node.getName(), node.getUrl(), channelNode.getName(), false, position);
    }
}
