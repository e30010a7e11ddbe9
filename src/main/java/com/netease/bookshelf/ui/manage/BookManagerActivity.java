/*
 * Runs a bookshelf management screen that lists the non-monthly shelf models from ShelfModelsUtil
 * in a ListView. Users tick books one by one or all at once, then delete, remove, move or group
 * the ticked ones. Selection is kept as a flag on each ShelfModel, so the adapter, the group
 * dialog and the counts from ManagerBookManage all read the same state. refreshSelectState turns
 * that count into the select-all label, its tag and whether the action buttons are enabled. A
 * delete, an UpdateManagerActivityEvent or a presenter network load rebuilds the list, and
 * syncSelectedState can restore earlier selection through selectedModels. When scrolling stops,
 * the rows on screen are sent to the presenter, and cancel or back clears every flag before the
 * activity finishes.
 */
package com.netease.bookshelf.ui.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.activity.util.LibToastUtils;
import com.netease.bookshelf.R;
import com.netease.bookshelf.communication.BookShelfRouterUtil;
import com.netease.bookshelf.config.BookShelfConfig;
import com.netease.bookshelf.eventbus.Event.UpdateManagerActivityEvent;
import com.netease.bookshelf.manager.data.ShelfManager;
import com.netease.bookshelf.manager.ui.ManagerBookManage;
import com.netease.bookshelf.manager.ui.ShelfModelsUtil;
import com.netease.bookshelf.model.ShelfBannerItem;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.ShelfContract;
import com.netease.bookshelf.ui.ShelfPresenter;
import com.netease.bookshelf.ui.adapter.BookManageAdapter;
import com.netease.bookshelf.ui.adapter.OnShelfAdapterClickListener;
import com.netease.bookshelf.ui.group.BookGroupDialog;
import com.netease.bookshelf.ui.group.operate.BookOperateGroupPopWindow;
import com.netease.bookshelf.ui.group.operate.BookOperateGroupPopWindowAdapter;
import com.netease.bookshelf.ui.group.operate.OperateGroupItem;
import com.netease.bookshelf.ui.recommend.ShelfPopRecommendBook;
import com.netease.framework.SkinManager;
import com.netease.library.ui.base.ActivityExNew;
import com.netease.pris.activity.dialog.CustomAlertDialog;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 管理页面
 */
public class BookManagerActivity extends ActivityExNew implements View.OnClickListener, AbsListView.OnScrollListener, ShelfContract.View {
    private TextView deleteView;
    private TextView groupView;
    private TextView cancelView;
    /**
     * Its tag holds 1 when a tap should select everything and 2 when a tap should clear
     * everything; onClick reads it back as an Integer.
     */
    private TextView selectNumView;
    private RelativeLayout rootLayout;
    private ListView listView;
    /**
     * Replaced with a fresh list on every syncSelectedState, so the adapter must be handed the new
     * reference after each reload.
     */
    private List<ShelfModel> shelfModels;
    /**
     * Snapshot of ticked models used to carry selection across a reload; null or empty means flags
     * are left as the fresh models already have them.
     */
    private List<ShelfModel> selectedModels;
    private BookGroupDialog groupDialog;
    private BookManageAdapter adapter;
    private ShelfPresenter presenter;
    private BookOperateGroupPopWindow operatePopWindow;
    /**
     * Reused between idle scrolls; the set also drops a model that appears in more than one row.
     */
    private Set<ShelfModel> visibleModels = new HashSet<>();
    /**
     * Passed to the group dialog: tapping a group inside it opens that group, and tapping a book
     * toggles its flag, then refreshes the dialog, the main list and the counters so all three
     * agree.
     */
    OnShelfAdapterClickListener shelfAdapterClickListener = new OnShelfAdapterClickListener() {
        @Override
        public void onItemClick(ShelfModel model, ViewGroup view) {
            if (model != null) {
                if (model.isShowBadge()) {
                    if (groupDialog != null) {
                        groupDialog.showGroup(model,
                                BookGroupDialog.Type.Manager);
                        groupDialog.show();
                    }
                } else {
                    if (model.isSelected()) {
                        model.setSelected(false);
                    } else {
                        model.setSelected(true);
                    }
                    groupDialog.refreshList();
                    notifyAdapterChanged();
                    refreshSelectState();
                }
            }
        }

        @Override
        public void onItemLongClick(ShelfModel model, ViewGroup view) {
        }

        @Override
        public void onItemReadClick(ShelfModel model, ViewGroup view) {
        }
    };

    /**
     * Row taps from the main list: a group row opens the group dialog without changing selection,
     * while a book row flips its own flag, logs the toggle and updates the counters and the list.
     */
    BookManageAdapter.OnManageAdapterClickListener manageAdapterClickListener = new BookManageAdapter.OnManageAdapterClickListener() {
        @Override
        public void onManageBookClicked(ShelfModel model) {
            if (model != null) {
                if (model.isShowBadge()) {
                    // 分组时打开分组对话框，选中状态不变
                    if (groupDialog != null) {
                        groupDialog.showGroup(model,
                                BookGroupDialog.Type.Manager);
                        groupDialog.show();
                    }
                } else {
                    if (model.isSelected()) {
                        model.setSelected(false);
                    } else {
                        model.setSelected(true);
                    }
                    if (model != null) {
                        MAStatistic.trackPoint("b1-20",
                                new String[]{model.getId(), model.getType() + ""});
                    }
                    refreshSelectState();
                    notifyAdapterChanged();
                }
            }
        }


    };

    /**
     * Each branch rebuilds selectedModels from the current flags at the moment of the action, so
     * it never works from an older snapshot. Item types other than 0 and 2 do nothing here.
     */
    BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener operateGroupItemClickListener = new BookOperateGroupPopWindowAdapter.OnOperateGroupItemClickListener() {
        @Override
        public void onItemClick(OperateGroupItem item, ShelfModel groupModel) {
            if (item != null) {
                if (item.getType() == 0) {
                    selectedModels = ManagerBookManage.getInstance().getSelectedModels(shelfModels);
                    ShelfManager.getInstance().removeModels(selectedModels);
                    MAStatistic.trackPoint("b1-21", new String[]{});
                }
                if (item.getType() == 2) {
                    selectedModels = ManagerBookManage.getInstance().getSelectedModels(shelfModels);
                    // item.getModel() is the target group; its id is also what gets logged.
                    ShelfManager.getInstance().moveModels(selectedModels, item.getModel());
                    MAStatistic.trackPoint("b1-22", new String[]{String.valueOf(item.getModel().getId())});
                }
            }
        }

        @Override
        public void onCreateGroup(String groupName, ShelfModel groupModel) {
            // A null or empty name is ignored, because TextUtils.isEmpty returns true for both, so
            // no unnamed group is made.
            if(!TextUtils.isEmpty(groupName)) {
                selectedModels = ManagerBookManage.getInstance().getSelectedModels(shelfModels);
                ShelfManager.getInstance().addModelsToGroup(groupName, selectedModels);
            }
        }
    };

    /**
     * The intent carries no extras; the screen loads its own list from ShelfModelsUtil.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BookManagerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the flag is already set when the base class's onCreate
        // runs.
        setUseBaseLayout(false);
        super.onCreate(savedInstanceState);
        applyStatusBar(true);
        setContentView(R.layout.bookshelf_module_activity_book_manage_center);
        initViews();
        // greenrobot EventBus throws if the same subscriber registers twice, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        deleteView = (TextView) findViewById(R.id.tv_subs_delete);
        groupView = (TextView) findViewById(R.id.tv_subs_group);
        selectNumView = (TextView) findViewById(R.id.tv_select_num);
        // Starts in select-all mode to match the "0 selected" label set below.
        selectNumView.setTag(1);
        cancelView = (TextView) findViewById(R.id.tv_cancle);
        groupView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        // Both action buttons stay disabled until refreshSelectState sees at least one ticked
        // model.
        groupView.setEnabled(false);
        deleteView.setEnabled(false);
        cancelView.setOnClickListener(this);
        selectNumView.setOnClickListener(this);
        findViewById(R.id.tv_move_to_book_store).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listv);
        // Must run before the adapter is built, because it is what fills shelfModels.
        // selectedModels is still null at this point, so no flags change.
        syncSelectedState();
        updateEmptyView();

        selectNumView.setText(getResources().getString(R.string.shelf_manage_all_select, "0"));
        groupDialog = new BookGroupDialog(this, R.style.full_screem_dialog);
        groupDialog.setItemClickListener(shelfAdapterClickListener);
        // The popup is tied to rootLayout, which is also the parent the dim mask is added to in
        // onClick.
        operatePopWindow = new BookOperateGroupPopWindow(rootLayout, getWindow());
        operatePopWindow.setItemClickListener(operateGroupItemClickListener);
        adapter = new BookManageAdapter(this, shelfModels);
        adapter.setClickListener(manageAdapterClickListener);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);
        presenter = new ShelfPresenter(this);
    }

    /*
    * 同步model的选中状态
    * */
    private void syncSelectedState() {
        // For each top-level model the flag is set from membership in selectedModels, and for
        // group models the same is done for each child. Example: with selectedModels = [A, C],
        // where C sits in group G, A ends ticked, G unticked and C ticked. Membership uses
        // ShelfModel.equals through List.contains.
        shelfModels = ShelfModelsUtil.getNonMonthlyModels();
        if (selectedModels != null && !selectedModels.isEmpty()) {
            for (ShelfModel model : shelfModels) {
                if (selectedModels.contains(model)) {
                    model.setSelected(true);
                } else {
                    model.setSelected(false);
                }
                if (model.isShowBadge()) {
                    for (ShelfModel child : model.getChildren()) {
                        if (selectedModels.contains(child)) {
                            child.setSelected(true);
                        } else {
                            child.setSelected(false);
                        }
                    }
                }
            }
        }
    }

    /*
     * 刷新选中状态
     * */
    private void refreshSelectState() {
        // Example: 3 of 3 ticked shows the cancel-all text with 3 and tag 2; 1 of 3 shows the
        // select-all text with 1 and tag 1; 0 ticked resets to "0", tag 1, and disables the
        // buttons.
        int selectedSum = ManagerBookManage.getInstance().getSelectedCount(shelfModels);
        int totalSum = ManagerBookManage.getInstance().getTotalCount(shelfModels);

        if (selectedSum > 0) {
            if (selectedSum == totalSum) {
                selectNumView.setText(
                        getResources().getString(R.string.shelf_manage_cancle_all_select,
                                selectedSum + ""));
                selectNumView.setTextColor(SkinManager.getInstance(this).getColor(
                        R.color.subs_category_name_select_color));
                selectNumView.setTag(2);
            } else {

                selectNumView.setText(getResources().getString(R.string.shelf_manage_all_select,
                        selectedSum + ""));
                selectNumView.setTextColor(SkinManager.getInstance(this).getColor(
                        R.color.color_807a73));
                selectNumView.setTag(1);
            }

            setActionButtonsEnabled(true);
        } else {
            selectNumView.setText(getResources().getString(R.string.shelf_manage_all_select, "0"));
            selectNumView.setTextColor(SkinManager.getInstance(this).getColor(
                    R.color.color_807a73));
            selectNumView.setTag(1);
            setActionButtonsEnabled(false);
        }
    }

    private void setActionButtonsEnabled(boolean enable) {
        // The selected state drives how the buttons look and the enabled state decides whether
        // they respond, so both are set together.
        groupView.setSelected(enable);
        deleteView.setSelected(enable);
        groupView.setEnabled(enable);
        deleteView.setEnabled(enable);
    }

    /**
     * 刷新
     */
    private void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadShelfModels(boolean needCalcSelectedModels) {
        // With true, the flags are read from the old list before syncSelectedState swaps in a new
        // one, so current ticks survive the reload. With false, selection is dropped.
        if (needCalcSelectedModels) {
            selectedModels = ManagerBookManage.getInstance().getSelectedModels(shelfModels);
        } else {
            selectedModels = null;
        }
        syncSelectedState();
        if (adapter != null) {
            // The adapter still points at the old list, so it must get the new reference before
            // being notified.
            adapter.setModels(shelfModels);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * 查看空 页面
     */
    public void updateEmptyView() {
        // A null or empty list shows the empty-shelf view.
        if (shelfModels != null && shelfModels.size() > 0) {
            findViewById(R.id.ll_no_book).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_no_book).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that CommonUtil reports as a fast double click are ignored for every button.
        if (!CommonUtil.isFastDoubleClick(v)) {
            if (id == R.id.tv_subs_delete) {
                // If nothing is ticked, showDeleteConfirmDialog returns early and no dialog
                // appears.
                List<ShelfModel> deleteModels = ManagerBookManage.getInstance()
                        .getSelectedModels(shelfModels);
                String content = getString(R.string.home_delete_some_books, deleteModels
                        .size());
                MAStatistic.trackPoint("b1-18", new String[]{});
                showDeleteConfirmDialog(this, content, deleteModels);
            } else if (id == R.id.tv_subs_group) {
                MAStatistic.trackPoint("b1-19", new String[]{});
                // The popup opens only when it is not already showing, so a second tap cannot
                // stack another mask.
                if (operatePopWindow != null && !operatePopWindow.isShowing()) {
                    List<ShelfModel> models = ShelfModelsUtil.getGroupModels();
                    operatePopWindow.showGroupsExcludingCurrent(models);
                    operatePopWindow.showWithMask(false);
                    // The mask is created first so the dismiss listener and the mask's own click
                    // handler refer to the same view; tapping the dim area closes the popup, and
                    // closing it removes the mask.
                    final View mask = new View(this);
                    operatePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            rootLayout.removeView(mask);
                        }
                    });
                    mask.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            operatePopWindow.dismiss();
                        }
                    });
                    rootLayout.addView(mask, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // The ARGB value is black with alpha 0x99, so the screen underneath stays
                    // partly visible; the alpha animation fades it in over 300 ms.
                    mask.setBackgroundColor(0x99000000);
                    Animation animation = new AlphaAnimation(0, 1);
                    animation.setDuration(300);
                    mask.startAnimation(animation);
                }
            } else if (id == R.id.tv_select_num) {
                MAStatistic.trackPoint("b1-17", new String[]{});
                // Only 1 or 2 is ever stored in the tag, by initViews and refreshSelectState.
                int state = (Integer) selectNumView.getTag();
                if (state == 1) {
                    selectAll(true);
                } else if (state == 2) {
                    selectAll(false);
                }
                notifyAdapterChanged();
            } else if (id == R.id.tv_move_to_book_store) {
                // Opens the main grid and closes this screen without clearing selection flags.
                BookShelfRouterUtil.openMainGrid(this, 1001);
                finish();
            } else if (id == R.id.tv_cancle) {
                MAStatistic.trackPoint("b1-16", new String[]{});
                // Flags live on the models themselves, so they are reset before leaving.
                clearSelection();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, in case the models changed while the screen was paused.
        notifyAdapterChanged();
    }

    /**
     * 清除选中的
     */
    private void clearSelection() {
        // Unlike selectAll, this does not refresh the adapter or the counters, because both
        // callers finish the activity right after.
        if (shelfModels != null && shelfModels.size() > 0) {
            for (ShelfModel model : shelfModels) {
                // Top-level models and their children are reset here. Every model must
                // return a non-null children list.
                model.setSelected(false);
                List<ShelfModel> children = model.getChildren();
                for (ShelfModel child : children) {
                    child.setSelected(false);
                }
            }
        }
    }

    /**
     * 全选或取消全选
     */
    private void selectAll(boolean isSelectAll) {
        // An empty or null list does nothing, so the label and buttons are not touched. Otherwise
        // every top-level model and each child gets the same flag before the views and counters
        // refresh.
        if (shelfModels != null && shelfModels.size() > 0) {
            for (ShelfModel model : shelfModels) {
                model.setSelected(isSelectAll);
                List<ShelfModel> children = model.getChildren();
                for (ShelfModel child : children) {
                    child.setSelected(isSelectAll);
                }
            }
            notifyAdapterChanged();
            refreshSelectState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back behaves like the cancel button, without its statistic, and returns true so the
        // default handling is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            clearSelection();
            finish();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops this activity from receiving more UpdateManagerActivityEvent posts
        // after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (presenter != null) {
            // Cancels presenter requests, such as those started by the visible-model uploads.
            presenter.cancelRequests();
        }
    }

    /**
     * 弹出删除指定书籍的确认对话框
     */
    public void showDeleteConfirmDialog(Context context, String content, final List<ShelfModel> models) {
        // Guards against a null or empty list, so no dialog asks to delete zero books.
        if (models == null || models.isEmpty()) {
            return;
        }
        CustomAlertDialog
                .createDialog(context, -1, com.netease.pris.base.R.string.main_shortcut_title, content, com.netease.pris.base.R.string.home_delete_group_dialog_delete, com.netease.pris.base.R.string.home_delete_group_dialog_cancel,
                        new CustomAlertDialog.DialogListener() {
                            @Override
                            public void onResult(int which, int subWhich, boolean ifCheck) {
                                // A which value of BUTTON_POSITIVE is handled as the delete
                                // choice. Any other value is only logged as a cancel.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    MAStatistic.trackPoint("b1-24", new String[]{});
                                    // ifCheck comes from the dialog's checkbox and is passed
                                    // through unchanged; the last argument is true only when the
                                    // shelf type is 1.
                                    ShelfManager.getInstance().deleteModels(models, ifCheck, BookShelfConfig.getShelfType() == 1);
                                    LibToastUtils.showToast(context, R.string.bookshelf_module_home_delete_success);
                                    // The deleted models are gone, so the reload discards
                                    // selection instead of restoring it, and the counters then
                                    // fall back to zero.
                                    reloadShelfModels(false);
                                    refreshSelectState();
                                } else {
                                    MAStatistic.trackPoint("b1-25", new String[]{});
                                }
                            }
                        }).show();
    }

    /**
     * greenrobot EventBus delivers UpdateManagerActivityEvent to this onEvent method by its name;
     * the list is rebuilt and any selection is dropped.
     */
    public void onEvent(UpdateManagerActivityEvent event) {
        reloadShelfModels(false);
        refreshSelectState();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Visible rows are collected only once scrolling comes to rest; touch scrolling and fling
        // are ignored.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                collectVisibleModels(absListView);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * 统计当前屏幕的model
     */
    private void collectVisibleModels(AbsListView view) {
        // Each row's title TextView carries its ShelfModel as a tag. Rows without that view or tag
        // are skipped.
        visibleModels.clear();
        for (int i = 0, j = view.getChildCount(); i < j; i++) {
            View child = view.getChildAt(i);
            TextView viewText = (TextView) child.findViewById(R.id.tv_title);
            if (viewText != null && viewText.getTag() != null) {
                ShelfModel model = (ShelfModel) viewText.getTag();
                visibleModels.add(model);
            }
        }
        // The set is refilled on every idle scroll, so each upload holds only the models on the
        // current screen.
        presenter.uploadShelfModels(visibleModels);
    }

    /**
     * Among the presenter callbacks, only onNetDataLoaded does any work on this screen; the others
     * are left empty.
     */
    @Override
    public void onNetDataFailed() {

    }

    @Override
    public void onShelfDataUpdated() {

    }

    @Override
    public void onShelfDataUpdateFailed() {
    }

    @Override
    public void onShelfDataFetched() {

    }

    @Override
    public void onNetDataLoaded() {
        // Shelf items are refreshed before the reload, and passing true keeps the user's current
        // ticks on the new list.
        ShelfManager.getInstance().refreshShelfItems();
        reloadShelfModels(true);
    }

    @Override
    public void onShelfDataFetchFailed() {

    }

    @Override
    public void onBannersFailed() {
    }

    @Override
    public void onBannersLoaded(List<ShelfBannerItem> banners) {

    }

    @Override
    public void onPopRecommendBookLoaded(ShelfPopRecommendBook book) {

    }

    @Override
    public void onPopRecommendBookFailed() {

    }

}
