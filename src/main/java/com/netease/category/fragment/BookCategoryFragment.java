/*
 * Shows book categories as tabs over a ViewPager, with a search button and a collapsible title
 * bar. canInitialize starts loadCategories. On success, the shared centerNodes list is refilled
 * and setupTabs builds the pager adapter, the tab views and the initial selection. lastPosition is
 * the current tab index. It is written by setupTabs, the tab listener and restored state, and it
 * is read for the search channel, skin refresh, statistics and saved state. BookCategoryTitleEvent
 * messages from EventBus show or hide the title bar, but only while no title animation is running.
 */
package com.netease.category.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.tabs.TabLayout;
import com.netease.category.R;
import com.netease.category.adapter.BookCategoryPagerAdapter;
import com.netease.category.communication.ModuleCategoryRouter;
import com.netease.category.event.BookCategoryTitleEvent;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.fragment.MainGridFragment;
import com.netease.framework.SkinManager;
import com.netease.library.net.base.BaseCallBack;
import com.netease.library.net.base.BaseConverter;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.animator.AnimatorWrapper;
import com.netease.library.ui.base.animator.VerticalCollapseAnimator;
import com.netease.library.ui.base.animator.VerticalExpandAnimator;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.netparse.entity.ResponseEntity;
import com.netease.network.base.GetBaseRequest;
import com.netease.network.model.ResponseError;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.font.PrisFontManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Route(path = "/module_category/BookCategoryFragment")
public class BookCategoryFragment extends MainGridFragment implements View.OnClickListener {

    /**
     * Restores the saved tab index. Registration is guarded because onCreateView registers as
     * well: a view recreated after onDestroyView has unregistered needs to register again, while
     * the first pass must not register twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt("new_extra_last_position", 0);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so layout params from the root of the XML are
        // not resolved against the container.
        View contentView = inflater.inflate(R.layout.book_category_fragment_layout, null, false);

        initViews(contentView);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return contentView;
    }

    /**
     * centerNodes is created here, so the request callback in loadCategories, which clears and
     * refills it, depends on onCreateView having run first. The offscreen limit keeps up to four
     * pages on each side of the current one alive.
     */
    private void initViews(View contentView) {
        centerNodes = new ArrayList<CenterNode>();

        titleLayout = contentView.findViewById(R.id.home_pageview_title);
        searchButton = contentView.findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) contentView.findViewById(R.id.home_pageview);
        viewPager.setOffscreenPageLimit(4);

        tabLayout = (TabLayout) contentView.findViewById(R.id.tab_layout);

        loadingStateContainer = (LoadingStateContainer) contentView.findViewById(R.id.loading_state_container);
        loadingStateContainer.setLoadStateListener(loadStateListener);
    }

    /**
     * Starts a fresh category request on every call and always reports that initialization may
     * proceed. The tabs appear later, from the request callback.
     */
    @Override
    public boolean canInitialize() {
        loadCategories();
        return true;
    }

    /**
     * Persists the chosen index through PrefConfig. More than four categories gives scrollable
     * tabs; otherwise they are fixed. setupWithViewPager rebuilds the tabs from the adapter, so
     * custom views and styles are applied after it. The posted select runs once layout is done, so
     * the listener styles, records and logs the starting tab.
     */
    private void setupTabs() {
        int selectedIndex = getSelectedTabIndex();
        lastPosition = selectedIndex;

        pagerAdapter = new BookCategoryPagerAdapter(getActivity(), getChildFragmentManager(), centerNodes);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedIndex);
        PrefConfig.setBookStoreNodeType(selectedIndex);

        int mode = centerNodes.size() > 4 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED;
        tabLayout.setTabMode(mode);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = pagerAdapter.getTabView(i);
            if (i == selectedIndex) {
                customView.setSelected(true);
            }
            tab.setCustomView(customView);
            updateTabStyle(tab, i == selectedIndex);
        }

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(selectedIndex).select();
            }
        });

    }

    /**
     * A non-zero lastPosition wins. Otherwise the first node flagged as selected is used, and
     * otherwise 0. Any out-of-range result falls back to 0. For example, with three nodes where
     * node 1 is flagged and lastPosition is 5, the result is 5, which is out of range, so it
     * becomes 0. Because 0 is also the unset value, a saved first tab defers to the server's flag.
     */
    private int getSelectedTabIndex() {
        int selectedIndex = 0;
        for (int i = 0; i < centerNodes.size(); i++) {
            if (centerNodes.get(i).isSelect()) {
                selectedIndex = i;
                break;
            }
        }

        if (lastPosition != 0) {
            selectedIndex = lastPosition;
        }

        if (selectedIndex < 0 || selectedIndex >= centerNodes.size()) {
            selectedIndex = 0;
        }
        return selectedIndex;
    }

    /**
     * Selecting a tab styles it, stores its index, switches the page without a scroll animation,
     * persists the index and logs statistics. Unselecting and reselecting only change the style.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            updateTabStyle(tab, true);

            lastPosition = tab.getPosition();
            viewPager.setCurrentItem(lastPosition, false);
            PrefConfig.setBookStoreNodeType(lastPosition);

            logTabStatistic(lastPosition, true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            updateTabStyle(tab, false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            updateTabStyle(tab, true);
        }
    };

    /**
     * Reaches the tab's view as the child at the tab's position inside the TabLayout's first
     * child. Any exception is printed and ignored, leaving the style unchanged. A selected tab
     * gets bold text, the larger size and the darker color; others get normal weight, the smaller
     * size and grey. Width is reset to wrap_content so each tab fits its text.
     */
    private void updateTabStyle(final TabLayout.Tab tab, boolean selected) {
        try {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            LinearLayout layout = (LinearLayout) tabStrip.getChildAt(tab.getPosition());
            Typeface font = PrisFontManager.getInstance().getTypeface();

            TextView titleView = (TextView) layout.findViewById(R.id.tv_name);
            titleView.setTypeface(font, selected ? Typeface.BOLD : Typeface.NORMAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getActivity().getResources().getDimension(selected ? R.dimen.book_category_text_size
                            : R.dimen.book_category_text_size_small));
            titleView.setTextColor(SkinManager.getInstance(getActivity()).getColor(selected ? R.color.color_2e2e2e
                    : R.color.color_666666));

            ViewGroup.LayoutParams myLayoutParams = layout.getLayoutParams();
            myLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(myLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The search channel comes from matching the current tab's name against the localized boy,
     * girl and publish titles. No match, or an index outside the list, leaves DataChannel.All.
     * Search always opens in the Book category.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            MAStatistic.trackCustomEvent("home_search_click", "Navi", null);

            DataChannel channel = DataChannel.All;
            if (centerNodes != null && lastPosition < centerNodes.size()) {
                CenterNode node = centerNodes.get(lastPosition);
                if (getActivity().getString(R.string.book_category_title_boy).equals(node.getName())) {
                    channel = DataChannel.Male;
                } else if (getActivity().getString(R.string.book_category_title_gril).equals(node.getName())) {
                    channel = DataChannel.Female;
                } else if (getActivity().getString(R.string.book_category_title_public).equals(node.getName())) {
                    channel = DataChannel.Publish;
                }
            }
            ModuleCategoryRouter.openSearch(getActivity(), channel, DataCategory.Book, "分类");

            MAStatistic.trackPoint("a7-2", new String[0]);
        }
    }

    /**
     * Stores visibility for logTabStatistic and onResume. On becoming visible, it applies any
     * pending skin change, resets the status bar and then calls tryInit.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (isVisibleToUser) {
            if (skinDirty) {
                applySkin();
            }
            setStatusBarColor();
        }

        if (isVisibleToUser)
            tryInit();
    }

    /**
     * The bar is made visible before it expands to the tab height over 150 ms. isTitleAnimating is
     * raised on start and cleared on end, which gates onEvent.
     */
    public void showTitleBar() {
        if (titleLayout.getVisibility() != View.VISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
            new AnimatorWrapper(
                    new VerticalExpandAnimator(getResources().getDimensionPixelSize(R.dimen.module_category_tab_height)))
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isTitleAnimating = false;
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            isTitleAnimating = true;
                        }
                    })
                    .setDuration(150L)
                    .start(titleLayout);
        }
    }

    /**
     * GONE is set only when the collapse ends, so the bar stays on screen while it shrinks.
     */
    public void hideTitleBar() {
        if (titleLayout.getVisibility() != View.GONE) {
            new AnimatorWrapper(
                    new VerticalCollapseAnimator(getResources().getDimensionPixelSize(R.dimen.module_category_tab_height)))
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isTitleAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            titleLayout.setVisibility(View.GONE);
                            isTitleAnimating = false;
                        }
                    })
                    .setDuration(150L)
                    .start(titleLayout);
        }
    }

    /**
     * Events that arrive during a title animation are dropped rather than queued. A show request
     * sent while the bar is collapsing is therefore lost.
     */
    public void onEvent(BookCategoryTitleEvent event) {
        if (!isTitleAnimating) {
            if (event.isShow()) {
                showTitleBar();
            } else {
                hideTitleBar();
            }
        }
    }

    /**
     * The gender preference string is sent as a header name with the value "1". Any earlier
     * request is cancelled so that only the latest response refills the tabs. The converter maps
     * each entry of the "books" array to a CenterNode carrying its index; a missing array yields
     * an empty list. Error code -200 shows the no-network state and -100 shows the load error;
     * other codes leave the container as it is.
     */
    private void loadCategories() {
        String genderUrl = PrefConfig.getGenderSelectResult();
        if (categoryRequest != null) {
            categoryRequest.cancel();
        }
        categoryRequest = new PrisRequestGet<>().withHeaderPair(genderUrl, "1")
                .setConverter(new BaseConverter<ResponseEntity, List<CenterNode>>() {
                    @Override
                    public List<CenterNode> convert(ResponseEntity responseEntity) {
                        JSONObject jso = responseEntity.getDataJson();
                        JSONArray array = jso.optJSONArray("books");
                        List<CenterNode> list = new ArrayList<>();
                        if (array != null) {
                            for (int i = 0, size = array.length(); i < size; i++) {
                                list.add(new CenterNode(array.optJSONObject(i), i));
                            }
                        }
                        return list;
                    }
                })
                .enqueue(new BaseCallBack<List<CenterNode>>() {
                    @Override
                    public void onSuccess(List<CenterNode> tabs) {
                        centerNodes.clear();
                        centerNodes.addAll(tabs);
                        setupTabs();

                        loadingStateContainer.hideContent();
                    }

                    @Override
                    public void onError(ResponseError err) {
                        if (err.code == -200) {
                            loadingStateContainer.showNoNetwork();
                        } else if (err.code == -100) {
                            loadingStateContainer.showLoadError();
                        }
                    }
                });

    }

    /**
     * Both retry paths show the loading state and repeat the same request.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            loadingStateContainer.showLoading();
            loadCategories();
        }

        @Override
        public void onNoNetworkRetry() {
            loadingStateContainer.showLoading();
            loadCategories();
        }
    };

    /**
     * Does nothing beyond the base call until tabs exist. Otherwise it refreshes the pager, passes
     * the dirty mark to each child HomeBaseFragment, rebuilds every tab view with lastPosition
     * styled as selected, and reselects that tab after layout.
     */
    @Override
    public void markSkinDirty() {
        super.markSkinDirty();

        if (pagerAdapter == null) {
            return;
        }

        pagerAdapter.notifyDataSetChanged();

        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            Fragment f = pagerAdapter.getFragment(i);

            if (f != null && f instanceof HomeBaseFragment) {
                ((HomeBaseFragment) f).markSkinDirty();
            }
        }

        if (tabLayout != null) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                final TabLayout.Tab tab = tabLayout.getTabAt(i);
                View customView = pagerAdapter.getTabView(i);
                if (i == lastPosition) {
                    customView.setSelected(true);
                }
                tab.setCustomView(customView);
                updateTabStyle(tab, i == lastPosition);
            }

            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(lastPosition).select();
                }
            });
        }
    }

    /**
     * Logs only while the fragment is visible to the user. Each selection records two tracking
     * points carrying the tab index and the category name.
     */
    private void logTabStatistic(int selectedIdx, boolean isTask) {
        if (!userVisible)
            return;

        if (centerNodes != null && selectedIdx < centerNodes.size()) {
            CenterNode node = centerNodes.get(selectedIdx);
            if (node != null) {
                MAStatistic.trackPoint("a1-1", new String[]{String.valueOf(selectedIdx), node.getName()});
                MAStatistic.trackPoint("a7-3", new String[]{String.valueOf(selectedIdx), node.getName()});
            }
        }
    }

    /**
     * Skin style is taken from an integer resource.
     */
    @Override
    public int getSkinStyle() {
        return getResources().getInteger(R.integer.home_main_fragment_type);
    }

    /**
     * A skin change marked while the fragment was visible is applied on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && skinDirty) {
            applySkin();
        }
    }

    /**
     * Saved under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("new_extra_last_position", lastPosition);
        }
    }

    /**
     * Unregisters from EventBus and cancels any pending request, so its callback does not touch
     * views that are being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (categoryRequest != null) {
            categoryRequest.cancel();
        }
    }

    /**
     * Sets a white status bar with the last flag true. Any failure is ignored.
     */
    public void setStatusBarColor() {
        try {
            StatusBarUtil.setStatusBarMode(getContext(), getActivity().getWindow(),
                    SkinManager.getInstance(getContext()).getColor(com.netease.pris.base.R.color.color_ffffff), true);
        } catch (Exception e) {
            // skip
        }
    }

    /**
     * Index of the current tab in centerNodes, shared across setup, selection, search, skin
     * refresh and saved state.
     */
    private int lastPosition;
    /**
     * Updated by setUserVisibleHint. It gates statistics and the skin refresh in onResume.
     */
    private boolean userVisible = false;
    private List<CenterNode> centerNodes;
    /**
     * True between the start and end of a title bar animation; onEvent ignores events while it is
     * set.
     */
    private boolean isTitleAnimating;
    private ViewPager viewPager;
    private BookCategoryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private View titleLayout;
    private View searchButton;
    private LoadingStateContainer loadingStateContainer;
    /**
     * The latest category request, kept so it can be cancelled before a reload or when the view is
     * destroyed.
     */
    private GetBaseRequest categoryRequest;
}
