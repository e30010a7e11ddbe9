package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.category.R;
import com.netease.framework.ActivityEx;
import com.netease.framework.SkinManager;
import com.netease.pris.PRISAPI;
import com.netease.pris.PRISCallback;
import com.netease.pris.activity.adapter.BookManageAdapter;
import com.netease.pris.activity.view.BookGroupDialog;
import com.netease.pris.activity.view.BookOperateGroupPopWindow;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.CommonUtil;
import com.netease.service.pris.v4.BroadcastData;

import java.util.List;
import java.util.Vector;

/**
 * Lets the user mark shelf books, then delete them or move them to a group. The marks are stored
 * on the HomeBookCellTag objects, and changes to them arrive as broadcasts through dataCallback.
 */
public class BookManagerActivity extends ActivityEx implements View.OnClickListener {

    private RelativeLayout rootLayout;
    private ListView listView;
    private TextView deleteButton;
    private TextView groupButton;
    private TextView selectAllView;
    private BookManageAdapter adapter;
    private TextView cancelButton;

    private BookGroupDialog groupDialog;// 分组对话框
    private BookOperateGroupPopWindow groupPopWindow;
    private Vector<HomeBookCellTag> bookTags;

    public static void launch(Context from) {
        from.startActivity(new Intent(from, BookManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pre-create flag is set before super.onCreate and the post-create flag after it. Keep
        // that order around the super call.
        setPreCreateFlag(false);
        super.onCreate(savedInstanceState);
        setPostCreateFlag(true);
        setContentView(R.layout.layout_book_manage);
        initViews();
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        deleteButton = (TextView) findViewById(R.id.tv_subs_delete);
        groupButton = (TextView) findViewById(R.id.tv_subs_group);
        selectAllView = (TextView) findViewById(R.id.tv_select_all);
        // Tag 1 means the next tap marks every book; tag 2 means the next tap clears every mark.
        // updateSelectState keeps this in step with the label.
        selectAllView.setTag(1);// 1代表可以全选,2代表可以取消全选
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        groupButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        groupButton.setEnabled(false);
        deleteButton.setEnabled(false);
        cancelButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        findViewById(R.id.rl_go_explore).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_book_list);
        // bookTags must be loaded before the adapter below is built, because the adapter receives
        // this reference.
        loadBooks();
        updateEmptyView();
        selectAllView.setText(getResources().getString(R.string.shelf_manage_all_select,
                "0"));
        groupDialog = new BookGroupDialog(this, R.style.dialog_theme_semitransparent);
        groupPopWindow = new BookOperateGroupPopWindow(
                findViewById(R.id.root), getWindow());
        adapter = new BookManageAdapter(this, bookTags);
        adapter.setGroupDialog(groupDialog);
        listView.setAdapter(adapter);

        // Registered only after the adapter exists; onDestroy removes it again.
        PRISAPI.getInstance().addCallback(dataCallback);
    }

    /**
     * <p>
     * 更新数据
     * </p>
     */
    private void loadBooks() {
        bookTags = ShelfManager.getVisibleTags();
    }

    private void updateSelectState() {
        // cur is the size of the recommend-tag list and total is the summed tag count. For
        // example, 3 of 5 leaves tag 1 with the label "3", 5 of 5 switches to tag 2, and 0
        // disables group and delete.
        int cur = ShelfManager.getRecommendTags(bookTags).size();
        int total = ShelfManager.sumTagCounts(bookTags);
        if (cur > 0) {
            if (cur == total) {
                selectAllView.setText(getResources().getString(
                        R.string.shelf_manage_cancle_all_select, cur + ""));
                selectAllView.setTextColor(SkinManager.getInstance(this).getColor(
                        com.netease.pris.R.color.subs_category_name_select_color));
                selectAllView.setTag(2);
            } else {
                selectAllView.setText(getResources().getString(
                        R.string.shelf_manage_all_select, cur + ""));
                selectAllView.setTextColor(SkinManager.getInstance(this).getColor(
                        com.netease.pris.R.color.color_807a73));
                selectAllView.setTag(1);
            }
            setActionsEnabled(true);
        } else {
            selectAllView.setText(getResources().getString(R.string.shelf_manage_all_select,
                    "0"));
            selectAllView.setTextColor(SkinManager.getInstance(this).getColor(com.netease.pris.R.color.color_807a73));
            selectAllView.setTag(1);
            setActionsEnabled(false);
        }
    }

    private void setActionsEnabled(boolean enable) {
        groupButton.setSelected(enable);
        deleteButton.setSelected(enable);
        groupButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void reloadBooks() {
        loadBooks();
        if (adapter != null) {
            // loadBooks reassigns bookTags, so the adapter has to be handed the new reference or
            // it keeps showing the old list.
            adapter.setCellTags(bookTags);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    public void updateEmptyView() {
        // A null or empty list shows the empty tips.
        if (bookTags != null && bookTags.size() > 0) {
            findViewById(R.id.empty_tips).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_tips).setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("null")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps that CommonUtil.isFastDoubleClick reports are dropped before any action or
        // statistics run.
        if (CommonUtil.isFastDoubleClick(v))
            return;
        switch (id) {
        case R.id.tv_subs_delete:
            List<HomeBookCellTag> delete = ShelfManager.getRecommendTags(bookTags);
            ShelfManager.showDeleteGroupDialog(BookManagerActivity.this,
                    getString(R.string.home_delete_some_books,
                            delete.size()), delete, false);
            MAStatistic.logEvent("b1-18");
            break;
        case R.id.tv_subs_group: // 设置分组显示
            MAStatistic.logGroupButtonClick();
            MAStatistic.logEvent("b1-19");
            if (groupPopWindow != null && !groupPopWindow.isShowing()) {
                groupPopWindow.setData(ShelfManager.getGroupsForMove(bookTags),
                        ShelfManager.getRecommendTags(bookTags));
                groupPopWindow.showPopup(false);
                // A full-screen dimming view sits under the popup. Tapping it dismisses the popup,
                // and every dismissal removes it, whichever way the popup closes.
                final View mask = new View(BookManagerActivity.this);
                groupPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        rootLayout.removeView(mask);
                    }
                });

                mask.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        groupPopWindow.dismiss();
                    }
                });
                rootLayout.addView(mask, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Black at alpha 0x99, faded in over 300 ms.
                mask.setBackgroundColor(0x99000000);
                AlphaAnimation in = new AlphaAnimation(0.0f, 1.0f);
                in.setDuration(300);
                mask.startAnimation(in);
            }
            break;
        case R.id.rl_go_explore:
            MainGridActivity.launch(this, 1001);
            finish();
            break;
        case R.id.tv_select_all:
            MAStatistic.logEvent("b1-17");
            // The tag was set as an Integer in initViews and updateSelectState, so this unboxing
            // cast relies on that.
            int tag = (Integer) selectAllView.getTag();
            if (tag == 1) {
                selectAll(true);
            } else if (tag == 2) {
                selectAll(false);
            }
            break;
        case R.id.tv_cancel:
            MAStatistic.logEvent("b1-16");
            clearSelection();
            finish();
            break;

        default:
            break;
        }

    }

    /**
     * <p>
     * 取消所有书籍的选中状态
     * </p>
     */
    private void clearSelection() {
        // Only child tags are unmarked; no broadcast is sent because the screen is closing.
        if (bookTags != null && bookTags.size() > 0) {
            for (HomeBookCellTag tag : bookTags) {
                List<HomeBookCellTag> tags = tag.getChildTags();
                for (HomeBookCellTag tag1 : tags) {
                    tag1.setMarked(false);
                }
            }
        }
    }

    /**
     * 设置所有书籍的选中状态
     */
    private void selectAll(boolean select) {
        // Marks every child tag. Event 56 is then broadcast so dataCallback refreshes the list and
        // the select-all label, instead of updating them here.
        for (HomeBookCellTag tag : bookTags) {
            List<HomeBookCellTag> tags = tag.getChildTags();
            for (HomeBookCellTag tag1 : tags) {
                tag1.setMarked(select);
            }
        }
        // 刷新
        BroadcastData ntf = new BroadcastData();
        ntf.type = 56;
        PRISAPI.getInstance().submitBroadcast(ntf);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Marks live on the tag objects rather than in this activity, so they are cleared
            // before finishing.
            clearSelection();
            finish();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with addCallback in initViews. Without it, the PRISAPI instance would keep calling
        // into this destroyed activity.
        PRISAPI.getInstance().removeCallback(dataCallback);
    }

    PRISCallback dataCallback = new PRISCallback() {

        @Override
        public void onBroadcastLoaded(int callbackid, BroadcastData data) {

            // Event 56 redraws the rows, 54 reloads from ShelfManager first, and 55 only
            // recomputes the select-all state.
            switch (data.type) {
            case 56:// 选中状态变化
                refreshAdapter();
                updateSelectState();
                break;
            case 54:// 书架修改 重新加载数据
                reloadBooks();
                updateSelectState();
                break;
            case 55:
                updateSelectState();
            default:
                break;
            }
        }
    };
}
