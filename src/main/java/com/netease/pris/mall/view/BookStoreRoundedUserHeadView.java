/*
 * Shows a user-avatar module: a title, an optional "more" link and a three-column RecyclerView of
 * categories built by BookStoreRoundedUserHeadAdapter. Taps on items reach this view through
 * itemListener, which passes them to the shared itemClickListener; a tap on "more" sends the
 * module's sub center category. startExposure pairs the layout manager's attached children with
 * categories by index, and reportExposure sends one event per recorded category and then resets.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.mall.view.adapter.BookStoreRoundedUserHeadAdapter;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户头像模块
 *
 */
public class BookStoreRoundedUserHeadView extends BookStoreModuleView implements View.OnClickListener {
    private TextView moduleNameView;
    private TextView moreView;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private CenterModule module;
    private List<SubCenterCategory> exposedCategories;
    private long exposureTime;

    /**
     * Adapts the adapter's callbacks: only onObjectClicked is forwarded, and the other two
     * callbacks do nothing.
     */
    private IMallDiscoverItemClickListener itemListener = new IMallDiscoverItemClickListener() {
        @Override
        public void onObjectClicked(Object object) {
            if (itemClickListener != null) {
                itemClickListener.onObjectClicked(object);
            }
        }

        @Override
        public void onObjectPositionClicked(Object object, int position) {

        }

        @Override
        public void onSubscribeClicked(Subscribe s) {

        }
    };
    /**
     * Assigned in the constructor; used to build the layout manager and the adapter.
     */
    private Context context;

    public BookStoreRoundedUserHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public BookStoreRoundedUserHeadView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.category_list);
        moduleNameView = (TextView) findViewById(R.id.module_name);
        moreView = (TextView) findViewById(R.id.tv_more);
    }

    @Override
    public void bindModule(CenterModule module, int index) {
        this.module = module;
        List<SubCenterCategory> subCenterCategories = module.getCategories();
        if (subCenterCategories == null || subCenterCategories.size() == 0) {
            // Clearing the manager on empty data makes startExposure record nothing instead of
            // reading the children of an earlier grid.
            layoutManager = null;
            return;
        }

        setupView(module);

        // A fixed 3-column grid, with a new adapter on each bind.
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        BookStoreRoundedUserHeadAdapter adapter = new BookStoreRoundedUserHeadAdapter(context, itemListener);
        adapter.setCategories(subCenterCategories);
        recyclerView.setAdapter(adapter);
    }

    private void setupView(CenterModule module) {
        if (!TextUtils.isEmpty(module.getName())) {
            moduleNameView.setText(module.getName());
        }
        // Only the label is checked here, not a URL; the click sends the module's category rather
        // than a view tag.
        if (!TextUtils.isEmpty(module.getMoreName())) {
            moreView.setText(module.getMoreName());
            moreView.setVisibility(VISIBLE);
            moreView.setOnClickListener(this);

        } else {
            moreView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onObjectClicked(module.getSubCenterCategory());
        }
    }

    @Override
    public void reportExposure() {
        // The record is reset whether or not events were sent, so each startExposure reports at
        // most once.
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

    /**
     * Without a prior bind that set layoutManager nothing is recorded. Visible child i maps to
     * category i.
     */
    @Override
    public void startExposure(int threshold) {
        exposureTime = 0;
        exposedCategories = new ArrayList<>();
        for (int i = 0; layoutManager != null && i < layoutManager.getChildCount(); i++) {
            if (ViewUtil.isViewVisibleEnough(layoutManager.getChildAt(i), threshold)) {
                exposedCategories.add(module.getCategories().get(i));
            }
        }
        if (exposedCategories.size() > 0) {
            exposureTime = System.currentTimeMillis();
        }
    }
}
