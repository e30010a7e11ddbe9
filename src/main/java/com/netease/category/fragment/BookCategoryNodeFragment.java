/*
 * Shows one category channel as a row of tabs over a pager of child list pages, where the tabs are
 * the channel's child nodes fetched from the network. The channel node and its sibling position
 * arrive as arguments from newInstance. tryInit is called from onCreateView for position 0, or
 * from setUserVisibleHint once the view exists, and canInitialize starts loadData. A successful
 * load stores the children on channelNode, and initPagerAndTabs builds the adapter and custom tab
 * views from them; failures and empty results switch the LoadingStateContainer to an error or
 * no-content state. channelNode and lastPosition are saved and restored across recreation, and
 * userVisible gates the tab statistics.
 */
package com.netease.category.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.category.R;
import com.netease.category.adapter.BookCategoryNodePagerAdapter;
import com.netease.category.view.MyTabLayout;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.statistic.MAStatistic;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookCategoryNodeFragment extends HomeBaseFragment {
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private BookCategoryNodePagerAdapter pagerAdapter;
    private CenterNode channelNode;
    /**
     * Index of the selected tab. It is restored from saved state, updated on every tab selection
     * and used by initPagerAndTabs to preselect a tab.
     */
    private int lastPosition;
    /**
     * Position of this channel among its siblings, read from the arguments; only position 0 loads
     * eagerly in onCreateView.
     */
    private int channelNodePosition;
    /**
     * The in-flight load. It is cancelled before a new one is issued and when the view is
     * destroyed, so at most one request per fragment is outstanding.
     */
    private GetBaseRequest request;
    private LoadingStateContainer loadingStateContainer;
    /**
     * Mirrors setUserVisibleHint; tab statistics are reported only while it is true.
     */
    private boolean userVisible = false;
    /**
     * Becomes true at the end of onCreateView, so setUserVisibleHint does not start loading before
     * the views have been bound.
     */
    private boolean viewCreated = false;
    private Gson gson = new Gson();

    public static BookCategoryNodeFragment newInstance(CenterNode channelNode, int position) {
        final BookCategoryNodeFragment channelNodeFragment = new BookCategoryNodeFragment();
        Bundle args = new Bundle();
        args.putParcelable("new_extra_channel_node", channelNode);
        args.putInt("extra_channel_node_position", position);
        channelNodeFragment.setArguments(args);
        return channelNodeFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set the way newInstance sets them; without them getArguments()
        // returns null and this line throws.
        channelNode = getArguments().getParcelable("new_extra_channel_node");
        channelNodePosition = getArguments().getInt("extra_channel_node_position");
        if (channelNode == null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_category_node_fragment_layout, null);
        bindViews(view);
        // On recreation, the saved node (including any children already loaded into it) and the
        // last selected tab replace the argument values. No load starts here; it waits for a
        // visibility hint.
        if (savedInstanceState != null) {
            channelNode = savedInstanceState.getParcelable("new_extra_channel_node");
            lastPosition = savedInstanceState.getInt("new_extra_last_position", 0);
        } else {
            // A fresh fragment at position 0 initializes at once; the others wait until
            // setUserVisibleHint(true) arrives after viewCreated is set.
            if (channelNodePosition == 0) {
                tryInit();
            }
        }
        viewCreated = true;
        return view;
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.info_viewpager);
        tabLayout = (MyTabLayout) view.findViewById(R.id.tab_layout);
        loadingStateContainer = (LoadingStateContainer) view.findViewById(R.id.loading_state_container);
        loadingStateContainer.setLoadStateListener(loadStateListener);
    }

    @Override
    public boolean canInitialize() {
        loadData();
        return true;
    }

    /**
     * Must run only after channelNode has received its children, since the adapter and the tab
     * count come from them.
     */
    private void initPagerAndTabs() {
        loadingStateContainer.hideContent();
        pagerAdapter = new BookCategoryNodePagerAdapter(getContext(), getChildFragmentManager(), channelNode);
        // Keeps up to ten pages on each side of the current one alive, so child list fragments
        // keep their loaded state while switching between nearby tabs.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new MyTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(MyTabLayout.Tab tab) {
                // Recording the tab here is what lets onSaveInstanceState restore it; the pager
                // jumps without animation.
                lastPosition = tab.getPosition();
                viewPager.setCurrentItem(lastPosition, false);
                reportTabStatistic(tab.getPosition(), true);
            }

            @Override
            public void onTabUnselected(MyTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(MyTabLayout.Tab tab) {
                reportTabStatistic(tab.getPosition(), true);
            }
        });
        // Each tab gets the adapter's custom view, and only the one at lastPosition is marked
        // selected. With four tabs and a restored lastPosition of 2, tab 2 is selected, the pager
        // jumps to page 2 and one statistic is reported, while tabs 0, 1 and 3 stay unselected.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            MyTabLayout.Tab tab = tabLayout.getTabAt(i);
            View selectTabView = pagerAdapter.getTabView(i);
            if (i == lastPosition) {
                selectTabView.setSelected(true);
                viewPager.setCurrentItem(lastPosition, false);
                reportTabStatistic(lastPosition, true);
            } else {
                selectTabView.setSelected(false);
            }
            tab.setCustomView(selectTabView);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // Initialize the newly selected page a little later, once the pager has settled
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter becomes null once onDestroyView has run, which can happen within
                    // the 200 ms delay, and the page fragment may not be attached, so both are
                    // checked before tryInit.
                    BookCategoryListFragment f = pagerAdapter == null ? null : (BookCategoryListFragment) pagerAdapter.getFragment(position);
                    if (f != null && f.isAdded()) {
                        f.tryInit();
                    }
                }
            }, 200L);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    private void reportTabStatistic(int position, boolean isClick) {
        // Reports only while visible and when the position indexes an existing child; with three
        // children, position 3 is skipped.
        if (userVisible && channelNode != null && channelNode.getNode() != null && position < channelNode.getNode().size()) {
            CenterNode childNode = channelNode.getNode().get(position);
            if (childNode != null) {
                MAStatistic.trackPoint("a7-4", childNode.getName());
            }
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reapplies a pending skin and, once the view exists, initializes;
        // becoming hidden only clears userVisible.
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (skinDirty) {
                applySkin();
            }
            if (viewCreated) {
                tryInit();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && skinDirty) {
            applySkin();
        }
    }

    @Override
    public void onDestroyView() {
        // With pager, tabs and adapter released, the delayed page initialization and markSkinDirty
        // find no adapter and do nothing for this view; the outstanding request is cancelled as
        // well.
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
            tabLayout = null;
        }
        pagerAdapter = null;
        if (request != null) {
            request.cancel();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the node together with any children loaded into it, so a restored fragment
            // keeps its channel data and selected tab.
            outState.putParcelable("new_extra_channel_node", channelNode);
            outState.putInt("new_extra_last_position", lastPosition);
        }
    }

    @Override
    public int getSkinStyle() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    @Override
    public void markSkinDirty() {
        // Also marks each existing page fragment; pages the adapter has not created yet come back
        // null and are skipped.
        super.markSkinDirty();
        if (pagerAdapter != null) {
            int count = pagerAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Fragment fragment = pagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof HomeBaseFragment) {
                    ((HomeBaseFragment) fragment).markSkinDirty();
                }
            }
        }
    }

    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            loadingStateContainer.showLoading();
            loadData();
        }

        @Override
        public void onNoNetworkRetry() {
            loadingStateContainer.showLoading();
            loadData();
        }
    };

    /**
     * Requires channelNode to be non-null, since its URL is read unconditionally; the gender
     * preference and the fixed "1" are sent with it.
     */
    private void loadData() {
        String genderResult = PrefConfig.getGenderSelectResult();
        if (request != null) {
            request.cancel();
        }

        request = new PrisRequestGet<List<CenterNode>>()
                .withTriple(channelNode.getUrl(), genderResult, "1")
                .withConverter(new BaseConverter<ResponseEntity, List<CenterNode>>() {
                    @Override
                    public List<CenterNode> convert(ResponseEntity responseEntity) {
                        // Accepts only a response whose first "list" entry has module 30, and
                        // parses that entry's "labels" array into child nodes. For
                        // {"list":[{"module":30,"labels":[...]}]} the labels become the list; an
                        // empty list or another module yields null, which shows the no-content
                        // state.
                        JSONObject jsonObject = responseEntity.getJsonData();
                        JSONArray jsonArray = jsonObject.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject dataObject = jsonArray.optJSONObject(0);
                            if (dataObject != null && dataObject.optInt("module") == 30) {
                                List<CenterNode> list = gson.fromJson(dataObject.optJSONArray("labels").toString(), new TypeToken<List<CenterNode>>() {
                                }.getType());
                                return list;
                            }
                        }

                        return null;
                    }
                })
                .execute(new BaseCallBack<List<CenterNode>>() {
                    @Override
                    public void onSuccess(List<CenterNode> childNodeList) {
                        if (childNodeList != null && childNodeList.size() > 0) {
                            // Children are stored on the channel itself, so the adapter, the tab
                            // statistics and the saved state all index the same list.
                            channelNode.setNode(childNodeList);
                            initPagerAndTabs();
                        } else {
                            loadingStateContainer.showNoContentWithImage(R.drawable.no_search_result_pic, R.string.no_data_error_text);
                        }
                    }

                    @Override
                    public void onError(ResponseError error) {
                        int code = error.code;
                        handleLoadError(code);
                    }

                });

    }

    private void handleLoadError(int code) {
        // A code of -200 selects the no-network state with its own retry; every other code shows
        // the generic load error.
        if (code == -200) {
            loadingStateContainer.showNoNetwork();
        } else {
            loadingStateContainer.showLoadError();
        }
    }


}
