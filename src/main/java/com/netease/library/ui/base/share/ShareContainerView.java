/*
 * Shows share targets in a horizontal RecyclerView. populate reads the saved order from
 * PrefConfig, or the default order if none is saved. It turns the passed collection into a hide
 * set and adds targets whose app or capability is missing. It then binds the remaining indices
 * through a new ShareListAdapter. moveToFront reorders the list in memory, and resetOrder saves it
 * and clears it. Child views are found in onFinishInflate, so setters and populate need the
 * inflated layout; setItemListener must follow populate.
 */
package com.netease.library.ui.base.share;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.config.PrefConfig;
import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.pris.R;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.AndroidUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * 分享按钮Container
 */
public class ShareContainerView extends FrameLayout {

    /**
     * Copied into the adapter only when populate creates it, so set it before populate; 0 leaves
     * the layout's own text color.
     */
    private int itemTextColor;

    private ShareListAdapter adapter;
    private RecyclerView recyclerView;
    private View container, cancelLayout, cancelLine;
    private TextView titleView, cancelView;


    /**
     * The default order joined with "#", built once on first use and reused afterwards.
     */
    private String orderCache = null;
    /**
     * 默认顺序，值为ShareConstant中数组的下标
     */
    private static final LinkedHashSet<Integer> defaultShareTypes;

    static {
        // Insertion order is the default display order. Index 14 is absent, so loadOrder drops it
        // and it never appears. Index 16 is inserted last.
        defaultShareTypes = new LinkedHashSet<>();

        defaultShareTypes.add(2);
        defaultShareTypes.add(3);
        defaultShareTypes.add(11);
        defaultShareTypes.add(4);
        defaultShareTypes.add(0);
        defaultShareTypes.add(1);
        defaultShareTypes.add(18);
        defaultShareTypes.add(12);
        defaultShareTypes.add(17);
        defaultShareTypes.add(5);
        defaultShareTypes.add(13);
        defaultShareTypes.add(8);
        defaultShareTypes.add(7);
        defaultShareTypes.add(6);
        defaultShareTypes.add(10);
        defaultShareTypes.add(9);
        defaultShareTypes.add(15);
        defaultShareTypes.add(16);
    }


    /**
     * Rebuilt from preferences by every loadOrder call, so a moveToFront is lost at the next
     * populate unless resetOrder saved it first.
     */
    private LinkedList<Integer> recentShares = new LinkedList<>();

    public ShareContainerView(Context context) {
        super(context);
    }

    public ShareContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.container);
        titleView = (TextView) findViewById(R.id.share_title);
        cancelLayout = findViewById(R.id.share_cancel_layout);
        cancelView = (TextView) findViewById(R.id.share_cancel);
        cancelLine = findViewById(R.id.share_cancel_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Colors the inner container view, not this frame.
     */
    @Override
    public void setBackgroundColor(int color) {
        container.setBackgroundColor(color);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitleVisibility(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCancelVisibility(boolean visible) {
        cancelLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setCancelLineColor(int color) {
        cancelLine.setBackgroundColor(color);
    }

    public void setItemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
    }

    /**
     * praiseShareTypes中的条目被隐藏；forcePraiseFirst为false时则只显示praiseShareTypes中的条目
     */
    public void populate(Collection<Integer> praiseShareTypes, boolean forcePraiseFirst, boolean hasPermission) {
        loadOrder();
        // When false, the argument flips meaning. The collection is refilled with every type not
        // listed, so only the listed ones stay visible; for example, passing {4} leaves only 4.
        // The caller's collection is modified in both modes, so it must be mutable.
        if (!forcePraiseFirst) {
            HashSet<Integer> set = new HashSet<>();
            set.addAll(praiseShareTypes);
            praiseShareTypes.clear();
            for (Integer integer : recentShares) {
                if (!set.contains(integer)) {
                    praiseShareTypes.add(integer);
                }
            }
        }
        // Each unavailable target below joins the hide set; repeated indices do no harm because
        // removeAll only checks membership.
        if (!PrisAppLike.Instance().checkWX()) {
            //微信不可用时隐藏微信
            praiseShareTypes.add(1);
            //朋友圈也不可用时一并隐藏
            if (!PrisAppLike.Instance().checkWXFriend()) {
                praiseShareTypes.add(0);
            }
        }

        if (!PrisAppLike.Instance().checkAPIsSupportShare()) {
            praiseShareTypes.add(18);
        }

        if (!PrisAppLike.Instance().checkYX()) {
            praiseShareTypes.add(3);
            praiseShareTypes.add(2);
            praiseShareTypes.add(11);
        }

        if (!PrisAppLike.Instance().checkAppInstall("com.evernote")) {
            praiseShareTypes.add(13);
        }

        if (!PrisAppLike.Instance().checkAppInstall("com.evernote.world")) {
            praiseShareTypes.add(14);
        }

        if (!PrisAppLike.Instance().checkAppInstall("com.tencent.mobileqq")) {
            praiseShareTypes.add(6);
            praiseShareTypes.add(7);
        }

        //lofter
        if (!hasPermission || !AndroidUtil.isLofterInstalled(getContext())) {
            praiseShareTypes.add(17);
        }

        //短信
        if (!AndroidUtil.hasSmsApp(getContext())) {
            praiseShareTypes.add(15);
        }

        LinkedList<Integer> visibleItems = new LinkedList<>(recentShares);
        // Removes every occurrence of any hidden index and keeps the recentShares order for the
        // rest.
        visibleItems.removeAll(praiseShareTypes);
        adapter = new ShareListAdapter(visibleItems);
        adapter.setItemTextColor(this.itemTextColor);
        recyclerView.setAdapter(adapter);
    }

    public void setItemListener(BaseQuickAdapter.OnItemClickListener listener) {
        // Ignored when populate has not yet created the adapter.
        if (listener != null && adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void moveToFront(Integer integer) {
        // The parameter is an Integer, so this removes the value, not a position; a value not in
        // the list is simply inserted at the head.
        recentShares.remove(integer);
        recentShares.addFirst(integer);
    }

    public void resetOrder() {
        // Saves before clearing; the next populate restores this order from preferences.
        saveOrder();
        recentShares.clear();
    }

    private String getDefaultIndex() {
        if (orderCache == null) {
            StringBuilder builder = new StringBuilder();
            for (Integer integer : defaultShareTypes) {
                builder.append(integer).append("#");
            }
            // Drops the trailing "#", giving "2#3#11#...#15#16"; the set is never empty, so there
            // is always a character to delete.
            builder.deleteCharAt(builder.length() - 1);
            orderCache = builder.toString();
        }
        return orderCache;
    }

    private void saveOrder() {
        //保存
        StringBuilder builder = new StringBuilder();
        // Keeps a trailing "#", as in "4#2#3#"; String.split drops trailing empty strings, so
        // loadOrder reads it the same as the untrimmed default.
        for (int i = 0; i < recentShares.size(); i++) {
            builder.append(recentShares.get(i)).append("#");
        }
        PrefConfig.setShareIndex(builder.toString());
    }

    private void loadOrder() {
        //读取规则
        String index = PrefConfig.getShareIndex();
        // A null or empty saved value falls back to the default order.
        if (TextUtils.isEmpty(index)) {
            index = getDefaultIndex();
        }
        String[] indexes = index.split("#");

        //按照index顺序把当前的分享规则排序
        recentShares.clear();
        HashSet<Integer> hashSet = new HashSet<>();
        for (int i = 0; i < indexes.length; i++) {
            // A non-numeric or empty token, for example from "4##2", throws NumberFormatException.
            Integer integer = Integer.valueOf(indexes[i]);
            //去掉不在当前规则里的值 如果后续有删减的值 以当前规则为准；16（更多）始终排在最后
            if (defaultShareTypes.contains(integer) && integer.intValue() != 16) {
                recentShares.add(integer);
                hashSet.add(integer);
            }
        }
        //读取缓存中没有的值
        for (Integer integer : defaultShareTypes) {
            if (!hashSet.contains(integer)) {
                recentShares.add(integer);
            }
        }
        hashSet.clear();
    }
}
