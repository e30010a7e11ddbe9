/*
 * Shows a full-width drop-down of shelf filters under an anchor view and dims the host activity's
 * window while the drop-down is open. Shelf models are mapped to group or monthly filter items and
 * placed after two fixed entries, with a header before each non-empty section. The result is
 * written into the list the adapter already holds. show positions the popup, makes it dismissable
 * by an outside touch and starts the dim animation. restoreWindowAlpha undoes the dim, but nothing
 * in this class calls it, so the owner must, for example from a listener set through
 * setOnDismissListener.
 */
package com.netease.bookshelf.ui.Filter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.activity.util.ContextUtil;
import com.netease.bookshelf.R;
import com.netease.bookshelf.model.ShelfModel;
import com.netease.bookshelf.ui.view.LimitRoundCornerListView;
import com.netease.framework.SkinManager;
import com.netease.pris.util.CommonUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShelfFilterPopWindow implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout contentLayout;
    private LimitRoundCornerListView listView;
    private ShelfFilterAdapter adapter;
    private List<ShelfFilterItem> filterItems = new ArrayList<>();

    /**
     * These are the host activity's window and its attributes object. Dimming changes this one
     * params object and pushes it back with setAttributes.
     */
    private Window window;
    private WindowManager.LayoutParams windowParams;

    /**
     * The fixed entries, of types 0 and 1, are created once and reused on every rebuild.
     * buildItems resets their fields each time.
     */
    private ShelfFilterItem bookcaseItem = new ShelfFilterItem(0);
    private ShelfFilterItem localBookItem = new ShelfFilterItem(1);

    /**
     * The animator is kept so that restoreWindowAlpha can cancel a dim that is still running.
     */
    private ValueAnimator alphaAnimator = null;

    public ShelfFilterPopWindow(Context context){
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.bookshelf_module_filter, null);

        // The context must be an Activity; any other context fails this cast with a
        // ClassCastException.
        window = ((Activity)context).getWindow();
        windowParams = window.getAttributes();

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));

        popupWindow.setAnimationStyle(R.style.DropDownAnimationForPopupWindow);
        // A tap on the content root outside the list rows closes the popup; the rows handle their
        // own clicks through the adapter.
        contentView.findViewById(R.id.root).setOnClickListener(this);

        contentLayout = (LinearLayout)contentView.findViewById(R.id.linearlayout_content);

        // The adapter shares filterItems, so updateItems has to clear and refill this list rather
        // than assign a new one.
        adapter = new ShelfFilterAdapter(context, filterItems);
        listView = (LimitRoundCornerListView)contentView.findViewById(R.id.filter_listv);
        listView.setListViewHeight(600);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(CommonUtil.isFastDoubleClick(v)) {
            return;
        }

        v.getId();
        // Only the root view registers this listener, so every click that passes the double-click
        // check closes the popup.
        dismiss();
    }

    public void updateItems(final List<ShelfModel> data) {
        // A null list leaves the current rows untouched. An empty list still rebuilds, which
        // leaves only the two fixed entries.
        if(data == null) {
            return;
        }

        filterItems.clear();
        filterItems.addAll(buildItems(toFilterItems(data)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the row order: bookcase, local book, then a type 4 header followed by the monthly
     * items, then a type 5 header followed by the group items. For example, groups g1 and g2 plus
     * one monthly item m give bookcase, local, header 4, m, header 5, g1, g2, which is seven rows.
     * A null input gives just the two fixed entries.
     */
    private List<ShelfFilterItem> buildItems(final List<ShelfFilterItem> baoyueItems) {
        List<ShelfFilterItem> group_items = new LinkedList<>();
        List<ShelfFilterItem> baoyue_items = new LinkedList<>();
        List<ShelfFilterItem> retItems = new LinkedList<>();

        // Names, flags and icons of the fixed entries are set again on every rebuild, and the
        // icons are looked up through the skin manager each time rather than once in the
        // constructor.
        bookcaseItem.setName("\u4e66\u67b6");
        bookcaseItem.setGroup(false);
        bookcaseItem.setBaoyue(false);
        bookcaseItem.setIcon(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_bookcase_small));

        localBookItem.setName("\u672c\u5730\u4e66");
        localBookItem.setGroup(false);
        localBookItem.setBaoyue(false);
        localBookItem.setIcon(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_bookcase_local_book));
        retItems.add(bookcaseItem);
        retItems.add(localBookItem);

        if(baoyueItems != null) {
            for (ShelfFilterItem item : baoyueItems) {
                // The group flag wins when an item has both flags, and an item with neither flag
                // is dropped.
                if(item.isGroup())
                    group_items.add(item);
                else if(item.isBaoyue()){
                    baoyue_items.add(item);
                }
            }

            // A section and its header are added only when the section is non-empty, so a shelf
            // with no monthly items shows no type 4 header.
            if(baoyue_items.size() > 0) {
                baoyue_items.add(0, new ShelfFilterItem(4));
                retItems.addAll(baoyue_items);
            }

            if(group_items.size() > 0) {
                group_items.add(0, new ShelfFilterItem(5));
                retItems.addAll(group_items);
            }
        }

        return retItems;
    }

    /**
     * Maps each model to at most one filter item. A model whose isShowBadge is true becomes a type
     * 3 group entry. Otherwise, a model whose summary equals "monthly" becomes a type 2 entry, and
     * any other model is skipped. The name comes from getCover, and the model itself is attached
     * to the item.
     */
    public List<ShelfFilterItem> toFilterItems(final List<ShelfModel> book) {
        List<ShelfFilterItem> items = new ArrayList<>();

        if(book == null) {
            return items;
        }

        for (ShelfModel model : book) {
            if(model.isShowBadge()) {
                ShelfFilterItem item = new ShelfFilterItem(3);
                item.setName(model.getCover());
                item.setId(model.getId());
                item.setGroup(true);
                item.setBaoyue(false);
                item.setModel(model);
                item.setIcon(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_group_white));
                items.add(item);
            } else {
                if ("monthly".equals(model.getSummary())) {
                    ShelfFilterItem item = new ShelfFilterItem(2);
                    item.setName(model.getCover());
                    item.setId(model.getId());
                    item.setGroup(false);
                    item.setBaoyue(true);
                    item.setModel(model);
                    item.setIcon(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.icon_tirityday));
                    items.add(item);
                }
            }
        }
        return items;
    }

    public void restoreWindowAlpha() {
        // A running dim is cancelled first; otherwise its later frames would write a lower alpha
        // over the restored 1.0.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }

        windowParams.alpha = 1.0f;
        window.setAttributes(windowParams);
    }

    /**
     * Animates the host window's alpha from 1.0 to 0.7 over 300 ms, writing each frame's value
     * into the window attributes. Each call replaces alphaAnimator, so restoreWindowAlpha can only
     * cancel the most recent dim.
     */
    public void dimWindow() {
        alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.7f);
        alphaAnimator.setDuration(300);
        alphaAnimator.start();

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float)animation.getAnimatedValue();
                windowParams.alpha = value;
                window.setAttributes(windowParams);
            }
        });
    }

    public void show(View anchor, View parent) {
        // On API 24 and above, the popup is placed at the left edge just below the anchor, at the
        // anchor's window y plus its height. For example, an anchor at y 200 with height 120 puts
        // the popup at y 320. Older versions use showAsDropDown with a 10 px x offset and the
        // popmenu_yoff dimension as the y offset.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            this.popupWindow.showAtLocation(parent, 0, 0, location[1] + anchor.getHeight());
        } else {
            popupWindow.showAsDropDown(anchor, 10,
                    this.context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        }

        // Focus and outside touch are changed after the popup is already showing, so update is
        // needed to apply them to the visible popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();

        dimWindow();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public boolean isShowing() {
        // Returns false instead of throwing when no popup exists.
        if (popupWindow != null) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Forwards the listener to the adapter, which calls it for clicks on non-header rows only.
     */
    public void setOnItemClickListener(final ShelfFilterAdapter.OnShelfFilterItemClickListener listener) {
        if(adapter != null) {
            adapter.setItemClickListener(listener);
        }
    }
}
