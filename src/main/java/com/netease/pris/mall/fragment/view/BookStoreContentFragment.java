/*
 * Shows one book-store category page: a pull-to-refresh, load-more list of modules fetched through
 * PRISAPI for the CenterNode passed in the arguments. onCreateView registers the API callback and
 * returns an empty FrameLayout; the real layout is inflated later in canInitialize, reached
 * through tryInit once the page is visible. Each submitted request id is queued in
 * pendingRequestIds, and callbacks whose id is not queued are dropped. Loaded JSON flows into
 * onDataLoaded, which either appends modules or replaces the adapter's data. Visibility changes
 * drive tab-stay statistics, module exposure reporting, pausing of banners and countdowns, and,
 * for refreshable nodes, per-book stay durations saved to preferences.
 */
package com.netease.pris.mall.fragment.view;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.activity.util.ImageViewRecycleUtil;
import com.netease.activity.util.ToastUtils;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.framework.ui.recyclerview.LoadMoreFooterView;
import com.netease.framework.ui.recyclerview.OnLoadMoreListener;
import com.netease.framework.ui.recyclerview.OnRefreshListener;
import com.netease.framework.ui.recyclerview.RecyclerViewHelper;
import com.netease.library.ui.base.view.LoadingStateContainer;
import com.netease.library.ui.home.event.BookStoreHeadViewEvent;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.R;
import com.netease.pris.activity.MainGridActivity;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.CenterMore;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DAEvent;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.fragments.SubActionUtils;
import com.netease.pris.fragments.widgets.DiscoverAdvertiseHeadView;
import com.netease.pris.fragments.widgets.DiscoverBannerView;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookStoreDiscountTimeLimitView;
import com.netease.pris.mall.view.BookStoreModuleView;
import com.netease.pris.mall.view.adapter.BookStoreContentFragmentAdapter;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.pris.PRISService;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BookStoreContentFragment extends HomeBaseFragment implements PrisFonts.PrisFontChangeListener {

    /**
     * Key for the CenterNode in both the arguments written by newInstance and the state written by
     * onSaveInstanceState, so onCreateView can read it from either bundle.
     */
    private static final String EXTRA_CATEGORY_NODE = "extra_category_node";
    private LayoutInflater layoutInflater;

    private FrameLayout contentFrame;

    private RecyclerViewHelper recyclerViewHelper;

    private LoadingStateContainer loadingContainer;

    private BookStoreContentFragmentAdapter adapter;

    private LinearLayoutManager layoutManager;

    private LoadMoreFooterView loadMoreFooter;

    private DividerItemDecoration dividerDecoration;

    /**
     * Ids of requests this fragment submitted and has not yet seen answered; every callback
     * removes its id before acting, and a miss means the answer is not for this fragment.
     */
    private final LinkedList<Integer> pendingRequestIds = new LinkedList<>();

    private View toastLayout;
    private TextView updateText;

    private Animation toastAnimation;

    private CenterNode categoryNode = null;
    private CenterMore moreInfo = null;

    private long visibleStartTime;
    private boolean userVisible = false;
    private boolean viewCreated = false;

    private OpenBookTools openBookTools;

    /**
     * Tab names checked by getTabIndex; the index reported in tab-stay statistics is the position
     * of the constant equal to the node name, from 0 here to 5 for the last.
     */
    private static final String TOP_MODULE = "推荐";
    private static final String TASTE_MODULE = "口味";
    private static final String FREE_MODULE = "免费";
    private static final String RANKING_MODULE = "排行";
    private static final String CATEGORY_MODULE = "分类";
    private static final String SPECIAL_MODULE = "专题";

    /**
     * Stay time in milliseconds per book, keyed by subscribe id; recordItemDuration keeps only the
     * first value per id, and saveClickDurations drains the map.
     */
    private ConcurrentHashMap<String, Long> clickDurations = new ConcurrentHashMap<String, Long>();

    /**
     * Passed to every adapter built here, including the one rebuilt in markSkinDirty, so clicks
     * behave the same after a skin change.
     */
    private final IMallDiscoverItemClickListener itemClickListener = new IMallDiscoverItemClickListener() {

        @Override
        public void onObjectClicked(Object o) {
            SubActionUtils.openItem(getActivity(), o);
        }

        // Reloads a single module: its refresh url is requested with the module's index, and
        // onJsonIndexLoaded later hands the answer to the adapter at that same index.
        @Override
        public void onObjectPositionClicked(Object o, int index) {
            if ( null != o && o instanceof CenterModule ) {
                CenterModule module = (CenterModule)o;
                String url = module.getRefreshUrl();
                loadPageByUrl(url, index);
            }
        }

        @Override
        public void onSubscribeClicked(Subscribe subscribe) {
            // openBookTools is null before initViews and after onDestroyView, so subscribe clicks
            // then do nothing.
            if ( null != openBookTools ) {
                openBookTools.openBook(subscribe.getId(), subscribe.isAudioBook(), 3);
            }
        }
    };

    /**
     * Both retry paths restart from the first page and put the list back behind the full-screen
     * loading state.
     */
    private LoadingStateContainer.LoadStateListener loadStateListener = new LoadingStateContainer.LoadStateListener() {
        @Override
        public void onRetry() {
            showLoading();
            requestFirstPage();
        }

        @Override
        public void onNoNetworkRetry() {
            showLoading();
            requestFirstPage();
        }
    };

    private PRISCallback apiCallback = new PRISCallback() {

        @Override
        public void onCountFailed(int requestId, int cursor) {

        }

        @Override
        public void onCenterMoreLoaded(int requestId, List<JSONObject> itemList,
                      CenterMore more, int cursor, boolean hasMore) {

            // Integer.valueOf makes this call remove(Object), removing the id itself; remove(int)
            // would remove by list index instead. A false result means another request's answer,
            // which is ignored.
            if (!pendingRequestIds.remove(Integer.valueOf(requestId))) {
                return;
            }

            // Stops the pull-to-refresh indicator for every answered load, whether it came from
            // refresh, the first page or a next page.
            if (null != recyclerViewHelper) {
                recyclerViewHelper.setRefreshing(false);
            }

            // Stored before onDataLoaded because that method reads its url to decide whether the
            // load-more footer is shown, and loadNextPage uses it for the next request.
            moreInfo = more;
            onDataLoaded(itemList, hasMore);
        }

        @Override
        public void onIndexFlagChanged(int requestId, int exceptioncode, boolean me) {

            if (!pendingRequestIds.remove(Integer.valueOf(requestId))) {
                return;
            }

            if (recyclerViewHelper != null) {
                recyclerViewHelper.setRefreshing(false);
            }

            // An existing adapter means content is already on screen, so failure is shown as a
            // toast plus the footer's error state, whose retry calls loadNextPage; with no adapter
            // yet, nothing is shown, so the full-screen error with retry buttons is used.
            if (adapter != null) {
                ToastUtils.showToast(getContext(),
                        R.string.net_fail_and_check_net_setting);

                if (loadMoreFooter != null) {
                    loadMoreFooter
                            .setStatus(LoadMoreFooterView.Status.ERROR);
                }
            } else {
                loadingContainer.showLoadError();
            }
        }

        @Override
        public void onJsonIndexLoaded(int requestId, JSONObject itemlist, int postion) {
            if (!pendingRequestIds.remove(Integer.valueOf(requestId))) {
                return;
            }

            // The index is the one passed to loadPageByUrl, so only that module's data is replaced
            // before the list is redrawn.
            if (null != adapter) {
                adapter.updateModule(itemlist, postion);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Slides the update toast out with the top_out animation; the animation is built once and
     * reused, and its end listener is what finally sets the layout to GONE.
     */
    private Runnable toastHideRunnable = new Runnable() {
        @Override
        public void run() {
            if (toastLayout.getVisibility() == View.VISIBLE) {
                if (toastAnimation == null && getContext() != null) {
                    toastAnimation = AnimationUtils
                            .loadAnimation(getContext(),
                                    R.anim.top_out);
                    toastAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toastLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // Drops any animation still attached from an earlier run before the shared
                // instance is attached and restarted.
                toastLayout.clearAnimation();
                if (null != toastAnimation) {
                    toastLayout.setAnimation(toastAnimation);
                    toastAnimation.start();
                }
                forceToastLayout();
            }
        }
    };

    /**
     * The node travels in the arguments so a fragment recreated by the system still finds it in
     * onCreateView.
     */
    public static BookStoreContentFragment newInstance(
            CenterNode node) {
        BookStoreContentFragment fragment = new BookStoreContentFragment();
        Bundle args = new Bundle();

        args.putParcelable(EXTRA_CATEGORY_NODE, node);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the page visible when the activity is created builds its list here; hidden pages
        // wait for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            tryInit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = inflater;
        // After recreation the saved state holds the node written by onSaveInstanceState; on first
        // creation it comes from the arguments. The node is required at once, since its id is used
        // for ad preloading below.
        Bundle bundle = savedInstanceState;
        if (null == bundle)
            bundle = getArguments();
        categoryNode = bundle.getParcelable(EXTRA_CATEGORY_NODE);

        // Registered on every view creation and removed in onDestroyView, keeping one registration
        // per live view.
        PRISAPI.getInstance().addCallback(apiCallback);
        PrisFontManager.getInstance().addFontChangeListener(this);

        PrisAdManager.preloadAd(categoryNode.getId(), 47);
        PrisAdManager.preloadAd(categoryNode.getId(), 48);

        // The fragment can outlive its view, so the frame is reused with its children removed;
        // marking it uninitialized makes the next tryInit inflate the layout again.
        if (contentFrame == null) {
            contentFrame = new FrameLayout(getActivity());
        } else {
            contentFrame.removeAllViews();
        }

        setInitialized(false);
        viewCreated = true;

        return contentFrame;
    }

    /**
     * Returns false until onCreateView has made the frame. The first-page request goes out before
     * initViews, so loadMoreFooter may still be null then; showLoading comes last because it needs
     * the views initViews builds.
     */
    @Override
    public boolean canInitialize() {
        if (contentFrame == null) {
            return false;
        }

        requestFirstPage();
        initViews();
        setInitialized(true);
        showLoading();
        return true;
    }

    private void initViews() {
        // Inflated without a parent and added to contentFrame at the end of this method.
        View rootView = layoutInflater.inflate(
                R.layout.home_book_store_content_fragment_layout, null);

        View decorView = getActivity().findViewById(android.R.id.content);
        openBookTools = new OpenBookTools(getActivity(),decorView);

        loadingContainer = (LoadingStateContainer) rootView.findViewById(R.id.loading_state_container);
        loadingContainer.setLoadStateListener(loadStateListener);
        toastLayout = rootView.findViewById(R.id.toast_layout);
        updateText = (TextView) rootView.findViewById(R.id.update_text_des);

        recyclerViewHelper = (RecyclerViewHelper) rootView
                .findViewById(R.id.book_store_info_list);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewHelper.setLayoutManager(layoutManager);
        // Releases per-type resources when an item view is recycled; book cells record their stay
        // time first, then images are recycled for every holder, which assumes each item view is a
        // ViewGroup.
        recyclerViewHelper.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {

                View view = holder.itemView;
                if (view instanceof DiscoverBannerView) {
                    ((DiscoverBannerView) view).setPaused(true);
                } else if (view instanceof DiscoverAdvertiseHeadView) {
                    ((DiscoverAdvertiseHeadView) view).release();
                } else if (view instanceof BookItemCell) {
                    recordItemDuration(view);
                } else if ( view instanceof BookStoreDiscountTimeLimitView ){
                    ((BookStoreDiscountTimeLimitView) view).stop();
                }

                ImageViewRecycleUtil.recycle(((ViewGroup)view));
            }
        });

        recyclerViewHelper.setRefreshEnabled(true);

        // 设置拖拽的最大距离
        recyclerViewHelper.setRefreshFinalMoveOffset(200);

        recyclerViewHelper.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh(true);
            }

            @Override
            public void onRefreshEnd() {
                postRefreshEvent();
            }
        });

        // Refreshable nodes rely on pull-to-refresh alone, so load-more is enabled only for the
        // others; onDataLoaded also hides the footer for refreshable nodes.
        recyclerViewHelper.setLoadMoreEnabled(!categoryNode.isRefreshable());
        recyclerViewHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View loadMoreView) {
                // Skips when the footer reports it cannot load, or when no module has loaded yet,
                // so an empty list does not ask for a second page.
                if (!loadMoreFooter.canLoadMore()) {
                    return;
                }

                if ( adapter.getModules().size() <= 0 ) {
                    return;
                }

                loadNextPage();
            }
        });

        // The footer comes from the helper and may be null, which is why every use of
        // loadMoreFooter is null-checked.
        loadMoreFooter = (LoadMoreFooterView) recyclerViewHelper.getLoadMoreFooterView();

        if (loadMoreFooter != null) {
            loadMoreFooter.setOnRetryListener(new LoadMoreFooterView.OnRetryListener() {
                @Override
                public void onRetry(LoadMoreFooterView view) {
                    loadNextPage();
                }
            });
        }

        Drawable dividerDrawable = SkinManager.getInstance(getContext()).getDrawable2(R.drawable.book_store_module_divider);
        // The divider uses the current skin's drawable with a 15 dp value converted to pixels;
        // markSkinDirty rebuilds it the same way.
        dividerDecoration = new DividerItemDecoration(dividerDrawable, Util.dpToPx(getContext(),15.0F));
        recyclerViewHelper.addItemDecoration(dividerDecoration);

        View footerView = View.inflate(getContext(),R.layout.bookstore_footer_view_layout,null);
        recyclerViewHelper.addFooterView(footerView);

        // When scrolling settles, exposure starts for the module views on screen; when the user
        // starts dragging, their exposure is reported. The settling state triggers neither.
        if (isTrackingEnabled()) {
            recyclerViewHelper.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                        notifyVisibleModules();
                    } else {
                        if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                            pauseVisibleModules();
                        }
                    }
                }
            });

        }

        contentFrame.addView(rootView);

        // Shows the refresh indicator while the first page, already requested in canInitialize, is
        // loading.
        recyclerViewHelper.setRefreshing(true);
    }

    /**
     * Refreshable pages are put back into the refreshing state through a posted runnable; other
     * pages simply scroll back to the top.
     */
    @Override
    public void onPageHide() {

        if ( null != categoryNode &&
                true==categoryNode.isRefreshable() ) {
            if ( null != recyclerViewHelper ) {
                recyclerViewHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerViewHelper.setRefreshing(true);
                    }
                });
            }
        } else {
            if ( null != layoutManager ) {
                layoutManager.scrollToPosition(0);
            }
        }
    }

    /**
     * The old divider must be removed before the new one is added, or both would draw. The adapter
     * is rebuilt around the same modules so every item is bound again under the new skin, and the
     * first visible position is restored.
     */
    @Override
    public void markSkinDirty() {
        super.markSkinDirty();

        if ( null != recyclerViewHelper ) {

            if ( null != dividerDecoration ) {
                recyclerViewHelper.removeItemDecoration(dividerDecoration);
            }
            Drawable dividerDrawable = SkinManager.getInstance(getContext()).getDrawable2(R.drawable.book_store_module_divider);
            dividerDecoration = new DividerItemDecoration(dividerDrawable, Util.dpToPx(getContext(),15.0F));
            recyclerViewHelper.addItemDecoration(dividerDecoration);
        }

        if ( null != adapter ) {
            int position = layoutManager.findFirstVisibleItemPosition();
            List<CenterModule> modules = adapter.getModules();
            adapter = new BookStoreContentFragmentAdapter(getActivity(), itemClickListener);
            adapter.setModules(modules);
            recyclerViewHelper.setIAdapter( adapter );
            adapter.notifyDataSetChanged();
            layoutManager.scrollToPosition(position);
        }

    }

    /**
     * Same as requestRefresh with the refresh flag false. A missing node or empty url leaves
     * nothing to request; the footer is hidden so a stale loading or error state does not linger.
     */
    private void requestFirstPage() {

        if (null == categoryNode || TextUtils.isEmpty(categoryNode.getUrl())) {
            return;
        }

        if (loadMoreFooter != null) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        }

        int requestId = PRISAPI.getInstance().submitNodeRequest(categoryNode, categoryNode.getUrl(), false);

        pendingRequestIds.add(requestId);
    }

    /**
     * Called with true from pull-to-refresh; the flag is passed straight to submitNodeRequest.
     */
    private void requestRefresh( boolean refresh ) {

        if (null == categoryNode || TextUtils.isEmpty(categoryNode.getUrl())) {
            return;
        }

        if (loadMoreFooter != null) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);
        }

        int requestId = PRISAPI.getInstance().submitNodeRequest(categoryNode, categoryNode.getUrl(), refresh);

        pendingRequestIds.add(requestId);
    }

    /**
     * Guards against no footer, a page already loading and a missing next-page url. The footer is
     * set to LOADING before submitting, so repeated load-more events return at the second check
     * instead of sending duplicate requests.
     */
    private void loadNextPage() {
        if (null == loadMoreFooter) {
            return;
        }

        if (loadMoreFooter.getStatus() == LoadMoreFooterView.Status.LOADING) {
            return;
        }

        if (null == moreInfo || TextUtils.isEmpty(moreInfo.getUrl())) {
            return;
        }

        loadMoreFooter.setStatus(LoadMoreFooterView.Status.LOADING);

        int requestId = PRISAPI.getInstance().submitNodeAltRequest(categoryNode, moreInfo.getUrl());

        pendingRequestIds.add(requestId);

        // The statistics event comes from the same CenterMore that supplied the next-page url.
        DAEvent dcEvent = moreInfo.getDaClick();

        if (dcEvent != null) {
            MAStatistic.trackEvent(dcEvent.getAction(),
                    dcEvent.getCategory(), dcEvent.getLabel());
        }
    }

    /**
     * The position travels with the request and comes back as the index in onJsonIndexLoaded.
     */
    private void loadPageByUrl(String url,int position) {

        if ( TextUtils.isEmpty(url) ) {
            return;
        }

        int requestId = PRISAPI.getInstance().submitOffsetRequest(url,position);
        pendingRequestIds.add(requestId);
    }

    /**
     * The list is hidden while the container shows its loading state; showContent reverses both.
     */
    private void showLoading() {
        recyclerViewHelper.setVisibility(View.GONE);
        loadingContainer.showLoading();
    }

    private void showContent() {
        loadingContainer.hideContent();
        recyclerViewHelper.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSkinStyle() {
        return getActivity().getResources().getInteger(R.integer.discover_fragment_type);
    }

    /**
     * Lets onCreateView restore the node when the fragment is recreated from saved state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if ( null != outState ) {
            outState.putParcelable(EXTRA_CATEGORY_NODE,categoryNode);
        }
    }

    /**
     * Reapplies a skin change that was marked while this visible page was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( userVisible && skinDirty ) {
            applySkin();
        }
    }


    /**
     * Unregisters the listeners added in onCreateView, detaches the list and releases the book
     * opener; nulling it makes later subscribe clicks a no-op.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        PRISAPI.getInstance().removeCallback(apiCallback);
        PrisFontManager.getInstance().removeFontChangeListener(this);

        clearRecyclerView();

        if ( null != openBookTools ) {
            openBookTools.release();
        }
        openBookTools = null;
    }

    /**
     * The child-removal call is wrapped because any exception it throws is only printed; the
     * adapter is detached afterwards in either case.
     */
    private void clearRecyclerView() {
        if ( null != recyclerViewHelper ) {
            try{
                recyclerViewHelper.removeAllViewsInLayout();
            }catch(Exception e) {
                e.printStackTrace();
            }
            recyclerViewHelper.setAdapter(null);
        }
    }

    /**
     * showContent runs first so even an empty result leaves the loading spinner; null or empty
     * data then shows the no-content state and leaves the adapter untouched.
     */
    private void onDataLoaded( List<JSONObject> itemList, boolean hasMore ) {

        showContent();

        if (null == itemList || itemList.isEmpty()) {
            loadingContainer.showNoContent();
            return;
        }

        if (loadMoreFooter != null) {
            loadMoreFooter.setStatus(LoadMoreFooterView.Status.GONE);

            // Without a next-page url the footer is hidden; with one, it shows only for
            // non-refreshable nodes.
            if (null == moreInfo || TextUtils.isEmpty(moreInfo.getUrl())) {
                loadMoreFooter.setVisibility(View.GONE);
            } else {
                loadMoreFooter.setVisibility(categoryNode.isRefreshable() ? View.GONE : View.VISIBLE );
            }
        }

        if (adapter == null) {
            adapter = new BookStoreContentFragmentAdapter(getActivity(), itemClickListener);
        }

        // A true hasMore appends modules to the existing adapter; false clears the list and resets
        // the adapter with the node and this data before attaching it again.
        if (hasMore) {
            adapter.addModules(itemList);
            adapter.notifyDataSetChanged();
        } else {
            recyclerViewHelper.removeAllViews();
            recyclerViewHelper.setAdapter(null);

            adapter.setData(categoryNode,itemList);
            recyclerViewHelper.setIAdapter(adapter);

            // Exposure starts 100 ms later so the new rows have been laid out before visible
            // positions are read.
            if ( isTrackingEnabled() ) {
               recyclerViewHelper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyVisibleModules();
                    }
                },100);
            }
        }

        // The first data load inside MainGridActivity triggers one automatic refresh after one
        // second; the flag kept on the activity stops it repeating for later loads. The runnable
        // checks the activity again because it runs after the delay.
        if ( getActivity() instanceof MainGridActivity
                && !((MainGridActivity)getActivity()).hasAutoRefreshed()  ) {
            recyclerViewHelper.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( null != getActivity() && !getActivity().isFinishing() ) {
                        recyclerViewHelper.setRefreshing(true);
                        ((MainGridActivity) getActivity()).setAutoRefreshed(true);
                    }
                }
            },1000);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing stores a start time; hiding reports the elapsed time for known tabs, e.g. shown
        // at 10000 and hidden at 25000 gives duration "15000", while names not matched by
        // getTabIndex report nothing.
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis();
        } else if (null != categoryNode && visibleStartTime > 0) {

            int index = getTabIndex(categoryNode);
            long duration = (System.currentTimeMillis() - visibleStartTime);

            if (index != -1) {
                MAStatistic.trackTabStay("z-22", String.valueOf(index), String.valueOf(categoryNode.getPosition()),
                        categoryNode.getName(), categoryNode.getId(), "", "", String.valueOf(duration));
            }
        }

        userVisible = isVisibleToUser;

        // A dirty skin is applied before tryInit and checked again after it; the show and hide
        // hooks run only after initialization, since they walk the list's views.
        if (userVisible) {
            if ( skinDirty ) {
                applySkin();
            }

            if (viewCreated) {
                tryInit();
                if (skinDirty) {
                    applySkin();
                }
            }

            if (isInitialized()) {
                onFragmentShown();
            }

        } else {
            if (isInitialized()) {
                onFragmentHidden();
            }
        }
    }

    /**
     * Null or unmatched names give -1, which setUserVisibleHint treats as no event.
     */
    private int getTabIndex(CenterNode node) {

        if (null == node) {
            return -1;
        }

        if (TOP_MODULE.equals(node.getName())) {
            return 0;
        } else if (TASTE_MODULE.equals(node.getName())) {
            return 1;
        } else if (FREE_MODULE.equals(node.getName())) {
            return 2;
        } else if (RANKING_MODULE.equals(node.getName())) {
            return 3;
        } else if (CATEGORY_MODULE.equals(node.getName())) {
            return 4;
        } else if (SPECIAL_MODULE.equals(node.getName())) {
            return 5;
        }

        return -1;
    }

    /**
     * For each visible position holding a module view, exposure starts with the bottom of the
     * list's visible rectangle in its own coordinates.
     */
    private void notifyVisibleModules() {

        if ( isTrackingEnabled() ) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            Rect rect = new Rect();
            recyclerViewHelper.getLocalVisibleRect(rect);
            for (int i = startPosition; i <= endPosition; i++) {
                View mvView = layoutManager.findViewByPosition(i);
                if (mvView instanceof BookStoreModuleView) {
                    int bottom = rect.bottom;
                    ((BookStoreModuleView) mvView).startExposure(bottom);
                }
            }
        }
    }

    /**
     * Reports exposure for module views currently on screen; called when dragging starts and when
     * the page hides.
     */
    private void pauseVisibleModules() {
        if ( isTrackingEnabled() ) {
            int startPosition = layoutManager.findFirstVisibleItemPosition();
            int endPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = startPosition; i <= endPosition; i++) {
                View mvView = layoutManager.findViewByPosition(i);
                if (mvView instanceof BookStoreModuleView) {
                    ((BookStoreModuleView) mvView).reportExposure();
                }
            }
        }
    }

    /**
     * Returns a constant true, so every tracking branch in this class runs.
     */
    private boolean isTrackingEnabled() {
        return true;
    }

    /**
     * The start time is the Long tag set by onFragmentShown; a stay over 1000 ms is stored once
     * per book, e.g. a tag of 5000 read at 7500 stores 2500. Views without such a tag, including
     * null, are skipped.
     */
    private void recordItemDuration( View view ) {
        if ( view instanceof BookItemCell ) {
            BookItemCell itemCell = (BookItemCell)view;
            Object object = view.getTag();
            if ( null != object && object instanceof Long ) {
                long startTime = (Long)object;
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime);
                if ( duration > 1000 ) {
                    Subscribe subscribe = itemCell.getSubscribe();
                    if ( null != subscribe ) {
                        String id = subscribe.getId();
                        if ( !clickDurations.containsKey(id) ) {
                            clickDurations.put(id,duration);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only for non-guest users. The map's text form, e.g. "{11=2500, 12=1800}", loses its
     * braces and whitespace to become "11=2500,12=1800", then is appended to the stored value
     * after a comma. Clearing right after copying saves each duration once; the pause request is
     * submitted even when nothing was stored.
     */
    private void saveClickDurations() {
        if ( !PRISService.getInstance().isGuest() ) {
            if ( clickDurations.size() > 0 ) {
                String json = clickDurations.toString();
                clickDurations.clear();
                json = json.substring(1, json.length() - 1).replaceAll("\\s", "");
                String saved = PrefConfig.getReadTasteExposure();
                if ( TextUtils.isEmpty(saved) ) {
                    PrefConfig.setReadTasteExposure(json);
                } else {
                    PrefConfig.setReadTasteExposure(saved+","+json);
                }
            }
            PRISAPI.getInstance().submitPauseRequest();
        }
    }

    /**
     * Pauses banners, releases ad heads and stops countdowns among attached rows; for refreshable
     * nodes, records the stay of fully visible book cells and persists them, then reports module
     * exposure.
     */
    public void onFragmentHidden() {
        if ( null != recyclerViewHelper ) {
            int childCount = recyclerViewHelper.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = recyclerViewHelper.getChildAt(i);
                if (view instanceof DiscoverBannerView) {
                    ((DiscoverBannerView) view).setPaused(true);
                } else if (view instanceof DiscoverAdvertiseHeadView) {
                    ((DiscoverAdvertiseHeadView) view).release();
                } else if ( view instanceof  BookStoreDiscountTimeLimitView ) {
                    ((BookStoreDiscountTimeLimitView) view).stop();
                }
            }

            if ( null != categoryNode &&
                    true==categoryNode.isRefreshable() ) {

                if ( null != layoutManager ) {
                    int startPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int endPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    for (int i = startPosition; i <= endPosition; i++) {
                        View mvView = layoutManager.findViewByPosition(i);
                        recordItemDuration(mvView);
                    }
                }

                saveClickDurations();
            }

            pauseVisibleModules();
        }
    }

    /**
     * Resumes banners and starts ad countdowns among attached rows; for refreshable nodes, stamps
     * each visible book cell with the current time, the start that recordItemDuration later reads,
     * then restarts module exposure.
     */
    public void onFragmentShown() {

        if ( null != recyclerViewHelper ) {

            int childCount = recyclerViewHelper.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = recyclerViewHelper.getChildAt(i);
                if (view instanceof DiscoverBannerView) {
                    ((DiscoverBannerView) view).setPaused(false);
                } else if (view instanceof DiscoverAdvertiseHeadView) {
                    ((DiscoverAdvertiseHeadView) view).startCountDown();
                } else if ( view instanceof  BookStoreDiscountTimeLimitView ) {
                    ((BookStoreDiscountTimeLimitView) view).pause();
                }
            }

            if ( null != layoutManager && null != categoryNode &&
                    true==categoryNode.isRefreshable() ) {
                int startPosition = layoutManager.findFirstVisibleItemPosition();
                int endPosition = layoutManager.findLastVisibleItemPosition();
                for (int i = startPosition; i <= endPosition; i++) {
                    View mvView = layoutManager.findViewByPosition(i);
                    if ( ( mvView instanceof BookItemCell ) ) {
                        mvView.setTag(Long.valueOf(System.currentTimeMillis()));
                    }
                }
            }

            notifyVisibleModules();
        }
    }


    /**
     * Applies the manager's current typeface to the whole page only when the callback reports the
     * default font and the frame exists.
     */
    @Override
    public void onFontChanged(boolean isDefault) {
        if (isDefault && contentFrame != null) {
            PrisFonts.applyTypeface(contentFrame, PrisFontManager.getInstance().getTypeface());
        }
    }

    /**
     * Requests a fresh layout of the toast on API levels up to GINGERBREAD_MR1 only; the posted
     * runnable checks the view again because it runs later.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void forceToastLayout(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            toastLayout.post(new Runnable() {
                @Override
                public void run() {
                    if ( null != toastLayout ) {
                        toastLayout.requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Called when a pull-to-refresh ends; posts a head-view event with the flag set to true on the
     * default EventBus for any subscriber.
     */
    public void postRefreshEvent(){
        BookStoreHeadViewEvent refreshEvent = new BookStoreHeadViewEvent(true);
        EventBus.getDefault().post(refreshEvent);
    }

}
