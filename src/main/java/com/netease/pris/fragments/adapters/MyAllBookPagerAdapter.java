/*
 * Two-page pager adapter: position 0 builds a MyAllBookFragment and position 1 a
 * PublicBookListFragment, a new instance on each getItem call. It also builds tab views by
 * inflating a tab layout and labelling it with the inherited page title, so a tab shows text only
 * if titles were added through addTitles.
 */
package com.netease.pris.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.fragment.HomeBaseFragment;
import com.netease.pris.R;
import com.netease.pris.fragments.MyAllBookFragment;
import com.netease.pris.fragments.PublicBookListFragment;

public class MyAllBookPagerAdapter extends IconPagerAdapter {
    /**
     * Only used to get the LayoutInflater for tab views.
     */
    private Context context;
    public MyAllBookPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        HomeBaseFragment fragment = null;
        // Any position other than 0 or 1 leaves the fragment null.
        switch (position) {
            case 0:
                fragment = new MyAllBookFragment();
                break;
            case 1:
                fragment = new PublicBookListFragment();
                break;
        }
        return fragment;
    }

    public View createTabView(int position) {
        // Inflated without a parent, so layout params are set by hand below; the label is null
        // when no titles were added.
        View view = LayoutInflater.from(context).inflate(R.layout.home_book_store_node_item_layout, null);
        ((TextView) view.findViewById(R.id.title)).setText(getPageTitle(position));
        ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(param);
        return view;
    }
}
