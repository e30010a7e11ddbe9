/*
 * Full-screen popup for moving selected books into a group: its adapter lists target groups, and a
 * create entry opens SubsEditDialog for a new name. setData must run before showing, since it
 * supplies both the group list and the selectedTags that the new-group confirm merges. On that
 * confirm the tags are merged into the named group, shelf groups refreshed and an update
 * broadcast; then the dialog closes and the OnGroupItemClickListener is told. The adapter gets the
 * same listener for taps on existing groups. showPopup can also broadcast show and dismiss events.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.netease.activity.util.ToastUtils;
import com.netease.pris.PRISAPI;
import com.netease.pris.R;
import com.netease.pris.activity.adapter.BookOperateGroupPopWindowAdapter;
import com.netease.pris.activity.dialog.SubsEditDialog;
import com.netease.pris.activity.view.anim.animation.ValueAnimator;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.fragments.widgets.HomeBookCellTag;
import com.netease.pris.statistic.MAStatistic;
import com.netease.service.pris.v4.BroadcastData;

import java.util.List;
import java.util.Set;

public class BookOperateGroupPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private Window window;
    private WindowManager.LayoutParams windowParams;
    protected View anchorView;
    private View contentView;
    private BookOperateGroupPopWindowAdapter adapter;
    private ImageView closeIcon;
    private View createGroupView;
    private SubsEditDialog editDialog;
    private BookOperateGroupPopWindowAdapter.OnGroupItemClickListener groupItemClickListener;
    private Set<List<HomeBookCellTag>> groupSet;
    private List<HomeBookCellTag> selectedTags;
    private boolean broadcastEnabled;
    private ValueAnimator animator = null;

    public BookOperateGroupPopWindow(View anchor, Window window) {
        this.context = anchor.getContext();
        this.window = window;
        this.windowParams = window.getAttributes();
        this.anchorView = anchor;
        // Full size, focusable and not outside-touchable, so dismissal comes from the background
        // layout, the close icon or back.
        this.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        this.setFocusable(true);
        this.setOutsideTouchable(false);
        this.setAnimationStyle(R.style.ActionPopupAnimation);
        this.contentView = createContentView();
        this.setContentView(contentView);
        // The outer layout dismisses on tap. view_content later gets a null listener, which still
        // marks it clickable, so taps inside the panel stop there instead of reaching this layout.
        contentView.findViewById(com.netease.category.R.id.window_layout).setOnClickListener(this);

        // Needing the input method and panning lets a keyboard appear over the popup by shifting
        // it rather than resizing it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.update();

        initContent();
    }

    private void initContent() {

        View view_head = contentView.findViewById(com.netease.category.R.id.view_head);
        View view_bottom = contentView.findViewById(com.netease.category.R.id.view_bottom);

        ListView listView = (ListView) contentView.findViewById(com.netease.category.R.id.subs_group_listv);
        createGroupView = view_bottom.findViewById(com.netease.category.R.id.ll_create_group);

        adapter = new BookOperateGroupPopWindowAdapter(context, this);
        listView.setAdapter(adapter);


        closeIcon = (ImageView)view_head.findViewById(com.netease.category.R.id.iv_close);
        closeIcon.setOnClickListener(this);
        createGroupView.setOnClickListener(this);

        // Created once and reused; the Book category makes the dialog check names against book
        // groups.
        editDialog = new SubsEditDialog(context, R.style.book_group_dialog);
        editDialog.setCategory(DataCategory.Book);
        editDialog.setOnBtnClickListener(new SubsEditDialog.OnBtnClickListener() {

            @Override
            public void onConfirm(String name) {
                // selectedTags is whatever the last setData call gave. The merge, refresh and
                // broadcast all finish before the dialog closes and the listener lets the caller
                // drop the moved books.
                ShelfManager.mergeIntoGroup(name, selectedTags, 0);
                ShelfManager.refreshShelfGroups();
                ShelfManager.broadcastShelfUpdate();

                editDialog.dismiss();
                if(groupItemClickListener != null) {
                    groupItemClickListener.onItemSelected();
                }
                ToastUtils.showToast(context, com.netease.category.R.string.mall_create_new_group);
            }
        });

        contentView.findViewById(com.netease.category.R.id.view_content).setOnClickListener(null);
    }

    public void setData(List<HomeBookCellTag> tags, List<HomeBookCellTag> selectedTags) {
        this.adapter.setCellTags(tags);
        this.selectedTags = selectedTags;
        // The group child lists are derived from the selected tags and handed to the adapter with
        // the target tags, then the list redraws with both.
        this.groupSet = ShelfManager.collectGroupChildLists(selectedTags);
        this.adapter.setCellGroups(groupSet);
        this.adapter.notifyDataSetChanged();
    }

    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.book_operate_group_pop_window_layout, null);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case com.netease.category.R.id.iv_close:
                MAStatistic.trackGroupPopupClose();
                MAStatistic.logEvent("b1-26", new String[0]);
                this.dismiss();
                break;
            case com.netease.category.R.id.window_layout:
                this.dismiss();
                break;
            case com.netease.category.R.id.ll_create_group:
                MAStatistic.logEvent("b1-23", new String[0]);
                MAStatistic.trackCreateGroup();
                // The popup closes before the name dialog opens, so the two never show together.
                this.dismiss();
                editDialog.setCategory(DataCategory.Book);
                editDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean isClippingEnabled() {
        return super.isClippingEnabled();
    }

    public void showPopup(boolean broadcastEnabled) {
        this.broadcastEnabled = broadcastEnabled;
        try {
            // Shown at the bottom centre of the anchor's window.
            this.showAtLocation(this.anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if(broadcastEnabled) {
                // broadcast 80 when shown and 81 when dismissed
                this.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        sendBroadcast(81);
                    }
                });
                View mask = new View(context);
                mask.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                sendBroadcast(80);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the type in BroadcastData and submits it through the PRISAPI singleton.
     */
    private void sendBroadcast(int type) {
        BroadcastData broadcastData = new BroadcastData();
        broadcastData.type = type;
        PRISAPI.getInstance().submitBroadcast(broadcastData);
    }


    public void setOnGroupItemClickListener(BookOperateGroupPopWindowAdapter.OnGroupItemClickListener listener) {
        this.groupItemClickListener = listener;
        // The listener is kept for the new-group path and also given to the adapter for taps on
        // existing groups.
        if(adapter != null) {
            adapter.setGroupItemListener(listener);
        }
    }
}
