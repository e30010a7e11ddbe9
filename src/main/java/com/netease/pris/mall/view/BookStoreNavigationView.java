/*
 * Shows category navigation entries as a RecyclerView grid. bindModule picks the column count from
 * the number of categories and builds a new GridLayoutManager and BaseQuickAdapter on each call.
 * The adapter's convert pads each cell, loads its cover image, sets its title and forwards taps on
 * the category to the listener. For exposure, startExposure pairs the layout manager's attached
 * child i with category i, and reportExposure later sends one event per recorded category once
 * ViewUtil.isIntervalElapsed agrees.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.ui.base.adapter.BaseQuickAdapter;
import com.netease.library.ui.base.adapter.BaseViewHolder;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类导航入口
 */
public class BookStoreNavigationView extends BookStoreModuleView {

    /**
     * Kept for reading resources and loading images inside the adapter.
     */
    private final Context context;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Stored before the empty check in bindModule, so exposure code always reads the latest bound
     * module.
     */
    private CenterModule module;
    private List<SubCenterCategory> exposedCategories;
    /**
     * 0 means nothing is waiting to be reported.
     */
    private long exposureTime;

    public BookStoreNavigationView(Context context) {
        this(context, null);
    }

    public BookStoreNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void bindModule(CenterModule module, int position) {
        this.module = module;
        final List<SubCenterCategory> categories = module.getCategories();
        if (categories == null || categories.size() == 0) {
            return;
        }

        int spanCount = 0;
        // Column count by category count: a multiple of 5 or more than 8 gives 5 (5, 9, 10 → 5);
        // fewer than 4 gives that count (3 → 3); 4, 6, 7 and 8 give 4.
        if (categories.size() % 5 == 0 || categories.size() > 8) {
            spanCount = 5;
        } else if (categories.size() < 4) {
            spanCount = categories.size();
        } else {
            spanCount = 4;
        }

        final int paddingTop = (int) context.getResources().getDimension(R.dimen.bookstore_module_navigation_padding_top);
        final int paddingBottom = (int) context.getResources().getDimension(R.dimen.bookstore_module_navigation_padding_bottom);
        // A 5-column grid uses the normal side padding; narrower grids use the larger one.
        int paddingLeftRight =
                (int) context.getResources().getDimension(
                        spanCount == 5 ? R.dimen.bookstore_module_navigation_padding_left_right :
                                R.dimen.bookstore_module_navigation_padding_left_right_large);
        // Copied into a final local so that the anonymous adapter can capture it.
        final int paddingLeftRight1 = paddingLeftRight;

        layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off nested scrolling leaves scrolling to the enclosing container.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new BaseQuickAdapter<SubCenterCategory, BaseViewHolder>(
                R.layout.view_book_store_navigation_item, categories) {
            @Override
            protected void convert(BaseViewHolder helper, final SubCenterCategory item) {
                // Padding is applied per cell because it depends on the column count chosen for
                // this bind.
                helper.getItemView().setPadding(paddingLeftRight1, paddingTop, paddingLeftRight1, paddingBottom);
                final ImageView imageView = (ImageView) helper.getView(R.id.iv_cover);
                ImageUtilNew.loadImage(context, imageView, item.getCoverUrl(),
                        R.drawable.icon_entrance_dafult);
                helper.setText(R.id.tv_category, item.getTitle());
                helper.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onObjectClicked(item);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setItemClickListener(IMallDiscoverItemClickListener itemClickListener) {
        super.setItemClickListener(itemClickListener);
    }

    @Override
    public void reportExposure() {
        // Clears the record after checking, whether or not the interval has elapsed.
        if (exposureTime > 0 && exposedCategories != null && exposedCategories.size() > 0) {
            if (ViewUtil.isIntervalElapsed(exposureTime)) {
                String eventId = module.getExposureEventId();
                if (!TextUtils.isEmpty(eventId)) {
                    for (SubCenterCategory category : exposedCategories) {
                        MAStatistic.trackBaoyueEnter(eventId, module.getExposureEventParams(category));
                    }
                }
            }
            exposureTime = 0;
            exposedCategories.clear();
        }
    }

    @Override
    public void startExposure(int threshold) {
        exposureTime = 0;
        exposedCategories = new ArrayList<>();
        // Records nothing until a bind has created layoutManager; the loop is bounded by both the
        // attached children and the category list.
        for (int i = 0; layoutManager != null && i < layoutManager.getChildCount() && module.getCategories() != null
                && i < module.getCategories().size(); i++) {
            if (ViewUtil.isViewVisibleEnough(layoutManager.getChildAt(i), threshold)) {
                exposedCategories.add(module.getCategories().get(i));
            }
        }
        if (exposedCategories.size() > 0) {
            exposureTime = System.currentTimeMillis();
        }
    }
}
