/*
 * Hosts one rank category as a vertical tab indicator beside a pager of RankListFragment pages,
 * one per SubRankNavigation. The inner adapter creates each page from its navigation's selected
 * URL, passing rankType as main index and the page position as sub index. When a RankTypeChanged
 * for this rank type arrives, the chosen NaviInfo of the current page is flagged and a
 * RankRefreshEvent is posted, which the matching RankListFragment uses to reload. Page selections
 * and RankSelectEvents are logged through MAStatistic with a code picked by rankType.
 */
package com.netease.library.ui.store.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.netease.fragment.BaseFragment;
import com.netease.library.net.model.NaviInfo;
import com.netease.library.net.model.SubRankNavigation;
import com.netease.library.ui.store.event.RankRefreshEvent;
import com.netease.library.ui.store.event.RankSelectEvent;
import com.netease.library.ui.store.event.RankTypeChanged;
import com.netease.library.ui.store.view.VerticalPagerIndicator;
import com.netease.pris.R;
import com.netease.pris.activity.view.PrisRankViewPager;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BookRankFragment extends BaseFragment {

    private String rankName;// 排行榜名字
    private int rankType;
    private int currentPosition; //子排行viewpager当前的position
    /**
     * The same list the pager adapter reads; onEvent(RankTypeChanged) flips the selected flags of
     * its NaviInfo entries in place.
     */
    List<SubRankNavigation> navigations;

    private VerticalPagerIndicator indicator;
    private PrisRankViewPager viewPager;
    private RankListPagerAdapter pagerAdapter;

    private boolean viewCreated = false;

    /**
     * index becomes rankType in onCreate and is later handed to each page as its main index.
     */
    public static BookRankFragment newInstance(String name, ArrayList<SubRankNavigation> navigations, int index) {
        BookRankFragment fragment = new BookRankFragment();
        Bundle args = new Bundle();
        args.putString("extra_name", name);
        args.putInt("extra_index", index);
        args.putParcelableArrayList("extra_sub_navigation_list", navigations);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only the arguments, so currentPosition starts at 0 whenever the fragment is
        // recreated.
        Bundle args = getArguments();
        rankName = args.getString("extra_name");
        rankType = args.getInt("extra_index");
        navigations = args.getParcelableArrayList("extra_sub_navigation_list");
        // Built once per fragment instance and reattached in onCreateView; the child fragment
        // manager keeps the pages owned by this fragment.
        pagerAdapter = new RankListPagerAdapter(getChildFragmentManager(), navigations);
        currentPosition = 0;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_book_rank_layout, container, false);
        indicator = (VerticalPagerIndicator) root.findViewById(R.id.vertical_indicator);
        viewPager = (PrisRankViewPager) root.findViewById(R.id.rank_list_viewpager);
        // Keeps one page on each side of the visible one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setAllowedScrolling(false);
        indicator.setViewPager(viewPager);
        indicator.selectTab(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // currentPosition is what both event handlers use to find the visible page.
                currentPosition = i;
                indicator.selectTab(currentPosition);
                MAStatistic.trackPoint(getStatCode(), new String[]{String.valueOf(currentPosition)});
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        int[] size = PhoneUtil.getScreenSize(getContext());
        // Splits the screen width into 164 and 586 parts of 750; on a 1080-pixel screen that gives
        // 236 and 843 after integer truncation, one pixel short of the full width. Multiplying
        // before dividing keeps the truncation to a single step.
        int indicatorWidth = size[0] * 164 / 750;
        int contentWith = size[0] * 586 / 750;
        ViewGroup.LayoutParams indicatorLayoutParams = indicator.getLayoutParams();
        indicatorLayoutParams.width = indicatorWidth;
        ViewGroup.LayoutParams contentLayoutParams = viewPager.getLayoutParams();
        contentLayoutParams.width = contentWith;

        // Runs after the page listener is attached, so jumping to a preselected page also updates
        // currentPosition, the indicator and the statistic.
        selectInitialPage();
        viewCreated = true;
        return root;
    }

    /**
     * Picks the first navigation flagged selected; when none is flagged, or the first one is, the
     * pager stays on page 0 and setCurrentItem is not called.
     */
    private void selectInitialPage() {
        int initialPage = 0;
        int size = navigations.size();
        for (int i = 0; i < size; i++) {
            boolean selected = navigations.get(i).selected;
            if (selected) {
                initialPage = i;
                break;
            }
        }
        if (initialPage != 0) {
            viewPager.setCurrentItem(initialPage);
        }
    }

    /**
     * State-saving pager adapter: pages beyond the offscreen limit are destroyed and later rebuilt
     * through getItem.
     */
    public class RankListPagerAdapter extends FragmentStatePagerAdapter {

        List<SubRankNavigation> navigations;

        public RankListPagerAdapter(FragmentManager fm, List<SubRankNavigation> navigations) {
            super(fm);
            this.navigations = navigations;
        }

        @Override
        public Fragment getItem(int i) {
            // Reads the outer fragment's list rather than this adapter's field; both hold the list
            // from onCreate. Position i becomes the page's sub index, matching the currentPosition
            // later put into RankRefreshEvent.
            return RankListFragment.newInstance(rankName, BookRankFragment.this.navigations.get(i).getSelectedUrl(), rankType, i, BookRankFragment.this.navigations.get(i).name);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null list so the pager shows no pages.
            return navigations == null ? 0 : navigations.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return navigations.get(position).name;
        }
    }

    /**
     * Only the current page's NaviInfo list is touched: every entry is cleared, then the one at
     * the event's selected index is flagged and its url kept. For example, selectedIndex 2 over
     * four entries leaves only entry 2 selected and posts its url; an index outside the list
     * clears all flags and posts nothing.
     */
    public void onEvent(RankTypeChanged event) {
        if (event != null && event.getRankType() == rankType) {
            String selectedUrl = null;
            List<NaviInfo> naviInfoList = navigations.get(currentPosition).navis;
            int size = naviInfoList.size();
            for (int i = 0; i < size; i++) {
                naviInfoList.get(i).selected = false;
                if (i == event.getSelectedIndex()) {
                    naviInfoList.get(i).selected = true;
                    selectedUrl = naviInfoList.get(i).url;
                }
            }
            if (!TextUtils.isEmpty(selectedUrl)) {
                // Built from rankType and currentPosition, the pair the visible page received as
                // main and sub index, so only that RankListFragment reloads.
                RankRefreshEvent refreshEvent = new RankRefreshEvent(selectedUrl, rankType, currentPosition);
                EventBus.getDefault().post(refreshEvent);
            }
        }
    }

    /**
     * Logs the visible page under this rank's code when the selection event names this rank type.
     */
    public void onEvent(RankSelectEvent event) {
        if (event != null && event.getRankType() == rankType) {
            MAStatistic.trackPoint(getStatCode(), new String[]{String.valueOf(currentPosition)});
        }
    }

    /**
     * Rank types 0 to 3 each have their own code; any other value falls back to the code for 0.
     */
    private String getStatCode() {
        String code;
        switch (rankType) {
            case 0:
                code = "a4-7";
                break;
            case 1:
                code = "a4-8";
                break;
            case 2:
                code = "a4-9";
                break;
            case 3:
                code = "a4-10";
                break;
            default:
                code = "a4-7";
        }
        return code;
    }
}
