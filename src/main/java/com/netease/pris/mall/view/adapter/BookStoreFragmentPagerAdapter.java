/*
 * Supplies one BookStoreContentFragment page per CenterNode, plus the tab view for each page. Page
 * titles are cut to two characters, while the custom tab view shows the full name in the app's
 * typeface. A null node list gives zero pages.
 */
package com.netease.pris.mall.view.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.R;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.fragments.adapters.IconPagerAdapter;
import com.netease.pris.mall.fragment.view.BookStoreContentFragment;
import com.netease.pris.util.font.PrisFontManager;

import java.util.List;

public class BookStoreFragmentPagerAdapter extends IconPagerAdapter {
    private List<CenterNode> nodes;

    public BookStoreFragmentPagerAdapter(FragmentManager fm, List<CenterNode> nodes) {
        super(fm);
        this.nodes = nodes;
    }

    @Override
    public int getCount() {
        return (nodes == null) ? 0 : nodes.size();
    }

    @Override
    public Fragment getItem(int position) {
        return BookStoreContentFragment.newInstance(getNode(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        String result = getNode(position).getName();
        // A name longer than two characters keeps only its first two, so "ABCD" becomes "AB".
        // Shorter or empty names are returned unchanged.
        if (!TextUtils.isEmpty(result) && result.length() > 2) {
            title = result.substring(0, 2);
        } else {
            title = result;
        }
        return title;
    }

    private CenterNode getNode(int position) {
        return nodes.get(position);
    }

    /**
     * Inflated with no parent, using the application context from ContextUtil. The tab text uses
     * the typeface from PrisFontManager.
     */
    public View createTabView(int position) {
        View view = View.inflate(ContextUtil.getContext(), R.layout.view_book_store_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setTypeface(PrisFontManager.getInstance().getTypeface(), Typeface.NORMAL);
        textView.setText(getNode(position).getName());
        return view;
    }

}
