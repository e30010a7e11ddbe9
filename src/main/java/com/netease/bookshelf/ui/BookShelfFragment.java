/*
 * Drives the home bookshelf screen: it loads shelf models through ShelfModelsUtil and
 * ShelfManager, asks a ShelfPresenter for banners, the remote shelf and a recommendation, and
 * shows the results in one of two swappable RecyclerView layouts, a list or a three-column grid.
 * Either layout can show the full shelf or local resources, chosen by the persisted shelf type in
 * updateShelfView, showShelfMode and showLocalMode. A refresh starts in startRefresh, and the
 * presenter answers through the ShelfContract.View callbacks near the end of the class. The
 * full-shelf adapter is only rebuilt once both the data bit and the banner bit are set in
 * loadFlags. Download progress and sync results arrive through PRISAPI listeners, EventBus events
 * trigger reloads, and popups and dialogs pass user actions on to ShelfManager.
 */
package com.netease.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.netease.activity.util.ContextUtil;
import com.netease.activity.util.LibToastUtils;
import com.netease.ad.AdInfo;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdItemEx;
import com.netease.bookshelf.R;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.eventbus.Event.CloseBannerAndAdEvent;
import com.netease.bookshelf.eventbus.Event.OpenBookItemEvent;
import com.netease.bookshelf.eventbus.Event.ShelfGroupUpdateEvent;
import com.netease.bookshelf.eventbus.Event.ShelfOrderUpdateEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateDelayEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateEvent;
import com.netease.bookshelf.eventbus.Event.ShelfUpdateFromServiceEvent;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.data.ShelfManagerUpdate;
import com.netease.bookshelf.manager.net.ShelfNetRequestControl;
import com.netease.bookshelf.manager.ui.ShelfModelsUtil;
import com.netease.bookshelf.model.BookOperateItem;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.Filter.ShelfFilterAdapter;
import com.netease.bookshelf.ui.Filter.ShelfFilterItem;
import com.netease.bookshelf.ui.Filter.ShelfFilterPopWindow;
import com.netease.bookshelf.ui.adapter.OnShelfAdapterClickListener;
import com.netease.bookshelf.ui.group.BookGroupDialog;
import com.netease.bookshelf.ui.group.operate.BookOperateGroupPopWindow;
import com.netease.bookshelf.ui.group.operate.BookOperateGroupPopWindowAdapter;
import com.netease.bookshelf.ui.group.operate.OperateGroupItem;
import com.netease.bookshelf.ui.group.operate.SubsEditDialog;
import com.netease.bookshelf.ui.menu.BookMenuPopWindow;
import com.netease.bookshelf.ui.operate.BookOperatePopWindow;
import com.netease.bookshelf.ui.operate.OnBookOperateListener;
import com.netease.bookshelf.ui.recommend.BookRecommendPopWindow;
import com.netease.bookshelf.ui.recommend.ShelfPopRecommendBook;
import com.netease.bookshelf.ui.recyclerview.PullGridLayoutManager;
import com.netease.bookshelf.ui.recyclerview.PullLinearLayoutManager;
import com.netease.bookshelf.ui.recyclerview.ShelfRecyclerAdapter;
import com.netease.pris.util.CommonUtil;
import com.netease.bookshelf.util.DialogUtil;
import com.netease.config.PrefConfig;
import com.netease.fragment.HomeBaseFragment;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.activity.view.statusbar.StatusBarUtil;
import com.netease.pris.ad.PrisAdManager;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataChannel;
import com.netease.pris.base.pullrefresh.PullToRefreshBase;
import com.netease.pris.base.pullrefresh.PullToRefreshRecyclerView;
import com.netease.pris.book.model.BookState;
import com.netease.pris.communication.communication.ModuleServiceManager;
import com.netease.pris.communication.openbook.OpenBookTools;
import com.netease.pris.database.ManagerBook;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.Util;
import com.netease.pris.util.font.PrisFontManager;
import com.netease.pris.util.font.PrisFonts;
import com.netease.service.book.CMReadErrorResult;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.v4.BroadcastData;
import com.netease.util.schedulers.SchedulersUtil;
import com.netease.util.schedulers.concereinteeface.IoworkCallBackInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registered with ARouter under this path so other modules can obtain the fragment by route;
 * onCreate also runs ARouter injection on it.
 */
@Route(
        path = "/module_book_shelf/BookShelfFragment")
public class BookShelfFragment extends HomeBaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, ShelfContract.View, PrisFonts.PrisFontChangeListener {
    /**
     * Static, so one flag is shared by every instance of this class; startRefresh sets it and
     * finishRefresh clears it, and while it is set long-press menus, the recommend popup and a
     * second refreshOrLoad are held back.
     */
    public static boolean refreshing = false;
    /**
     * Bits of loadFlags: the banner bit is set by onBannersLoaded or onBannersFailed, the data bit
     * by loadShelfModels, and setupAdapter builds an adapter only when both are set. Nothing in
     * this class clears either bit.
     */
    private static final int LOAD_FLAG_BANNER = 0x1;
    private static final int LOAD_FLAG_DATA = 0x10;
    private View rootView;
    private LinearLayout titleLayout;
    private RelativeLayout moreOperateLayout;
    private View shelfLine;
    private TextView titleView;
    private View noDataView;
    private PullToRefreshRecyclerView listRefreshView;
    private RecyclerView listRecyclerView;
    private PullLinearLayoutManager linearLayoutManager;
    private ShelfRecyclerAdapter listAdapter;
    private View localNoneView;
    private ShelfRecyclerAdapter gridAdapter;
    private PullToRefreshRecyclerView gridRefreshView;
    private RecyclerView gridRecyclerView;
    private PullGridLayoutManager gridLayoutManager;
    private GridModeDecoration gridDecoration;
    private View waitingView;
    /**
     * Banner items for the adapter header; replaced by onBannersLoaded, thinned in place by
     * removeShownBanners and emptied on CloseBannerAndAdEvent.
     */
    private List<ShelfBannerItem> banners = new ArrayList<>();
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment; progress updates, scrolls and delayed reloads all go through it.
     */
    private final Handler handler = new Handler();
    /**
     * lastLoadTime stamps the last refresh start and is checked for staleness in onResume;
     * visibleStartTime marks when the page last became visible, for the dwell time sent in
     * setUserVisibleHint.
     */
    private long lastLoadTime = 0, visibleStartTime;
    /**
     * Set by onBookDataChanged so that the next onResume runs refreshOrLoad instead of its normal
     * path.
     */
    private boolean needReload = false;
    private OpenBookTools openBookTools;
    private List<ShelfModel> shelfModels;
    private BookMenuPopWindow menuPopWindow;
    private ShelfFilterPopWindow filterPopWindow;
    private BookRecommendPopWindow recommendPopWindow;
    /**
     * The model the user last opened; scrollToOpenedBook uses it to put the shelf back at that
     * book after an OpenBookItemEvent.
     */
    private ShelfModel pendingModel;
    private BookGroupDialog groupDialog;
    private BookOperatePopWindow operatePopWindow;
    private BookOperateGroupPopWindow operateGroupPopWindow = null;
    private RelativeLayout rootLayout;
    private ShelfPopRecommendBook popRecommendBook;
    private int loadFlags;
    /**
     * Models counted as exposed since the last startRefresh, which clears it; being a set, a model
     * equal to one already present is not added again.
     */
    private final Set<ShelfModel> exposedModels = new HashSet<>();
    /**
     * Last value passed to setUserVisibleHint; onResume reapplies the skin only while this is
     * true.
     */
    private boolean userVisible = false;
    private ShelfPresenter presenter;
    private SubsEditDialog subsEditDialog;

    /**
     * Registered with PRISAPI in initViews and removed in onDestroy.
     */
    private final PRISCallback prisCallback = new PRISCallback() {

        @Override
        public void onBroadcastLoaded(int responseCode, BroadcastData dataType) {
            // Only broadcast types 25 and 53 are acted on: 25 reloads the shelf from local data
            // and, when a presenter exists, uploads the local shelf; 53 syncs cached request items
            // before syncing the shelf.
            switch (dataType.type) {
                case 25:
                    onBookDataChanged();
                    if (presenter != null) {
                        presenter.uploadLocalShelf();
                    }
                    break;
                case 53:
                    ShelfNetRequestControl.getInstance().syncCachedItems();
                    ShelfManager.getInstance().syncShelf();
                    break;
                default:
                    // 其他的不关心
                    break;
            }
        }

        @Override
        public void onObjectSynced(int responseCode, Object result) {
            // Sync completion and count refresh share onReadStateChanged; the boolean tells it
            // whether to mark the book synced or to negate its download percentage.
            onReadStateChanged(responseCode, result, true);
        }

        @Override
        public void onObjectCountRefreshed(int responseCode, int responseType, Object result) {
            onReadStateChanged(responseCode, result, false);
        }

    };

    /**
     * Parses progress reports sent as text fields separated by '|'. The field is not final because
     * onDestroy sets it to null after removing it from PRISAPI.
     */
    private ProcessListener processListener = new ProcessListener() {
        @Override
        public int onProcess(int responseCode, Object result) {
            if (result != null && result instanceof String) {
                String str = (String) result;
                // The bar is escaped because split takes a regex. Indexes 0, 1 and 3 are read, so
                // a report needs at least four fields with an integer in the second.
                String[] array = str.split("\\|");
                final String bookId = array[0];
                final int progress = Integer.parseInt(array[1]);
                final String flag = array[3];

                // The two skip branches plus the check inside run() leave a single updating case:
                // exactly four fields and a flag other than "false". Example: "abc|40|x|true" sets
                // abc to 40, while "abc|40|x|true|y" and "abc|40|x|false" are ignored, as is any
                // id starting with "Lc".
                if (bookId.startsWith("Lc")) {
                    // 不处理
                } else if (("true".equals(flag) && array.length >= 5) || flag.equals("false")) {
                    // 不处理
                } else {
                    // The update is posted to handler so the views are touched on its looper and
                    // not on the thread that delivered the report.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (flag.equals("true") || array.length == 4) {
                                // While a group dialog is showing, progress goes to it and not to
                                // the shelf views; otherwise display mode 1 targets the list and
                                // any other mode the grid.
                                if (groupDialog != null && groupDialog.isShowing()) {
                                    groupDialog.applyChildSize(bookId, progress);
                                } else {
                                    if (BookShelfConfig.getDisplayMode() == 1) {
                                        updateListProgress(bookId, progress);
                                    } else {
                                        updateGridProgress(bookId, progress);
                                    }
                                }
                            }
                        }
                    });
                }
            }
            return 0;
        }
    };

    /**
     * Handles the title drop-down: type 0 returns to the full shelf, type 1 shows local resources,
     * and any other type is a group or monthly entry whose model is carried by the item.
     */
    private final ShelfFilterAdapter.OnShelfFilterItemClickListener filterClickListener = new ShelfFilterAdapter.OnShelfFilterItemClickListener() {
        @Override
        public void onItemClick(ShelfFilterItem item) {
            if (item == null) {
                return;
            }

            if (filterPopWindow != null) {
                filterPopWindow.dismiss();
            }
            if (item.getType() == 0) {//返回书架
                MAStatistic.trackPoint("b1-8");
                showShelfMode();

                scrollToTop();
            } else if (item.getType() == 1) {//本地资源
                MAStatistic.trackPoint("b1-9");
                showLocalMode();
                scrollToTop();
            } else {
                //分组
                if (item.isGroup()) {
                    MAStatistic.trackPoint("b1-10");

                    // The group dialog is created once and reused; opening it with NORMAL_FLAG
                    // here, unlike ACTIVE_FLAG from a shelf tap, makes refreshGroupDialog look the
                    // group up as not active.
                    if (groupDialog == null) {
                        groupDialog = new BookGroupDialog(getActivity(), R.style.full_screem_dialog);
                        groupDialog.setItemClickListener(shelfAdapterClickListener);
                    }
                    groupDialog.showGroup(item.getModel(), BookGroupDialog.Type.Common);
                    groupDialog.show();
                    groupDialog.setGroupKey(BookGroupDialog.NORMAL_FLAG);
                } else if (item.isBaoyue()) {
                    MAStatistic.trackChooseBaoyueClick();
                    BookShelfRouterUtil.openBaoyuePackageDetail(getActivity(), item.getModel().getId());
                }
            }
        }
    };

    /**
     * Receives the entry chosen in the long-press operate popup; the item type selects the action,
     * and nothing runs without both an item and a model.
     */
    private final OnBookOperateListener bookOperateListener = new OnBookOperateListener() {
        @Override
        public void onOperate(BookOperateItem item, final ShelfModel model, final ViewGroup parentView) {
            if (item == null || model == null) {
                return;
            }
            int opType = item.getType();
            if (opType == 1) {
                // 移入归档
                ShelfManager.getInstance().archiveModel(model);
                MAStatistic.trackPoint("b1-28", model.getId());
            } else if (opType == 8) {
                ShelfManager.getInstance().removeModel(model);
            } else if (opType == 6) {
                // 删除，需要根据不同的情况弹出不同的对话框
                MAStatistic.trackPoint("b1-32", model.getId());
                // Badged models are opened as groups elsewhere in this class, so they get the
                // dialog that deletes a group with its books; other models get a plain delete
                // dialog whose text depends on whether the summary is "monthly".
                if (model.isShowBadge()) {
                    DialogUtil.showDeleteGroupAndBooksDialog(getActivity(), model);
                } else {

                    String message = "monthly".equals(model.getSummary()) ? getActivity()
                            .getString(R.string.bookshelf_module_shelf_delete_baoyue) : getActivity()
                            .getString(R.string.bookshelf_module_home_delete_some_books);
                    DialogUtil.showDeleteGroupDialog(getActivity(), message, model);
                }
            } else if (opType == 7) {

                if (subsEditDialog == null) {
                    subsEditDialog = new SubsEditDialog(getActivity(), R.style.Alphadialog);
                }
                // The listener is replaced on every open so onConfirm captures this model rather
                // than one from an earlier rename; the dialog itself is created once and reused.
                subsEditDialog.setOnBtnClickListener(new SubsEditDialog.OnBtnClickListener() {
                    @Override
                    public void onConfirm(String contentName) {
                        ShelfManagerUpdate.getInstance().updateModelGroup(model, contentName);
                        subsEditDialog.dismiss();
                    }
                });
                // The edit box starts from the value of model.getCover().
                subsEditDialog.setOriginalName(model.getCover());
                subsEditDialog.show();
            } else if (opType == 5) {
                MAStatistic.trackPoint("b1-31", model.getId());
                String bookId = model.getId();
                // A task id of -1 is treated as no task. No task, or an action value of 1, starts
                // a download; otherwise the task is stopped and its cache is cleared once it no
                // longer reports running.
                int taskId = PRISAPI.getInstance().getTaskId(bookId);
                if (taskId == -1 || item.getAction() == 1) {
                    startDownload(bookId);
                } else {
                    PRISAPI.getInstance().stopTask(taskId);
                    if (!PRISAPI.getInstance().isTaskRunning(taskId)) {
                        PRISAPI.getInstance().clearTaskCache(bookId);
                    }
                }
            } else if (opType == 3) {
                BookShelfRouterUtil.openBookInfo(getActivity(), model.getId(), model.isVirtual());
                MAStatistic.trackPoint("b1-30", model.getId());
            } else if (opType == 4) {
                BookShelfRouterUtil.openBaoyuePackageDetail(getActivity(), model.getId());
            } else if (opType == 2) {
                showOperateGroupPopWindow(model, parentView);
                MAStatistic.trackPoint("b1-29", model.getId());
            }
        }
    };

    /**
     * Switches between grid (type 0) and list (any other type). The new mode is saved before the
     * views are swapped because setupAdapter, reached through updateShelfView, reads it to choose
     * which adapter to build.
     */
    private final BookMenuPopWindow.OnMenuClickListener menuClickListener = new BookMenuPopWindow.OnMenuClickListener() {
        @Override
        public void onMenuClick(int type) {
            int curType = BookShelfConfig.getDisplayMode();
            if (type == curType) { // ignore
                return;
            }

            BookShelfConfig.setDisplayMode(type);
            if (type == 0) {
                // Only one of the two pull views exists at a time; removing the old one nulls its
                // fields, which the null checks in the update and scroll methods rely on.
                removeListView();
                initGridView();
            } else {
                removeGridView();
                initListView();
            }
            updateShelfView();
        }
    };

    /**
     * Type 0 takes the model back out of its group and type 2 moves it into the named group; other
     * types do nothing here.
     */
    private final BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener operateGroupClickListener = new BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener() {
        @Override
        public void onItemClick(OperateGroupItem item, ShelfModel model) {
            if (item == null || model == null) {
                return;
            }

            if (item.getType() == 0) {
                ShelfManager.getInstance().restoreModel(model);
            }

            if (item.getType() == 2) {
                ShelfManager.getInstance().addModelToGroup(item.getName(), model);
            }
        }

        @Override
        public void onCreateGroup(String groupName, ShelfModel model) {
            // An empty name or missing model is ignored, so no group is requested.
            if (TextUtils.isEmpty(groupName) || model == null) {
                return;
            }

            ShelfManager.getInstance().addModelToGroup(groupName, model);
        }
    };

    /**
     * Shared by both shelf adapters and by the group dialog, which is given this same listener, so
     * taps inside a group also land in these methods.
     */
    private final OnShelfAdapterClickListener shelfAdapterClickListener = new OnShelfAdapterClickListener() {
        @Override
        public void onItemClick(final ShelfModel model, final ViewGroup parentView) {
            if (model == null) {
                return;
            }

            // A badged model opens as a group with ACTIVE_FLAG; any other model is kept in
            // pendingModel for scrollToOpenedBook before it is opened.
            if (model.isShowBadge()) {
                MAStatistic.trackOpenGroup();

                if (groupDialog == null) {
                    groupDialog = new BookGroupDialog(getActivity(), R.style.full_screem_dialog);
                    groupDialog.setItemClickListener(shelfAdapterClickListener);
                }
                groupDialog.showGroup(model, BookGroupDialog.Type.Common);
                groupDialog.show();
                groupDialog.setGroupKey(BookGroupDialog.ACTIVE_FLAG);
            } else {
                pendingModel = model;
                if ("book".equals(model.getSummary())) {
                    ModuleServiceManager.getInstance().getReadBookService().clearBookSpeechMode(model.getId());
                    openBookTools.openBook(model.getId(), model.getOrder(), model.isHighlighted(), 1);

                    // Statistics use the shelf index of the tapped model or, for a fixed model,
                    // the index of its parent found through ShelfModelsUtil; an index of -1 skips
                    // both reports.
                    int index;
                    if (model.isFixed()) {
                        ShelfModel parentModel = ShelfModelsUtil.findParentModel(shelfModels, model.getId());
                        index = shelfModels.indexOf(parentModel);
                    } else {
                        index = shelfModels.indexOf(model);
                    }
                    if (index >= 0) {
                        MAStatistic.trackPoint("b1-7", model.getId(), String.valueOf(index), BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover", "0", BookShelfConfig.getShelfType() == 1 ? "1" : "0");
                        if (model.isVirtual() || model.isGroupType()) {
                            MAStatistic.trackPoint("b1-14", model.getId(), String.valueOf(index), BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover");
                        }
                    }
                } else if ("monthly".equals(model.getSummary())) {
                    BookShelfRouterUtil.openBaoyuePackageDetail(getActivity(), model.getId());
                }
            }
        }

        @Override
        public void onItemLongClick(final ShelfModel model, final ViewGroup parentView) {
            if (model != null) {
                // While a refresh runs only a toast is shown and the operate popup stays closed.
                if (refreshing) {
                    LibToastUtils.showToast(getActivity(), R.string.shelf_is_refresh);
                } else {
                    showOperatePopWindow(model, parentView);
                }
            }
        }

        @Override
        public void onItemReadClick(final ShelfModel model, ViewGroup parentView) {
            // Works like onItemClick for a single book, except that groups are ignored, speech
            // mode is not cleared, monthly models do nothing and the reported source value is "1"
            // instead of "0".
            if (model == null || model.isShowBadge()) {
                return;
            }
            pendingModel = model;
            if ("book".equals(model.getSummary())) {
                openBookTools.openBook(model.getId(), model.getOrder(), model.isHighlighted(), 1);

                int index;
                if (model.isFixed()) {
                    ShelfModel parentModel = ShelfModelsUtil.findParentModel(shelfModels, model.getId());
                    index = shelfModels.indexOf(parentModel);
                } else {
                    index = shelfModels.indexOf(model);
                }
                if (index >= 0) {
                    MAStatistic.trackPoint("b1-7", model.getId(), String.valueOf(index), BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover", "1", BookShelfConfig.getShelfType() == 1 ? "1" : "0");
                    if (model.isVirtual() || model.isGroupType()) {
                        MAStatistic.trackPoint("b1-14", model.getId(), String.valueOf(index), BookShelfConfig.getDisplayMode() == 1 ? "list" : "cover");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the 900000 ms (15 minute) staleness window that onResume checks, counted from
        // creation.
        lastLoadTime = System.currentTimeMillis();
        openBookTools = new OpenBookTools(getActivity());
        ARouter.getInstance().inject(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and kept across view recreation, so initViews and
        // bindClickListeners run only for the first inflation.
        if (rootView == null) {
            rootView = View.inflate(getActivity(), R.layout.bookshelf_module_fragment_book_shelf, null);
            initViews();
            bindClickListeners();
        } else {
            // A reused view may still be attached to the container of an earlier onCreateView;
            // Android allows one parent per view, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Registers the PRISAPI and EventBus listeners and creates the presenter before any loading,
     * since startRefresh, reached through refreshOrLoad, fetches only when presenter is non-null.
     * The list or grid is then added according to the saved display mode, cached models are loaded
     * and a refresh is started.
     */
    private void initViews() {
        // 注册回调
        PRISAPI.getInstance().addCallback(prisCallback);
        PRISAPI.getInstance().addProcessListener(processListener);
        presenter = new ShelfPresenter(BookShelfFragment.this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.ll_root);
        moreOperateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_book_more_operate);
        shelfLine = rootView.findViewById(R.id.bookshelf_line);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        titleView = (TextView) rootView.findViewById(R.id.textView_title);
        waitingView = rootView.findViewById(R.id.waiting_view);
        noDataView = rootView.findViewById(R.id.no_data_shelf);
        noDataView.findViewById(R.id.tv_go_store).setOnClickListener(this);
        // Starts as an empty list so loadShelfContent shows the waiting view until loadShelfModels
        // replaces it.
        shelfModels = new ArrayList<>();

        if (BookShelfConfig.getDisplayMode() == 1) {
            initListView();
        } else {
            initGridView();
        }

        loadShelfContent();
        refreshOrLoad();

        // Only a logged-in user's local shelf is uploaded on start.
        if (PRISService.getInstance().isLoggedIn() && presenter != null) {
            presenter.uploadLocalShelf();
        }
    }

    private void bindClickListeners() {
        moreOperateLayout.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
        rootView.findViewById(R.id.search_btn).setOnClickListener(this);
        rootView.findViewById(R.id.read_history_btn).setOnClickListener(this);
    }

    /**
     * Both pull views are placed below the divider line and fill the rest of rootLayout.
     */
    private RelativeLayout.LayoutParams createShelfLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.bookshelf_line);

        return params;
    }

    /**
     * Builds a fresh adapter for the current display mode from shelfModels and the banners, but
     * only once both load bits are set; before that it returns and the caller still updates the
     * empty views. The divider line is shown only when the new adapter has no header.
     */
    private void setupAdapter() {
        boolean readyToCreate = (loadFlags & LOAD_FLAG_DATA) == LOAD_FLAG_DATA && (loadFlags & LOAD_FLAG_BANNER) == LOAD_FLAG_BANNER;
        if (!readyToCreate) {
            return;
        }

        switch (BookShelfConfig.getDisplayMode()) {
            case 0:
                if (gridRefreshView != null) {
                    gridRefreshView.setVisibility(View.VISIBLE);
                    // Banners for books already on the shelf are dropped before the list is handed
                    // to the adapter.
                    removeShownBanners();
                    gridAdapter = new ShelfRecyclerAdapter(getActivity(), shelfModels, false, rootLayout);
                    gridAdapter.setOnShelfAdapterClickListener(shelfAdapterClickListener);
                    gridAdapter.setBanners(banners);
                    // The span lookup reads gridAdapter.hasHeader(), so it is built after the new
                    // adapter exists and before the adapter is attached.
                    setupGridLayoutManager(shelfModels.size());
                    gridRecyclerView.setAdapter(gridAdapter);

                    if (gridAdapter.hasHeader()) {
                        shelfLine.setVisibility(View.INVISIBLE);
                    } else {
                        shelfLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 1:
                if (listRefreshView != null) {
                    listRefreshView.setVisibility(View.VISIBLE);
                    removeShownBanners();
                    listAdapter = new ShelfRecyclerAdapter(getActivity(), shelfModels, true, rootLayout);
                    listAdapter.setOnShelfAdapterClickListener(shelfAdapterClickListener);
                    listAdapter.setBanners(banners);
                    listRecyclerView.setAdapter(listAdapter);
                    if (listAdapter.hasHeader()) {
                        shelfLine.setVisibility(View.INVISIBLE);
                    } else {
                        shelfLine.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Removes, in place, each banner whose book id matches a shelf model whose depth is not 1.
     * Example: a banner for id A with a model A at depth 2 is removed; if the only model A is at
     * depth 1, the banner stays. A null or empty models or banners list leaves banners untouched.
     */
    private void removeShownBanners() {
        if (shelfModels == null || shelfModels.size() <= 0) {
            return;
        }
        if (banners == null || banners.size() <= 0) {
            return;
        }

        for (Iterator<ShelfBannerItem> iterator = banners.iterator(); iterator.hasNext(); ) {
            ShelfBannerItem item = iterator.next();
            for (ShelfModel model : shelfModels) {
                if (TextUtils.equals(item.getBookId(), model.getId())) {
                    if (model.getDepth() != 1) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Inflates a new pull-to-refresh list and adds it below the divider; a pull down calls
     * startRefresh and a pull up does nothing. Its adapter is attached later by setupAdapter or
     * showLocalMode.
     */
    @SuppressLint("InflateParams")
    private void initListView() {
        listRefreshView = (PullToRefreshRecyclerView) View.inflate(getActivity(), R.layout.bookshelf_module_recyclerview, null);
        listRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                startRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        listRecyclerView = listRefreshView.getRefreshableView();

        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size,
        // letting it skip some layout passes.
        listRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new PullLinearLayoutManager(getActivity(), listRecyclerView);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        listRecyclerView.setLayoutManager(linearLayoutManager);
        rootLayout.addView(listRefreshView, createShelfLayoutParams());
    }

    /**
     * Detaches the list and clears all its fields; other methods treat a null listRefreshView as
     * list mode being off.
     */
    private void removeListView() {
        rootLayout.removeView(listRefreshView);
        listRefreshView = null;
        listRecyclerView = null;
        linearLayoutManager = null;
        listAdapter = null;
    }

    /**
     * Unlike initListView, no layout manager is set here; setupGridLayoutManager installs one when
     * an adapter is built, so the grid has no layout manager until then.
     */
    private void initGridView() {
        gridRefreshView = (PullToRefreshRecyclerView) View.inflate(getActivity(), R.layout.bookshelf_module_recyclerview, null);
        gridRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                startRefresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        gridRecyclerView = gridRefreshView.getRefreshableView();

        // The decoration reads gridAdapter and shelfModels at layout time, so it follows later
        // adapter swaps without being added again.
        gridDecoration = new GridModeDecoration(getActivity());
        gridRecyclerView.addItemDecoration(gridDecoration);
        rootLayout.addView(gridRefreshView, createShelfLayoutParams());
    }

    /**
     * Builds a three-column manager whose span lookup captures count and the header state at call
     * time; it has to be rebuilt whenever either changes, as setupAdapter, showLocalMode and the
     * banner-close event do.
     */
    private void setupGridLayoutManager(final int count) {
        gridLayoutManager = new PullGridLayoutManager(getActivity(), 3, gridRecyclerView);
        if (gridAdapter != null) {
            final boolean hasHeader = gridAdapter.hasHeader();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a header, position 0 and every position past count take all 3 spans and
                    // positions 1 to count take 1; without one, only position count takes 3.
                    // Example with count 5: with a header 0 and 6 are full width and 1 to 5 are
                    // cells; without, 5 is full width and 0 to 4 are cells.
                    if (hasHeader) {
                        if (position > 0 && position < count + 1) {
                            return 1;
                        } else {
                            return 3;
                        }
                    } else {
                        if (position == count) {
                            return 3;
                        } else {
                            return 1;
                        }
                    }
                }
            });
        }
        gridRecyclerView.setLayoutManager(gridLayoutManager);
    }

    /**
     * Detaches the grid and clears all its fields, including the decoration, so the grid null
     * checks elsewhere see grid mode as off.
     */
    private void removeGridView() {
        rootLayout.removeView(gridRefreshView);
        gridRefreshView = null;
        gridRecyclerView = null;
        gridLayoutManager = null;
        gridDecoration = null;
        gridAdapter = null;
    }

    /**
     * Shows the waiting view only when no models are loaded yet, so a reload over an existing
     * shelf keeps it on screen; ShelfManager refreshes its items before the models are read again.
     */
    private void loadShelfContent() {
        if (shelfModels == null || shelfModels.size() <= 0) {
            showWaiting();
        }

        ShelfManager.getInstance().refreshShelfItems();
        loadShelfModels();
    }

    /**
     * Drops pending presenter requests and catalog downloads, ends any refresh indicator, reloads
     * from local data and scrolls up; needReload then makes the next onResume start a full
     * refresh.
     */
    private void onBookDataChanged() {
        if (presenter != null) {
            presenter.cancelRequests();
        }

        finishRefresh();
        ModuleServiceManager.getInstance().getReadBookService().cancelDownloadBookAllCatalog();
        loadShelfContent();
        scrollToTop();
        needReload = true;
    }

    /**
     * Does nothing while a refresh is running. A visible grid or list is put into its refreshing
     * state; with neither visible, the waiting view is shown and startRefresh is called directly.
     */
    private void refreshOrLoad() {
        if (!refreshing) {
            if (gridRefreshView != null && gridRefreshView.getVisibility() == View.VISIBLE) {
                gridRefreshView.setRefreshing();
            } else if (listRefreshView != null && listRefreshView.getVisibility() == View.VISIBLE) {
                listRefreshView.setRefreshing();
            } else {
                showWaiting();
                startRefresh();
            }
        }
    }

    /**
     * Used after a failed fetch: the current models are redrawn, and the refresh indicator and
     * flag are cleared.
     */
    private void restoreShelfState() {
        updateShelfView();
        finishRefresh();
    }

    /**
     * Stamps the start time and sets the flag, and empties exposedModels so exposure reports start
     * over for the new data; the static clearSyncedIds is only called while a presenter exists.
     */
    private void startRefresh() {
        lastLoadTime = System.currentTimeMillis();
        refreshing = true;
        exposedModels.clear();

        if (presenter != null) {
            ShelfPresenter.clearSyncedIds();
        }

        if (PrefConfig.isNoLoginUserCopyShelf() && !PRISService.getInstance().isLoggedIn()) {
            // The copied guest shelf is uploaded at login first (uploadLocalShelf); a fetch now would
            // drop its books (saveBooks), so the refresh ends here.
            fetchShelfData();
            finishRefresh();
        } else {
            // setupAdapter waits for the banners as well as the data, so they are fetched here too
            fetchShelfData();
            fetchNetData();
            fetchRecommendData();
        }
    }

    /**
     * One of four overlay states: this one hides every overlay, while showNoData and showWaiting
     * hide both pull views and show one overlay, and showLocalNone does the same for the
     * local-empty prompt.
     */
    private void hideEmptyViews() {
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (localNoneView != null) {
            localNoneView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (listRefreshView != null) {
            listRefreshView.setVisibility(View.GONE);
        }
        if (gridRefreshView != null) {
            gridRefreshView.setVisibility(View.GONE);
        }
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        if (localNoneView != null) {
            localNoneView.setVisibility(View.GONE);
        }
    }

    private void showWaiting() {
        if (listRefreshView != null) {
            listRefreshView.setVisibility(View.GONE);
        }
        if (gridRefreshView != null) {
            gridRefreshView.setVisibility(View.GONE);
        }
        waitingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        if (localNoneView != null) {
            localNoneView.setVisibility(View.GONE);
        }
    }

    // 显示本地资源没有书的提示
    private void showLocalNone() {
        if (listRefreshView != null) {
            listRefreshView.setVisibility(View.GONE);
        }
        if (gridRefreshView != null) {
            gridRefreshView.setVisibility(View.GONE);
        }
        waitingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so the inflated view is kept in localNoneView and
        // later calls just show it; inflating it already makes it visible.
        if (localNoneView == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewStub_local_book_none_prompt);
            localNoneView = viewStub.inflate();
        } else {
            localNoneView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * needReload takes priority and skips the normal path. Otherwise loaded models are redrawn and
     * an open group dialog is refreshed, or models are loaded if there are none, and a refresh
     * starts once 900000 ms have passed since lastLoadTime. Example: a load 16 minutes ago
     * triggers refreshOrLoad, one 10 minutes ago does not.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            needReload = false;
            refreshOrLoad();
        } else {
            if (shelfModels != null && shelfModels.size() > 0) {
                updateShelfView();
                refreshGroupDialog();
            } else {// 说明书架数据还没加载进来
                loadShelfModels();
            }

            if (System.currentTimeMillis() - lastLoadTime >= 900000L) {
                refreshOrLoad();
            }
        }

        if (userVisible && skinDirty) {
            applySkin();
        }
        reportAdShow();
    }

    /**
     * Reads all models through ShelfModelsUtil via SchedulersUtil, then in onResult replaces
     * shelfModels, sets the data bit and redraws. It is the only place in this class that sets
     * LOAD_FLAG_DATA.
     */
    private void loadShelfModels() {
        SchedulersUtil.executeCallBackWork(new IoworkCallBackInterface<List<ShelfModel>>() {

            @Override
            public void onResult(List<ShelfModel> models) {
                shelfModels = models;
                loadFlags |= LOAD_FLAG_DATA;
                updateShelfView();
            }

            @Override
            public List<ShelfModel> getResult() {
                return ShelfModelsUtil.getAllModels();
            }
        });
    }

    /**
     * Shelf type 0 draws the full shelf and any other value the local view; each show method also
     * writes its type back.
     */
    private void updateShelfView() {
        if (BookShelfConfig.getShelfType() == 0) {
            showShelfMode();
        } else {
            showLocalMode();
        }
    }

    /**
     * Stops the indicator on whichever pull views exist and clears the static flag.
     */
    private void finishRefresh() {
        if (listRefreshView != null) {
            listRefreshView.onRefreshComplete();
        }
        if (gridRefreshView != null) {
            gridRefreshView.onRefreshComplete();
        }
        refreshing = false;
    }

    /**
     * Looks the dialog's group up again, treating it as active unless the dialog was opened with
     * NORMAL_FLAG; if ShelfManager no longer finds it, the dialog is closed.
     */
    private void refreshGroupDialog() {
        if (groupDialog == null || !groupDialog.isShowing() || groupDialog.getCurrentModel() == null) {
            return;
        }

        String id = groupDialog.getCurrentModel().getId();
        boolean activeGroup = !BookGroupDialog.NORMAL_FLAG.equals(groupDialog.getGroupKey());
        ShelfModel model = ShelfManager.getInstance().findShelfModel(id, activeGroup);
        if (model != null) {
            groupDialog.refreshGroup(model);
        } else {
            groupDialog.dismiss();
        }
    }

    /**
     * Scrolls after 100 ms and reads the display mode when it runs, not when posted; the null
     * checks cover a view removed in the meantime.
     */
    private void scrollToTop() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BookShelfConfig.getDisplayMode() == 1) {
                    if (linearLayoutManager != null) {
                        linearLayoutManager.scrollToPosition(0);
                    }
                } else {
                    if (gridLayoutManager != null) {
                        gridLayoutManager.scrollToPosition(0);
                    }
                }
            }
        }, 100);
    }

    /**
     * Reuses one popup; an open one is dismissed and shown again. Its dismiss listener undoes the
     * window alpha change.
     */
    private void showMenuPopWindow() {
        if (menuPopWindow == null) {
            menuPopWindow = new BookMenuPopWindow(getActivity());
        }
        if (menuPopWindow.isShowing()) {
            menuPopWindow.dismissPopup();
        }

        menuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuPopWindow.resetAlpha();
            }
        });

        menuPopWindow.setMenuClickListener(menuClickListener);
        menuPopWindow.showAt(rootView.findViewById(R.id.view_as_dowan), getActivity().getWindow().getDecorView());
    }

    /**
     * The monthly or group models passed in by onClick become the filter's entries; a showing
     * popup is dismissed before being shown again.
     */
    private void showFilterPopWindow(List<ShelfModel> monthlyModels) {
        if (filterPopWindow == null) {
            filterPopWindow = new ShelfFilterPopWindow(getActivity());
        }
        if (filterPopWindow.isShowing()) {
            filterPopWindow.dismiss();
        }

        filterPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterPopWindow.restoreWindowAlpha();
            }
        });
        filterPopWindow.updateItems(monthlyModels);
        filterPopWindow.show(rootView.findViewById(R.id.view_as_dowan), getActivity().getWindow().getDecorView());
        filterPopWindow.setOnItemClickListener(filterClickListener);
    }

    /**
     * The popup is created once with the first parentView, and later calls only set the new
     * parent; nothing happens while it is already showing.
     */
    private void showOperateGroupPopWindow(ShelfModel model, ViewGroup parentView) {
        if (operateGroupPopWindow == null) {
            operateGroupPopWindow = new BookOperateGroupPopWindow(parentView, getActivity().getWindow());
            operateGroupPopWindow.setItemClickListener(operateGroupClickListener);
        }

        if (!operateGroupPopWindow.isShowing()) {
            operateGroupPopWindow.setParentView(parentView);
            operateGroupPopWindow.showGroups(ShelfModelsUtil.getOtherGroupModels(model), model);
            operateGroupPopWindow.showWithMask(true);
        }
    }

    /**
     * Created once, anchored to rootLayout, with bookOperateListener; each long press sets the
     * model and parent view before showing with an overlay, and a popup already showing is left as
     * is.
     */
    private void showOperatePopWindow(ShelfModel model, ViewGroup parentView) {
        if (operatePopWindow == null) {
            operatePopWindow = new BookOperatePopWindow(rootLayout, getActivity().getWindow());
            operatePopWindow.setOperateListener(bookOperateListener);
        }
        if (operatePopWindow != null && !operatePopWindow.isShowing()) {
            operatePopWindow.setShelfModel(model);
            operatePopWindow.setParentView(parentView);
            operatePopWindow.showWithOverlay(true);
        }
    }

    /**
     * Needs an attached activity. The adapter is rebuilt when both load bits are set, shelf type 0
     * is saved, then the overlays are cleared or the no-data view shown depending on whether
     * shelfModels has entries.
     */
    private void showShelfMode() {
        if (getActivity() == null)
            return;

        setupAdapter();

        setModeConfig(true);

        if (isAdded()) {
            titleView.setText(ContextUtil.getContext().getResources().getString(R.string.page_shelves));
        }
        if (shelfModels != null && shelfModels.size() > 0) {
            hideEmptyViews();
        } else {
            showNoData();
        }
    }

    /**
     * Builds an adapter from ShelfModelsUtil.getDisplayModels() whatever the load bits say, saves
     * shelf type 1, and shows the local-empty prompt when that list is null or empty. Banners are
     * filtered and passed in as on the full shelf.
     */
    private void showLocalMode() {
        if (!isAdded()) {
            return;
        }

        setModeConfig(false);
        titleView.setText(ContextUtil.getContext().getResources().getString(R.string.local_file_tab_text));
        List<ShelfModel> localModels = ShelfModelsUtil.getDisplayModels();
        if (localModels == null || localModels.size() <= 0) {// 本地资源无数据
            showLocalNone();
            return;
        }

        if (BookShelfConfig.getDisplayMode() == 1) {
            if (listRefreshView != null) {
                listRefreshView.setVisibility(View.VISIBLE);
                removeShownBanners();
                listAdapter = new ShelfRecyclerAdapter(getActivity(), localModels, true, rootLayout);
                listAdapter.setOnShelfAdapterClickListener(shelfAdapterClickListener);
                listAdapter.setBanners(banners);
                listRecyclerView.setAdapter(listAdapter);

                if (listAdapter.hasHeader()) {
                    shelfLine.setVisibility(View.INVISIBLE);
                } else {
                    shelfLine.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (gridRefreshView != null) {
                gridRefreshView.setVisibility(View.VISIBLE);
                removeShownBanners();
                gridAdapter = new ShelfRecyclerAdapter(getActivity(), localModels, false, rootLayout);
                gridAdapter.setOnShelfAdapterClickListener(shelfAdapterClickListener);
                gridAdapter.setBanners(banners);
                // Spans here follow the local list size, not shelfModels.
                setupGridLayoutManager(localModels.size());
                gridRecyclerView.setAdapter(gridAdapter);
                if (gridAdapter.hasHeader()) {
                    shelfLine.setVisibility(View.INVISIBLE);
                } else {
                    shelfLine.setVisibility(View.VISIBLE);
                }
            }
        }
        hideEmptyViews();
    }

    /**
     * Saves 0 for the full shelf and 1 for local resources; updateShelfView and the banner
     * callbacks read it back to pick the view.
     */
    private void setModeConfig(boolean showShelf) {
        if (showShelf) {
            BookShelfConfig.setShelfType(0);
        } else {
            BookShelfConfig.setShelfType(1);
        }
    }

    /**
     * Undoes the PRISAPI and EventBus registrations made in initViews, removes the font listener,
     * releases OpenBookTools and cancels presenter and shelf network requests.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        PRISAPI.getInstance().removeCallback(prisCallback);
        PRISAPI.getInstance().removeProcessListener(processListener);
        PrisFontManager.getInstance().removeFontChangeListener(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (openBookTools != null) {
            openBookTools.release();
        }
        if (presenter != null) {
            presenter.cancelRequests();
        }
        ShelfNetRequestControl.getInstance().cancelAllRequests();
        processListener = null;
    }

    /**
     * greenrobot EventBus delivers events to public onEvent methods by parameter type. Banners are
     * removed only when the current adapter has a header; the grid rebuilds its span lookup
     * because position 0 stops being a full-width header, while the list refreshes only its first
     * item.
     */
    public void onEvent(CloseBannerAndAdEvent event) {
        switch (BookShelfConfig.getDisplayMode()) {
            case 0:
                if (gridAdapter == null || !gridAdapter.hasHeader()) {
                    return;
                }

                banners.clear();
                gridAdapter.setBanners(banners);
                setupGridLayoutManager(shelfModels.size());
                gridAdapter.notifyDataSetChanged();
                shelfLine.setVisibility(View.VISIBLE);

                break;
            case 1:
                if (listAdapter == null || !listAdapter.hasHeader()) {
                    return;
                }

                banners.clear();
                listAdapter.setBanners(banners);
                listAdapter.notifyItemRangeChanged(0, 1);
                shelfLine.setVisibility(View.VISIBLE);

                break;
        }
    }

    /**
     * Reloads the models and sets the data bit.
     */
    public void onEvent(ShelfUpdateEvent event) {
        loadShelfModels();
    }

    /**
     * After 200 ms the models are read again and redrawn, then the shelf is scrolled to
     * pendingModel; this path replaces shelfModels without setting the data bit.
     */
    public void onEvent(OpenBookItemEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SchedulersUtil.executeCallBackWork(new IoworkCallBackInterface<List<ShelfModel>>() {
                    @Override
                    public void onResult(List<ShelfModel> models) {
                        shelfModels = models;
                        updateShelfView();
                        scrollToOpenedBook();
                    }

                    @Override
                    public List<ShelfModel> getResult() {
                        return ShelfModelsUtil.getAllModels();
                    }
                });
            }
        }, 200);
    }

    /**
     * The same reload as ShelfUpdateEvent, delayed by 200 ms.
     */
    public void onEvent(ShelfUpdateDelayEvent event) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadShelfModels();
            }
        }, 200);
    }

    /**
     * Redraws from the models already held, without reading them again.
     */
    public void onEvent(ShelfOrderUpdateEvent event) {
        updateShelfView();
    }

    public void onEvent(ShelfGroupUpdateEvent event) { // 分组有更改
        refreshGroupDialog();
    }

    public void onEvent(ShelfUpdateFromServiceEvent event) {
        refreshOrLoad();
    }

    /**
     * The index is pendingModel's position in the full shelf or in the local list, depending on
     * shelf type, and stays 0 for a fixed model. One is added before scrolling: index 4 scrolls to
     * position 5, a fixed model to position 1. pendingModel is cleared only when the method runs
     * to its end; an index of -1 returns after resetting the group dialog.
     */
    private void scrollToOpenedBook() {
        // 回到书架时定位到刚打开的书
        if (shelfModels == null || shelfModels.size() <= 0) {
            return;
        }
        if (pendingModel != null) {
            int index = 0;
            if (BookShelfConfig.getShelfType() == 0) {
                if (!pendingModel.isFixed()) {
                    index = shelfModels.indexOf(pendingModel);
                }
            } else {
                if (!pendingModel.isFixed()) {
                    List<ShelfModel> localModels = ShelfModelsUtil.getDisplayModels();
                    index = localModels.indexOf(pendingModel);
                }
            }

            resetGroupDialogSelection();
            if (index < 0) {
                return;
            }

            index += 1;

            if (BookShelfConfig.getDisplayMode() == 1) {
                if (listRefreshView != null && listRecyclerView != null && linearLayoutManager != null) {
                    listRefreshView.requestFocusFromTouch();
                    listRecyclerView.setAdapter(listAdapter);
                    linearLayoutManager.scrollToPosition(index);
                }
            } else {
                if (gridRefreshView != null && gridRecyclerView != null && gridLayoutManager != null) {
                    gridRefreshView.requestFocusFromTouch();
                    gridRecyclerView.setAdapter(gridAdapter);
                    gridLayoutManager.scrollToPosition(index);
                }
            }
        }
        pendingModel = null;
    }

    /**
     * The book id comes from the first key of a HashMap result, from a String result itself, or
     * from a CMReadErrorResult message; other types leave it null. The stored BookState is then
     * updated, the book's subscription and task cache are cleared, and the visible view for the
     * book is refreshed.
     */
    @SuppressWarnings("unchecked")
    private void onReadStateChanged(int responseCode, Object result, boolean complete) {
        if (result == null)
            return;

        String bookId = null;
        if (result instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) result;
            Object[] keys = map.keySet().toArray();
            if (keys.length > 0 && keys[0] instanceof String) {
                bookId = (String) keys[0];
            }
        } else if (result instanceof String) {
            bookId = (String) result;
        } else if (result instanceof CMReadErrorResult) {
            bookId = ((CMReadErrorResult) result).getMessage();
        }

        Context context = ContextUtil.getContext();
        String accountId = PRISService.getInstance().getAccountId();
        BookState readState = ManagerBook.getBookState(context, accountId, bookId);
        if (readState != null) {
            // A completed sync sets synced to 1. Otherwise a positive download percentage is
            // negated, e.g. 0.6 becomes -0.6, and a value of 0 or below is left alone, so a
            // repeated call does not flip it back.
            if (complete) {
                readState.synced = 1;
            } else if (readState.chapterDownloadPercentage > 0.0F) {
                readState.chapterDownloadPercentage = -1.0F * readState.chapterDownloadPercentage;
            }
            ManagerBook.saveBookState(context, accountId, bookId, readState);
        }
        PRISAPI.getInstance().clearSubscription(bookId);
        PRISAPI.getInstance().clearTaskCache(bookId);

        if (groupDialog != null && groupDialog.isShowing()) {
            groupDialog.applyChildState(bookId, complete);
        } else {
            if (BookShelfConfig.getDisplayMode() == 1) {
                updateListState(bookId, complete);
            } else {
                updateGridState(bookId, complete);
            }
        }
    }

    /**
     * Only views currently attached to the RecyclerView are walked, and the adapter decides per
     * view whether it shows bookId; nothing happens while list mode is off.
     */
    private void updateListProgress(String bookId, int curPercent) {
        if (listRefreshView != null) {
            int visibleItemCount = listRecyclerView.getChildCount();
            for (int i = 0; i < visibleItemCount; i++) {
                View item = listRecyclerView.getChildAt(i);
                listAdapter.updateItemProgress(item, bookId, curPercent);
            }
        }
    }

    /**
     * The grid counterpart of updateListProgress, doing nothing while grid mode is off.
     */
    private void updateGridProgress(String bookId, int curPercent) {
        if (gridRefreshView != null) {
            int visibleItemCount = gridRecyclerView.getChildCount();
            for (int i = 0; i < visibleItemCount; i++) {
                View item = gridRecyclerView.getChildAt(i);
                gridAdapter.updateItemProgress(item, bookId, curPercent);
            }
        }
    }

    /**
     * Same walk as the progress updates, passing the sync result instead of a percentage.
     */
    private void updateGridState(String bookId, boolean complete) {
        if (gridRefreshView != null) {
            int visibleItemCount = gridRecyclerView.getChildCount();
            for (int i = 0; i < visibleItemCount; i++) {
                View item = gridRecyclerView.getChildAt(i);
                gridAdapter.updateItemSelected(item, bookId, complete);
            }
        }
    }

    /**
     * List counterpart of updateGridState.
     */
    private void updateListState(String bookId, boolean complete) {
        if (listRefreshView != null) {
            int visibleItemCount = listRecyclerView.getChildCount();
            for (int i = 0; i < visibleItemCount; i++) {
                View item = listRecyclerView.getChildAt(i);
                listAdapter.updateItemSelected(item, bookId, complete);
            }
        }
    }

    /**
     * An empty id is ignored. After the full catalog download is requested, the book shows 5 as
     * its first progress value, in the group dialog if it is open and otherwise in the current
     * view.
     */
    private void startDownload(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            LibToastUtils.showToast(getActivity(), R.string.shelf_book_start_download);
            ModuleServiceManager.getInstance().getReadBookService().downloadBookAllCatalog(bookId);
            if (groupDialog != null && groupDialog.isShowing()) {
                groupDialog.applyChildSize(bookId, 5);
            } else {
                if (BookShelfConfig.getDisplayMode() == 1) {
                    updateListProgress(bookId, 5);
                } else {
                    updateGridProgress(bookId, 5);
                }
            }
        }
    }

    /**
     * Returns an open group dialog's list to its first position.
     */
    private void resetGroupDialogSelection() {
        if (groupDialog != null && groupDialog.isShowing() && groupDialog.getCurrentModel() != null) {
            groupDialog.scrollToPosition(0);
        }
    }

    /**
     * Shows only when onPopRecommendBookLoaded created the window, it is not already showing, the
     * data has a title, a description and exactly three books, and the user is logged in; showing
     * clears the saved flag so it appears once per recommendation period.
     */
    private void showRecommendWindow() {
        if (recommendPopWindow != null && !recommendPopWindow.isShowing()) {
            if (popRecommendBook != null && popRecommendBook.getTitle() != null && popRecommendBook.getDescription() != null) {
                if (popRecommendBook.getBooks() != null && popRecommendBook.getBooks().size() == 3) {
                    if (PRISService.getInstance().isLoggedIn()) {
                        recommendPopWindow.show(popRecommendBook.getTitle(), popRecommendBook.getDescription(), popRecommendBook.getBooks());
                        BookShelfConfig.setShowRecommend(false);
                    }
                }
            }
        }
    }

    /**
     * 切换字体后的回调
     */
    @Override
    public void onFontChanged(boolean changed) {
        // Only a real change refreshes the adapter header and the group dialog's font.
        if (changed) {
            resetAdapterScroll();
            if (groupDialog != null) {
                groupDialog.applyFont();
            }
        }
    }

    /**
     * 切换换肤后的回调
     */
    @Override
    public void markSkinDirty() {
        // The skin change reaches the group dialog at once and forces a full rebind of the current
        // adapter.
        super.markSkinDirty();

        if (groupDialog != null) {
            groupDialog.applySkin();
        }

        notifyAdapterChanged();
    }

    /**
     * Rebinds only position 0, and only when the current adapter has a header.
     */
    private void resetAdapterScroll() {
        switch (BookShelfConfig.getDisplayMode()) {
            case 0:
                if (gridAdapter == null || !gridAdapter.hasHeader()) {
                    return;
                }
                gridAdapter.notifyItemChanged(0);
                break;
            case 1:
                if (listAdapter == null || !listAdapter.hasHeader()) {
                    return;
                }

                listAdapter.notifyItemChanged(0);
                break;
        }
    }

    /**
     * Rebinds every item of the adapter for the current display mode, if one exists.
     */
    private void notifyAdapterChanged() {
        if (BookShelfConfig.getDisplayMode() == 1) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Becoming visible stamps visibleStartTime and applies the status bar style; becoming hidden
     * reports the milliseconds since that stamp, if one was ever made. Example: shown at t and
     * hidden at t+4000 reports "4000".
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            visibleStartTime = System.currentTimeMillis();
            applyStatusBarStyle();
        } else {
            if (visibleStartTime > 0) {
                MAStatistic.trackPoint("z-22", "6", "", "", "", "", "", String.valueOf(System.currentTimeMillis() - visibleStartTime));
            }
        }

        if (isVisibleToUser && skinDirty) {
            applySkin();
        }
        // Called here and in onResume because reportAdShow needs the page both visible and
        // resumed, so whichever comes last sends the report.
        reportAdShow();
    }

    /**
     * The first point is sent on every visible, resumed call. When the home chain setting is empty
     * or does not place its ad above, the category 33 ad item is looked up and its show counted
     * and reported; a missing item ends the method.
     */
    private void reportAdShow() {
        if (getUserVisibleHint() && isResumed()) {
            MAStatistic.trackPoint("x-36");
            String bookChainInfo = PrefConfig.getHomeBookChainInfo();
            if (TextUtils.isEmpty(bookChainInfo) || !new AdItemEx(bookChainInfo).isAboveAd()) {
                AdItem adItem = PrisAdManager.getAdItemByCategory(33);
                if (adItem == null) {
                    return;
                }

                AdInfo info = new AdInfo(adItem);
                info.addShow();
                MAStatistic.trackPoint("b1-53", "1", adItem.getId());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A repeated fast tap on the same view is dropped before dispatch.
        if (CommonUtil.isFastDoubleClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.rl_book_more_operate) {
            MAStatistic.trackPoint("b1-4");
            showMenuPopWindow();
        } else if (id == R.id.ll_title) {//显示下拉对话框
            MAStatistic.trackPoint("b1-2");
            showFilterPopWindow(ShelfModelsUtil.getMonthlyOrGroupModels());
        } else if (id == R.id.search_btn) {// 跳转到搜索页面
            MAStatistic.trackPoint("b1-3");
            openSearch();
        } else if (id == R.id.read_history_btn) {
            BookShelfRouterUtil.openReaderHistory(getActivity());
            MAStatistic.trackPoint("b1-52");
        } else if (id == R.id.tv_go_store) {
            MAStatistic.trackPoint("b1-51");
            BookShelfRouterUtil.openMainGrid(getActivity(), 1001);
        }
    }

    /**
     * On idle, the visible rows are added to the exposure set and uploaded.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:// 空闲状态
                collectVisibleModels(view);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView listView, int arg1, int arg2, int arg3) {
    }

    /**
     * Called once network data arrives; the first 20 shelf models, or fewer, count as the first
     * screen. Example: 35 models add positions 0 to 19, 8 models add all 8; the whole set is
     * uploaded each time.
     */
    private void collectExposedModels() { //首屏展示
        if (shelfModels == null || shelfModels.size() == 0) {
            return;
        }
        int shelfSize = shelfModels.size();
        if (shelfSize > 20) {
            shelfSize = 20;
        }
        exposedModels.addAll(shelfModels.subList(0, shelfSize));
        if (presenter != null) {
            presenter.uploadShelfModels(exposedModels);
        }
    }

    /**
     * Each row carries its ShelfModel as the tag of its tv_title view; rows without that view or
     * tag are skipped.
     */
    private void collectVisibleModels(AbsListView listView) {
        int visibleItemCount = listView.getChildCount();
        for (int i = 0; i < visibleItemCount; i++) {
            View item = listView.getChildAt(i);
            TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);
            if (tvTitle != null && null != tvTitle.getTag()) {
                ShelfModel model = (ShelfModel) tvTitle.getTag();
                exposedModels.add(model);
            }
        }
        if (presenter != null) {
            presenter.uploadShelfModels(exposedModels);
        }
    }

    private void openSearch() {
        MAStatistic.trackCustomEvent("home_search_click", "Navi", null);
        BookShelfRouterUtil.openSearch(getActivity(), DataChannel.All, DataCategory.Book, "书架");
    }

    /**
     * Gives each grid cell left and right insets chosen by column and a top gap on every row but
     * the first; header and full-width cells get none. The left plus right sums are 22.5, 22.5 and
     * 22 dp, so the three cells keep nearly equal content width inside their equal spans.
     */
    class GridModeDecoration extends RecyclerView.ItemDecoration {

        private Context context;
        private int gapTop;
        private int firstColLeft, firstColRight, secondColLeft, secondColRight, thirdColLeft, thirdColRight;

        public GridModeDecoration(Context context) {
            this.context = context;
            this.gapTop = Util.dpToPx(context, 10.0f);
            this.firstColLeft = Util.dpToPx(context, 13.5f);
            this.firstColRight = Util.dpToPx(context, 9.0f);
            this.secondColLeft = Util.dpToPx(context, 12.0f);
            this.secondColRight = Util.dpToPx(context, 10.5f);
            this.thirdColLeft = Util.dpToPx(context, 8.5f);
            this.thirdColRight = Util.dpToPx(context, 13.5f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (gridAdapter != null) {
                final int position = parent.getChildAdapterPosition(view);
                final boolean hasHeader = gridAdapter.hasHeader();
                // With a header, position p falls in column (p-1)%3 and positions 1 to 3 form the
                // first row, e.g. p=4 is the first column with gapTop. Without one, the column is
                // p%3, positions 0 to 2 form the first row, and position shelfModels.size() gets
                // no insets.
                if (hasHeader) {
                    if (position == 0) { // 这里可以设置header与grid item的距离
                        outRect.set(0, 0, 0, Util.dpToPx(context, 0.0f));
                    } else {
                        int top = gapTop;
                        if (position < 4) {
                            top = 0;
                        }
                        switch ((position - 1) % 3) {
                            case 0:
                                outRect.set(firstColLeft, top, firstColRight, 0);
                                break;
                            case 1:
                                outRect.set(secondColLeft, top, secondColRight, 0);
                                break;
                            case 2:
                                outRect.set(thirdColLeft, top, thirdColRight, 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    int top = gapTop;
                    if (position == shelfModels.size()) {
                        outRect.set(0, 0, 0, 0);
                    } else {
                        if (position < 3) {
                            top = 0;
                        }
                        switch (position % 3) {
                            case 0:
                                outRect.set(firstColLeft, top, firstColRight, 0);
                                break;
                            case 1:
                                outRect.set(secondColLeft, top, secondColRight, 0);
                                break;
                            case 2:
                                outRect.set(thirdColLeft, top, thirdColRight, 0);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * ShelfManager refreshes its items, then the models are read again and drawn, the refresh ends
     * and the first screen is reported for exposure.
     */
    @Override
    public void onNetDataLoaded() {
        ShelfManager.getInstance().refreshShelfItems();
        SchedulersUtil.executeCallBackWork(new IoworkCallBackInterface<List<ShelfModel>>() {
            @Override
            public void onResult(List<ShelfModel> models) {
                shelfModels = models;
                updateShelfView();
                finishRefresh();
                collectExposedModels();
            }

            @Override
            public List<ShelfModel> getResult() {
                return ShelfModelsUtil.getAllModels();
            }
        });
    }

    /**
     * Keeps the current shelf on screen, ends the refresh and shows the network error toast.
     */
    @Override
    public void onNetDataFailed() {
        restoreShelfState();
        LibToastUtils.showToast(getActivity(), R.string.bookshelf_module_shelf_net_error);
    }

    /**
     * Reloads the models and sets the data bit.
     */
    @Override
    public void onShelfDataUpdated() {
        loadShelfModels();
    }

    @Override
    public void onShelfDataUpdateFailed() {

    }

    /**
     * A successful fetch goes on to presenter.fetchBookShelf.
     */
    @Override
    public void onShelfDataFetched() {
        fetchNetData();
    }

    /**
     * Handled like onNetDataFailed.
     */
    @Override
    public void onShelfDataFetchFailed() {
        restoreShelfState();
        LibToastUtils.showToast(getActivity(), R.string.bookshelf_module_shelf_net_error);
    }

    /**
     * The data is kept even when incomplete, but the period logic needs start and end times and at
     * least one book. They are parsed as longs and compared with System.currentTimeMillis(), so
     * both must be decimal millisecond times, and their joined text is the period key. Example:
     * start "100" and end "200" give "100200"; only a new key is saved, and only a time within
     * [start, end] creates the window and sets the show flag.
     */
    @Override
    public void onPopRecommendBookLoaded(ShelfPopRecommendBook book) {
        if (book != null) {
            popRecommendBook = book;
            long currentTime = System.currentTimeMillis();
            if (TextUtils.isEmpty(book.getStartTime()) || TextUtils.isEmpty(book.getEndTime()) || book.getBooks().size() <= 0) {
                return;
            }

            long beginTime = Long.parseLong(book.getStartTime());
            long stopTime = Long.parseLong(book.getEndTime());
            if (!BookShelfConfig.getRecommendPeriod().equals(book.getStartTime() + book.getEndTime())) {
                BookShelfConfig.setRecommendPeriod(book.getStartTime(), book.getEndTime());
                if (currentTime >= beginTime && currentTime <= stopTime) {
                    if (recommendPopWindow == null) {
                        recommendPopWindow = new BookRecommendPopWindow(rootView.findViewById(R.id.ll_root), getActivity().getWindow());
                    }

                    BookShelfConfig.setShowRecommend(true);
                }
            }
        }
    }

    @Override
    public void onPopRecommendBookFailed() {
    }

    /**
     * A null or empty list keeps the previous banners. Success and failure both set the banner bit
     * and redraw, so a failed banner request does not keep setupAdapter waiting.
     */
    @Override
    public void onBannersLoaded(List<ShelfBannerItem> cachedBanners) {
        if (cachedBanners != null && cachedBanners.size() > 0) {
            banners.clear();
            banners.addAll(cachedBanners);
        }
        loadFlags |= LOAD_FLAG_BANNER;
        if (BookShelfConfig.getShelfType() == 0) {
            showShelfMode();
        } else {
            showLocalMode();
        }
    }

    @Override
    public void onBannersFailed() {
        loadFlags |= LOAD_FLAG_BANNER;
        if (BookShelfConfig.getShelfType() == 0) {
            showShelfMode();
        } else {
            showLocalMode();
        }
    }

    /**
     * Leaving the page returns the shelf to its top after the usual 100 ms delay.
     */
    @Override
    public void onPageHide() {
        super.onPageHide();
        scrollToTop();
    }

    /**
     * A recommendation saved by onPopRecommendBookLoaded is shown when the page appears, unless a
     * refresh is running.
     */
    @Override
    public void onPageShow() {
        boolean showAfterHidden = BookShelfConfig.isShowRecommend();
        if (showAfterHidden && !refreshing) {
            showRecommendWindow();
        }
    }

    /**
     * Any exception, such as one from a null activity, is caught and ignored so visibility changes
     * go on.
     */
    public void applyStatusBarStyle() {
        try {
            StatusBarUtil.setStatusBarMode(getContext(), getActivity().getWindow(), SkinManager.getInstance(getContext()).getColor(com.netease.pris.base.R.color.color_ffffff), true);
        } catch (Exception e) {

        }
    }

    /**
     * Requests the banners; the answer arrives in onBannersLoaded or onBannersFailed.
     */
    private void fetchShelfData() {
        if (presenter != null) {
            presenter.fetchBanner();
        }
    }

    /**
     * Requests the recommendation, answered by onPopRecommendBookLoaded or
     * onPopRecommendBookFailed.
     */
    private void fetchRecommendData() {
        if (presenter != null) {
            presenter.fetchRecommendBook();
        }
    }

    /**
     * Requests the remote shelf; each of these fetch helpers does nothing without a presenter.
     */
    private void fetchNetData() {
        if (presenter != null) {
            presenter.fetchBookShelf();
        }
    }
}
