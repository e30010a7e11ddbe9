/*
 * Shows a paged three-column grid of books for one category, with filter groups above it, loaded
 * through RxJava requests. loadData fetches the JSON at url, parses its categories into the
 * BookCategoryFilter, then zips a recommendation request with the first filtered page. The
 * recommended items become pinnedSubscribes and go to the head of the list while the filter is in
 * its initial state. Picking a filter writes the selection maps and, once a list has been shown,
 * refetches the first page; scrolling asks for more pages from nextPageUrl. The filter panel
 * expands and collapses by animation, and a row of chips stands in for the chosen tab filters when
 * it is collapsed.
 */
package com.netease.category.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.LibToastUtils;
import com.netease.category.R;
import com.netease.category.adapter.BookCategoryListAdapter;
import com.netease.category.communication.ModuleCategoryRouter;
import com.netease.category.data.BookCategoryFilter;
import com.netease.category.event.BookCategoryTitleEvent;
import com.netease.category.view.CategoryRecyclerView;
import com.netease.category.view.FlowRadioGroupNew;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.widget.MyScrollView;
import com.netease.library.net.base.BaseData;
import com.netease.library.net.request.PrisRequestGet;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.animator.AnimatorWrapper;
import com.netease.library.ui.base.animator.VerticalCollapseAnimator;
import com.netease.library.ui.base.animator.VerticalExpandAnimator;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.pris.atom.data.CategoryFilter;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.base.pullrefresh.ViewCompat;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.util.schedulers.RxUtil;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// 书籍和有声书的列表展示
public class BookCategoryListFragment extends HomeBaseFragment implements View.OnClickListener {


    private LinearLayout topFilterContainer;
    private ImageView moreButton;
    private MyScrollView filterScrollView;
    private LinearLayout filterLayout;
    private LinearLayout selectedLayout;
    /**
     * Holds the parsed filter groups and the current top and tab selections; it builds the
     * first-page request URL and answers whether the initial filter state is still in force.
     */
    private BookCategoryFilter categoryFilter;
    private GridLayoutManager layoutManager;
    private CategoryRecyclerView recyclerView;
    private BookCategoryListAdapter adapter;
    /**
     * Built in loadData from the catId inside url, so it is only valid after loadData has run.
     */
    private String recommendUrl;
    /**
     * Rewritten by every page response from its next field; an empty value turns load-more off in
     * showList and appendList.
     */
    private String nextPageUrl;
    /**
     * Recommended items from the last loadData, which are placed ahead of the first page and
     * stripped from later pages; cleared and refilled on each reload rather than replaced.
     */
    private List<Subscribe> pinnedSubscribes;

    /**
     * Made visible only when the filtered page is empty but pinned items still exist, and hidden
     * whenever a non-empty page is shown.
     */
    private View headerView;
    private LoadingStateContainer loadingContainer;

    private String url;
    private String daCategory;

    private boolean isFromMain;

    /**
     * These two flags keep expandFilter and collapseFilter from starting while either animation is
     * running; each is cleared in its animation's end callback.
     */
    private volatile boolean collapsing = false;
    private volatile boolean expanding = false;
    /**
     * Despite its name, this is true after expandFilter and false after collapseFilter, and
     * onClick reads it to decide which one to run.
     */
    private boolean filterCollapsed = false;

    private int position;
    /**
     * Becomes true on the first non-empty showList; until then, filter selections only update the
     * maps and start no request.
     */
    private boolean listLoaded;

    /**
     * Each of the three subscriptions is disposed before it is replaced, so a newer request of the
     * same kind is the only one whose result reaches the list.
     */
    private Disposable recommendDisposable;
    private Disposable loadMoreDisposable;
    private Disposable filterDisposable;


    /**
     * Both retry paths reset the container to its loading state and rerun the full loadData chain,
     * including the category and recommendation requests.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            loadingContainer.showLoading();
            loadData();
        }

        @Override
        public void onNoNetworkRetry() {
            loadingContainer.showLoading();
            loadData();
        }
    };


    /**
     * Packs the arguments under fixed keys that onCreate reads back; they must stay in step with
     * those reads.
     */
    public static BookCategoryListFragment newInstance(String pageTitle, String url, String category, boolean isFromMain, int position) {
        BookCategoryListFragment fragment = new BookCategoryListFragment();
        Bundle args = new Bundle();
        args.putString("new_extra_title", pageTitle);
        args.putString("new_extra_url", url);
        args.putString("new_extra_da_category", category);
        args.putBoolean("is_from_main", isFromMain);
        args.putInt("extra_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed to be non-null, which holds when the fragment is made through
        // newInstance.
        url = getArguments().getString("new_extra_url");
        daCategory = getArguments().getString("new_extra_da_category");
        isFromMain = getArguments().getBoolean("is_from_main");
        position = getArguments().getInt("extra_position");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.book_category_content_layout, container, false);

        bindViews(view);


        // A restored fragment loads at once. A fresh one loads here only at position 0, through
        // tryInit; other positions wait for canInitialize.
        if (savedInstanceState != null) {
            loadData();
        } else if (position == 0) {
            tryInit();
        }

        return view;
    }

    /**
     * Starts the full load each time it is called and reports true.
     */
    @Override
    public boolean canInitialize() {
        loadData();
        return true;
    }

    private void bindViews(View view) {

        // A new filter object is made for every view, so selections from a destroyed view are not
        // carried over.
        categoryFilter = new BookCategoryFilter();

        topFilterContainer = (LinearLayout) view.findViewById(R.id.category_filter_top);
        moreButton = (ImageView) view.findViewById(R.id.category_filter_more_button);
        moreButton.setOnClickListener(this);
        filterScrollView = (MyScrollView) view.findViewById(R.id.category_filter_scrollView);
        filterLayout = (LinearLayout) view.findViewById(R.id.category_filter);
        selectedLayout = (LinearLayout) view.findViewById(R.id.category_selected);
        headerView = View.inflate(getActivity(), R.layout.category_editor_header_layout, null);

        // Outside the main page the flag starts true with the collapse drawable showing, so the
        // first tap on the more button runs collapseFilter.
        if (!isFromMain) {
            filterCollapsed = true;
            moreButton.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.book_category_fliter_collapse));
        }

        loadingContainer = (LoadingStateContainer) view.findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);
        recyclerView = (CategoryRecyclerView) view.findViewById(R.id.category_recyclerView);

        initRecyclerView();

    }


    private void initRecyclerView() {

        // The adapter starts empty; showList swaps in data with setNewData followed by addData.
        adapter = new BookCategoryListAdapter(new ArrayList<Subscribe>());
        recyclerView.setAdapter(adapter);

        adapter.addHeaderView(headerView);


        // Three columns. The span lookup below widens certain view types to the full row.
        layoutManager = new GridLayoutManager(ContextUtil.getContext(), 3);

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                if (adapter != null) {
                    // View types 273, 546, 819 and 1365 take all three spans, and every other item
                    // fills one cell. A null adapter after onDestroyView falls back to one span.
                    int itemType = adapter.getItemViewType(position);
                    // 特殊类型的条目占满整行
                    if (itemType == 273
                            || itemType == 546
                            || itemType == 819
                            || itemType == 1365) {
                        spanSize = 3;
                    }
                }
                return spanSize;


            }
        });

        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Fired by the adapter when the end of the grid is reached, and only while
                // setEnableLoadMore is true.
                loadMore();
            }
        }, recyclerView);

        recyclerView.setOnScrollListener(new CategoryRecyclerView.OnScrollListener() {
            @Override
            public void onReachTop() {
                showTitleBar();
            }

            @Override
            public void onLeaveTop() {
                // Leaving the top hides the title bar and folds the filter panel, so the panel is
                // never left open while the grid is scrolled.
                hideTitleBar();
                collapseFilter(filterScrollView, 150L);
            }

        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only views tagged with a Subscribe open anything; the audio flag decides which
                // screen the router opens.
                if (view.getTag() != null && view.getTag() instanceof Subscribe) {
                    Subscribe subscribes = (Subscribe) view.getTag();

                    boolean audio = subscribes.isAudioBook();
                    ModuleCategoryRouter.openBookOrAudio(getActivity(), subscribes.getId(), audio);

                    // Reads the selected subCat name from the tab name map. The click statistic is
                    // only sent when a subCat has been chosen.
                    String catId = categoryFilter.mFilterNameMap.get("subCat");
                    if (!TextUtils.isEmpty(catId)) {
                        MAStatistic.trackBaoyueSort("a7-6",
                                subscribes.getId(),
                                daCategory,
                                catId);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.category_filter_more_button) {

            // The flag is true after an expand, so a tap collapses an open panel and expands a
            // closed one.
            if (filterCollapsed) {
                collapseFilter(filterScrollView, 150L);
            } else {
                expandFilter(filterScrollView, 150L);
            }
        }
    }


    private void expandFilter(final View target, final long duration) {
        if (expanding || collapsing) {
            return;
        }
        this.expanding = true;
        // Measures the panel at its natural height, then sets its height to 0, so the expand
        // animation grows it from nothing to targetHeight.
        target.measure(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = target.getMeasuredHeight();
        target.getLayoutParams().height = 0;
        target.requestLayout();
        moreButton.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext())
                .getDrawable2(R.drawable.book_category_fliter_collapse));
        // The chip row is hidden while the full panel is open, because the panel already shows
        // every selection.
        selectedLayout.setVisibility(View.GONE);
        new AnimatorWrapper(new VerticalExpandAnimator(targetHeight)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanding = false;
            }
        }).setDuration(duration).start(target);
        this.filterCollapsed = true;

    }

    private void collapseFilter(final View target, final long duration) {
        if (collapsing || expanding) {
            return;
        }
        this.collapsing = true;
        // Rebuilds the chips first, so the row shown at the end of the animation matches the
        // current selections.
        refreshSelectedTags();
        moreButton.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext())
                .getDrawable2(R.drawable.book_category_fliter_expand));
        // Collapses from the panel's last measured height; the chip row is revealed only once the
        // animation ends.
        new AnimatorWrapper(new VerticalCollapseAnimator(target.getMeasuredHeight())).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                selectedLayout.setVisibility(View.VISIBLE);
                collapsing = false;
            }
        }).setDuration(duration).setInterpolator(new LinearInterpolator()).start(target);
        this.filterCollapsed = false;
    }

    /**
     * Acts only on the main page: it folds the filter and posts a title event with true on the
     * default EventBus.
     */
    public void showTitleBar() {
        if (isFromMain) {
            collapseFilter(filterScrollView, 150L);
            BookCategoryTitleEvent event = new BookCategoryTitleEvent(true);
            EventBus.getDefault().post(event);
        }
    }

    public void hideTitleBar() {
        // Posts the matching event with false, again only on the main page.
        if (isFromMain) {
            BookCategoryTitleEvent event = new BookCategoryTitleEvent(false);
            EventBus.getDefault().post(event);
            refreshSelectedVisibility();
        }
    }

    public void refreshSelectedVisibility() {
        if (selectedLayout.getVisibility() == View.GONE) {
        }
    }


    private void renderTopFilters(HashMap<String, List<CategoryFilter>> filters) {

        // Each key of the map becomes one FlowRadioGroupNew whose tag is the key. Checking a
        // button sends that key, along with the button's CategoryFilter tag, to onFilterSelected
        // as a top filter.
        topFilterContainer.removeAllViews();
        for (final String key : filters.keySet()) {

            FlowRadioGroupNew tagGroup = (FlowRadioGroupNew) View.inflate(getActivity(), R.layout.bookstore_category_more_layout_new, null);
            tagGroup.setTag(key);
            tagGroup.setTab(false);
            tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    group.check(checkedId);

                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    Object tag = radioButton.getTag();
                    if (tag != null && tag instanceof CategoryFilter) {
                        CategoryFilter filter = (CategoryFilter) tag;
                        onFilterSelected(true, key, filter);
                    }
                }
            });


            // The cast assumes the lists in the map are ArrayLists, as setFilters takes that type.
            List<CategoryFilter> filterList = filters.get(key);
            tagGroup.setFilters((ArrayList<CategoryFilter>) filterList);
            topFilterContainer.addView(tagGroup);

            // The more button is shown only once at least one top group exists; with an empty map
            // it keeps its earlier visibility.
            moreButton.setVisibility(View.VISIBLE);
        }
    }


    private void renderTabFilters(Map<String, List<CategoryFilter>> filters) {

        filterLayout.removeAllViews();
        for (final String key : filters.keySet()) {
            // Each tab group sits inside an inflated wrapper view; refreshSelectedTags later finds
            // the group inside each wrapper by id.
            View view = View.inflate(getActivity(), R.layout.bookstore_category_more_layout_new, null);
            FlowRadioGroupNew tagGroup = (FlowRadioGroupNew) view.findViewById(R.id.layout_category_all_view_new);
            tagGroup.setTag(key);
            tagGroup.setTab(true);
            tagGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    group.check(checkedId);
                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                    Object tag = radioButton.getTag();
                    if (tag != null && tag instanceof CategoryFilter) {
                        CategoryFilter filter = (CategoryFilter) tag;
                        // Unlike the top groups, these selections go to the tab maps, which also
                        // feed the chip row and the subCat click statistic.
                        onFilterSelected(false, key, filter);
                    }
                }
            });


            List<CategoryFilter> filterList = filters.get(key);
            tagGroup.setFilters((ArrayList<CategoryFilter>) filterList);
            filterLayout.addView(view);
        }

        // 初始情况下将滑动View隐藏
        filterScrollView.getLayoutParams().height = 0;
    }

    /**
     * The top name map stores String.valueOf of the name, so a null name becomes the text null,
     * while the tab map stores the name as it is.
     */
    private void onFilterSelected(boolean isTopFilter, String activeKey, CategoryFilter filter) {
        if (isTopFilter) {
            categoryFilter.mTopFilterValueMap.put(activeKey, String.valueOf(filter.getValue()));
            categoryFilter.mTopFilterNameMap.put(activeKey, String.valueOf(filter.getName()));
        } else {
            categoryFilter.mFilterValueMap.put(activeKey, String.valueOf(filter.getValue()));
            categoryFilter.mFilterNameMap.put(activeKey, filter.getName());
        }


        // Before the first list is shown, the maps are updated silently; after that, each change
        // refetches page one, rebuilds the chips and reports statistics.
        if (listLoaded) {
            loadFilterList();
            refreshSelectedTags();
            reportFilterStatistic(activeKey, filter);
        }
    }

    private void reportFilterStatistic(String activeKey, CategoryFilter filter) {
        // A server-supplied click event is tracked when present, and a fixed action from
        // getStatisticAction is also sent when the group key is known.
        DAEvent daEvent = filter.getDaClick();
        if (daEvent != null) {
            MAStatistic.trackCustomEvent(daEvent.getAction(), daEvent.getCategory(), daEvent.getLabel());
        }

        String label = filter.getName();
        String action = getStatisticAction(activeKey);
        if (!TextUtils.isEmpty(action)) {
            MAStatistic.trackPoint(action, new String[]{label});
        }
    }

    private void refreshSelectedTags() {

        // Reads only tab groups; top groups never produce chips.
        int childCount = filterLayout.getChildCount();
        selectedLayout.removeAllViews();
        for (int i = 0; i < childCount; i++) {
            View child = filterLayout.getChildAt(i);

            final FlowRadioGroupNew tagGroup = (FlowRadioGroupNew) child.findViewById(R.id.layout_category_all_view_new);

            int checkedButtonId = tagGroup.getCheckedRadioButtonId();
            // Groups with no checked button, or with the All option checked, give no chip, so an
            // empty row means no narrowing tab filter is chosen.
            if (checkedButtonId == -1 || checkedButtonId == 0) {
                continue;
            }

            String name = tagGroup.getCheckedName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (name.equals(ContextUtil.getContext().getString(R.string.book_category_filter_all))) {
                continue;
            }
            TextView textView = (TextView) View.inflate(getActivity(), R.layout.bookstore_category_tab_view_selected_layout, null);

            ViewCompat.setBackground(textView, SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.bg_solid_stroke_99999_f7f7f7_radius_17));

            textView.setText(name);

            // Tapping a chip checks the group's default button. That fires the group's listener,
            // which runs onFilterSelected and reloads the list without the filter.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagGroup.check(tagGroup.getDefaultRadioButtonId());
                }
            });

            selectedLayout.addView(textView);
        }

        // The row is 36dp tall when it holds chips and 0 otherwise. For example, with one chip it
        // gets Util.dpToPx of 36 and with none it collapses fully.
        if (selectedLayout.getChildCount() > 0) {
            selectedLayout.getLayoutParams().height = Util.dpToPx(ContextUtil.getContext(), 36.0F);
        } else {
            selectedLayout.getLayoutParams().height = 0;
        }
        selectedLayout.requestLayout();
    }


    private void loadData() {

        // The recommendation URL reuses the catId parsed from url; for example, with catId=12 it
        // ends in recommend.json?catId=12.
        recommendUrl = "/source/v2/recommend.json?catId=" + getCatId();

        // Disposes a running load so that only the newest chain updates the list and the pinned
        // items.
        if (recommendDisposable != null && !recommendDisposable.isDisposed()) {
            recommendDisposable.dispose();
        }
        recommendDisposable = requestRecommend()
                .flatMap(new Function<JSONObject, ObservableSource<List<Subscribe>>>() {
                    @Override
                    public ObservableSource<List<Subscribe>> apply(JSONObject jsonObject) throws Exception {


                        // A null body skips parsing, and the filter keeps whatever groups it
                        // already had.
                        if (jsonObject != null) {
                            // 解析分类筛选参数
                            parseCategories(jsonObject);
                        }

                        // zip waits for both lists. The recommended list becomes pinnedSubscribes
                        // as a side effect, and only the page list is emitted, as a fresh
                        // ArrayList that may be empty.
                        return Observable.zip(requestRecommendSubscribes(), requestSubscribes(false), new BiFunction<List<Subscribe>, List<Subscribe>, List<Subscribe>>() {
                            @Override
                            public List<Subscribe> apply(List<Subscribe> recommendSubscribes, List<Subscribe> pageSubscribes) throws Exception {
                                if (pinnedSubscribes == null) {
                                    pinnedSubscribes = new ArrayList<>();
                                } else {
                                    pinnedSubscribes.clear();
                                }
                                if (recommendSubscribes != null && recommendSubscribes.size() > 0) {
                                    pinnedSubscribes.addAll(recommendSubscribes);

                                }

                                List<Subscribe> result = new ArrayList<Subscribe>();
                                if (pageSubscribes != null && pageSubscribes.size() > 0) {
                                    result.addAll(pageSubscribes);
                                }
                                return result;
                            }
                        });
                    }
                })
                .compose(RxUtil.<List<Subscribe>>subscribeIoObserveMain())
                .subscribe(new Consumer<List<Subscribe>>() {
                    @Override
                    public void accept(List<Subscribe> subscribes) throws Exception {
                        // Passes false so the filter groups are rebuilt from the freshly parsed
                        // categories.
                        showList(subscribes, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                });

    }

    private void loadFilterList() {
        // A new filter choice cancels both the previous filter fetch and any page append, because
        // a late page from the old filter would be added to the new list.
        if (filterDisposable != null && !filterDisposable.isDisposed()) {
            filterDisposable.dispose();
        }
        if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
            loadMoreDisposable.dispose();
        }
        filterDisposable = requestSubscribes(false)
                .compose(RxUtil.<List<Subscribe>>subscribeIoObserveMain())
                .subscribe(new Consumer<List<Subscribe>>() {
                    @Override
                    public void accept(List<Subscribe> subscribes) throws Exception {
                        // Passes true so the filter views, which hold the user's current checks,
                        // are not rebuilt.
                        showList(subscribes, true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }
                });
    }

    private void loadMore() {
        if (loadMoreDisposable != null && !loadMoreDisposable.isDisposed()) {
            loadMoreDisposable.dispose();
        }
        loadMoreDisposable = requestSubscribes(true)
                .compose(RxUtil.<List<Subscribe>>subscribeIoObserveMain())
                .subscribe(new Consumer<List<Subscribe>>() {
                    @Override
                    public void accept(List<Subscribe> subscribes) throws Exception {
                        // 下一页加载数据中，剔除掉placed的content
                        if (pinnedSubscribes != null && pinnedSubscribes.size() > 0) {
                            subscribes.removeAll(pinnedSubscribes);
                        }
                        appendList(subscribes);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The adapter is null after onDestroyView, so it is checked before marking
                        // the load as failed.
                        if (adapter != null) {
                            adapter.loadMoreFail();
                        }
                        // Error code -200 shows the network-error toast, and any other failure
                        // shows the generic load-error toast.
                        if (RxUtil.toResponseError(throwable).code == -200) {
                            LibToastUtils.showToastText(ContextUtil.getContext(), "网络错误");
                        } else {
                            LibToastUtils.showToastText(ContextUtil.getContext(), "加载错误");
                        }
                    }
                });
    }


    private Observable requestRecommend() {
        // checkResponse runs before the map, so a failed response ends the chain in the error
        // consumer instead of reaching getJsonObject.
        return new PrisRequestGet<JSONObject>().getProtocolService().requestJson(url)
                .compose(RxUtil.<BaseData>checkResponse())
                .map(new Function<BaseData, JSONObject>() {
                    @Override
                    public JSONObject apply(BaseData baseData) throws Exception {
                        return baseData.getJsonObject();
                    }
                });
    }

    private Observable requestSubscribes(boolean loadMore) {
        // Wrapping the flag in just and flatMap defers the choice of URL until subscription, so
        // nextPageUrl and the filter URL are read when the request actually starts.
        return Observable.just(loadMore)
                .flatMap(new Function<Boolean, ObservableSource<BaseData>>() {
                    @Override
                    public ObservableSource<BaseData> apply(Boolean loadMore) throws Exception {
                        Observable<BaseData> obser = null;

                        if (loadMore) {
                            obser = new PrisRequestGet<>().getProtocolService().requestList(nextPageUrl);
                        } else {
                            String requesetUrl = getFilterRequestUrl();
                            obser = new PrisRequestGet<JSONObject>().getProtocolService().requestList(requesetUrl);
                        }
                        return obser;
                    }
                }).compose(RxUtil.<BaseData>checkResponse())
                .map(new Function<BaseData, List<Subscribe>>() {
                    @Override
                    public List<Subscribe> apply(BaseData baseData) throws Exception {
                        JSONObject jsonObject = baseData.getJsonObject();
                        JSONArray listArr = jsonObject.optJSONArray("list");
                        // optString gives an empty string when next is absent, which then disables
                        // load-more on the adapter.
                        nextPageUrl = jsonObject.optString("next");

                        List<Subscribe> subscribes = new ArrayList<Subscribe>();
                        if (listArr != null && listArr.length() > 0) {
                            for (int i = 0; i < listArr.length(); i++) {
                                // Entries that are missing or not objects come back as null from
                                // optJSONObject and are passed to the Subscribe constructor as
                                // they are.
                                subscribes.add(new Subscribe(listArr.optJSONObject(i), 2));
                            }
                        }
                        return subscribes;
                    }
                });
    }

    private Observable requestRecommendSubscribes() {
        return new PrisRequestGet<JSONObject>().getProtocolService().requestJson(recommendUrl)
                .compose(RxUtil.<BaseData>checkResponse())
                .map(new Function<BaseData, List<Subscribe>>() {
                    @Override
                    public List<Subscribe> apply(BaseData baseData) throws Exception {
                        JSONObject jsonObject = baseData.getJsonObject();
                        JSONArray listArr = jsonObject.optJSONArray("list");
                        List<Subscribe> subscribes = new ArrayList<Subscribe>();
                        if (listArr != null && listArr.length() > 0) {
                            for (int i = 0; i < listArr.length(); i++) {
                                subscribes.add(new Subscribe(listArr.optJSONObject(i), 2));
                            }
                        }
                        return subscribes;
                    }
                });
    }


    private void handleError(Throwable throwable) {
        // Error code -200 selects the no-network state, whose retry runs loadData again; every
        // other error selects the load-error state.
        if (RxUtil.toResponseError(throwable).code == -200) {
            loadingContainer.showNoNetwork();
        } else {
            loadingContainer.showLoadError();
        }
    }


    private void showList(List<Subscribe> list, boolean isAppendFilter) {
        // An empty page with pinned items still shows those items under the visible header, with
        // paging off. An empty page with no pinned items shows the no-result image.
        if (list.size() == 0) {
            if (pinnedSubscribes.size() > 0) {
                // 置顶数据可以显示
                loadingContainer.hideContent();
                headerView.setVisibility(View.VISIBLE);

                adapter.setNewData(new ArrayList<Subscribe>());
                adapter.addData(pinnedSubscribes);
                adapter.setEnableLoadMore(false);
            } else {
                loadingContainer.showNoContentWithImage(R.drawable.no_search_result_pic, R.string.no_data_error_text);
            }

        } else {
            loadingContainer.hideContent();
            headerView.setVisibility(View.GONE);

            // In the initial filter state the pinned items are moved to the front without
            // duplicates. For example, page [A,B,C] with pinned [B,D] becomes [A,C] and then
            // [B,D,A,C].
            if (categoryFilter.isInitFilterState()) {
                list.removeAll(pinnedSubscribes);
                list.addAll(0, pinnedSubscribes);
            }

            // Filter views are rendered only on a full load, so a filter reload keeps the current
            // checks. renderTabFilters also sets the panel's height back to 0.
            if (!isAppendFilter) {

                renderTopFilters(categoryFilter.mTopFilter);
                renderTabFilters(categoryFilter.mFilter);
            }

            if (adapter != null) {
                // Resets the data to an empty list and then adds the items, replacing the whole
                // grid.
                adapter.setNewData(new ArrayList<Subscribe>());
                adapter.addData(list);
                if (!TextUtils.isEmpty(nextPageUrl)) {
                    adapter.setEnableLoadMore(true);
                } else {
                    adapter.setEnableLoadMore(false);
                }
                // Ends any pending load-more state, so the adapter can ask again when paging is
                // enabled.
                adapter.loadMoreComplete();
            }

            // Only a non-empty page sets this, so filter picks after an empty first load do not
            // yet start requests.
            listLoaded = true;
        }
    }


    private void appendList(List<Subscribe> list) {
        if (adapter != null) {
            // Adds to the existing items without the pinned-item handling that showList applies.
            adapter.addData(list);
            if (!TextUtils.isEmpty(nextPageUrl)) {
                adapter.setEnableLoadMore(true);
            } else {
                adapter.setEnableLoadMore(false);
            }
            adapter.loadMoreComplete();
        }
    }


    // 解析分类过滤相关的数据
    private void parseCategories(JSONObject jsonObject) {
        // Parses with Gson only when the categories array exists and is non-empty; otherwise the
        // filter keeps its groups.
        JSONArray jsonArray = jsonObject.optJSONArray("categories");

        if (jsonArray != null && jsonArray.length() > 0) {
            Gson gson = new Gson();
            List<BookCategoryFilter.CategoryFilterList> categoryList = gson.fromJson(jsonArray.toString(),
                    new TypeToken<List<BookCategoryFilter.CategoryFilterList>>() {
                    }.getType());
            if (categoryList != null && categoryList.size() > 0) {
                categoryFilter.parseFilters(categoryList);
            }

        }


    }

    private String getFilterRequestUrl() {
        String catId = getCatId();
        return categoryFilter.getFilterUrl(catId);
    }

    /**
     * Takes the text between catId= and the next & in url. For example, /list?catId=12&p=1 gives
     * 12. A value that runs to the end of url is taken whole, while an empty value or a missing
     * key gives an empty string.
     */
    private String getCatId() {
        String catId = "";
        if (TextUtils.isEmpty(url)) {
            catId = "";
        } else {
            int index = url.indexOf("catId=");
            if (index != -1) {
                index += "catId=".length();
                int nextIndex = url.indexOf("&", index);
                if (nextIndex == -1) {
                    catId = url.substring(index);
                } else if (nextIndex > index) {
                    catId = url.substring(index, nextIndex);
                }
            }
        }
        return catId;
    }


    @Override
    public void markSkinDirty() {
        super.markSkinDirty();

        // Runs only while a view exists, and the adapter is non-null only then. It redraws the
        // grid and the filter groups and rebuilds the chips so they pick up the new skin
        // drawables.
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            int filterCount = filterLayout.getChildCount();
            for (int i = 0; i < filterCount; i++) {
                View child = filterLayout.getChildAt(i);
                child.invalidate();
            }

            int groupCount = topFilterContainer.getChildCount();
            for (int i = 0; i < groupCount; i++) {
                View child = topFilterContainer.getChildAt(i);
                child.invalidate();
            }
            refreshSelectedTags();
        }
    }


    private String getStatisticAction(String activeKey) {
        String action = null;
        // Keys are matched ignoring case, and an unknown key gives null, which makes
        // reportFilterStatistic skip trackPoint.
        if ("wordCount".equalsIgnoreCase(activeKey)) {
            action = "a7-8";
        } else if ("bookStatus".equalsIgnoreCase(activeKey)) {
            action = "a7-9";
        } else if ("pay".equalsIgnoreCase(activeKey)) {
            action = "a7-10";
        } else if ("sort".equalsIgnoreCase(activeKey)) {
            action = "a7-11";
        } else if ("subCat".equalsIgnoreCase(activeKey)) {
            action = "a7-12";
        }
        return action;
    }


    @Override
    public void onDestroyView() {

        // Dropping the adapter makes the span lookup and the load-more error handler fall back
        // through their null checks.
        if (adapter != null) {
            adapter = null;
        }
        // Disposing all three subscriptions stops late results from touching views that are being
        // destroyed.
        if (loadMoreDisposable != null) {
            loadMoreDisposable.dispose();
        }
        if (recommendDisposable != null) {
            recommendDisposable.dispose();
        }
        if (filterDisposable != null) {
            filterDisposable.dispose();
        }

        super.onDestroyView();
    }



}
