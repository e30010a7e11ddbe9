/*
 * Shows a module's categories in a two-column grid through BookStoreCategoryAdapter. The adapter
 * reports clicks to a forwarding listener that passes only onObjectClicked on to the inherited
 * itemClickListener. Exposure uses the same start-then-report steps as the book views, but
 * collects SubCenterCategory entries.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.mall.view.adapter.BookStoreCategoryAdapter;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

public class BookStoreCategoryView extends BookStoreModuleView {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private final Context context;
    private long lastExposureTime;
    private List<SubCenterCategory> categories;
    /**
     * The listener reads itemClickListener at click time, so a listener set after bindModule still
     * gets the clicks.
     */
    private final IMallDiscoverItemClickListener forwardingClickListener = new IMallDiscoverItemClickListener() {
        @Override
        public void onObjectClicked(Object object) {
            if (itemClickListener != null) {
                itemClickListener.onObjectClicked(object);
            }
        }

        // Category rows report only object clicks, so the subscribe and position callbacks are
        // left empty.
        @Override
        public void onSubscribeClicked(Subscribe subscribe) {

        }

        @Override
        public void onObjectPositionClicked(Object object, int position) {

        }
    };
    private CenterModule module;


    public BookStoreCategoryView(Context context) {
        this(context, null);
    }

    public BookStoreCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.category_list);
    }

    @Override
    public void bindModule(CenterModule module, int moduleIndex) {
        this.module = module;
        List<SubCenterCategory> entities = module.getCategories();
        // With no categories, layoutManager is cleared so startExposure returns before scanning.
        if (entities == null || entities.size() == 0) {
            layoutManager = null;
            return;
        }

        this.layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        BookStoreCategoryAdapter adapter = new BookStoreCategoryAdapter(context, forwardingClickListener);
        adapter.setCategories(entities);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void reportExposure() {
        // Sends one event per recorded category only if ViewUtil says the interval has passed. The
        // time and list are reset either way.
        if (lastExposureTime > 0 && categories != null && categories.size() > 0) {
            if (ViewUtil.isIntervalElapsed(lastExposureTime)) {
                String eventId = module.getExposureEventId();
                if (!TextUtils.isEmpty(eventId)) {
                    for (SubCenterCategory item : categories) {
                        MAStatistic.trackPoint(eventId, module.getExposureEventParams(item));
                    }
                }
            }
            lastExposureTime = 0;
            categories.clear();
        }
    }

    @Override
    public void startExposure(int visibleThreshold) {
        lastExposureTime = 0;
        categories = new ArrayList<>();
        // The fresh empty list and the zero time are set before this return, so a later
        // reportExposure does nothing.
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            if (ViewUtil.isViewVisibleEnough(layoutManager.findViewByPosition(i), visibleThreshold)) {
                // Position i maps straight to the module's i-th category, over adapter positions 0
                // to childCount-1.
                categories.add(module.getCategories().get(i));
            }
        }
        if (categories.size() > 0) {
            lastExposureTime = System.currentTimeMillis();
        }
    }
}
