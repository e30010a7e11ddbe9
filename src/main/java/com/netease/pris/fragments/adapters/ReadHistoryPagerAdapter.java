/*
 * Single-page pager adapter whose only page is a ReadHistoryFragment, created with argument 0 on
 * each getItem call.
 */
package com.netease.pris.fragments.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.pris.mall.fragment.view.ReadHistoryFragment;

public class ReadHistoryPagerAdapter extends IconPagerAdapter {

    private final Context context;

    public ReadHistoryPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
    }

    @Override
    public int getCount() {
        return 1;
    }

    public ReadHistoryFragment getHistoryFragment (int position) {
        // Any position other than 0 returns null; with getCount returning 1, the pager only asks
        // for position 0.
        ReadHistoryFragment f = null;
        switch (position) {
            case 0:
                f = ReadHistoryFragment.newInstance(0);
                break;
        }
        return f;
    }

    @Override
    public Fragment getItem(int i) {
        return getHistoryFragment(i);
    }
}
