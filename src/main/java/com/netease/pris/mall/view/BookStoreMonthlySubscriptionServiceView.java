/*
 * Shows a monthly subscription module: a title, an optional "more" link and one
 * MonthlySubscriptionServiceItem row per category inside linksLayout. bindModule reuses rows left
 * from an earlier bind, inflating or removing rows to match the category count, then gives each
 * row its category as data and as tag. onClick forwards a tapped view's tag to the listener.
 * startExposure pairs child i with category i for rows that are visible enough and stamps the
 * time; reportExposure later sends one event per recorded category and resets.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.statistic.MAStatistic;

import java.util.ArrayList;
import java.util.List;

/**
 * 包月服务模块
 *
 */
public class BookStoreMonthlySubscriptionServiceView extends BookStoreModuleView implements View.OnClickListener {
    /**
     * Obtained in initViews and used whenever bindModule must add rows.
     */
    private LayoutInflater inflater;
    private LinearLayout linksLayout;
    private TextView moduleNameView;
    private TextView moreView;
    private View titleBar;
    private CenterModule module;
    private List<SubCenterCategory> exposedCategories;
    /**
     * 0 means no exposure is waiting; set by startExposure and cleared by reportExposure.
     */
    private long exposureTime;

    public BookStoreMonthlySubscriptionServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreMonthlySubscriptionServiceView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
        moduleNameView = (TextView) findViewById(R.id.module_name);
        moreView = (TextView) findViewById(R.id.tv_more);
        titleBar = findViewById(R.id.title_bar);
    }

    @Override
    public void bindModule(CenterModule module, int index) {
        if (module != null) {
            this.module = module;
            if (!TextUtils.isEmpty(module.getName())) {
                moduleNameView.setText(module.getName());
            }

            // With null or empty categories only the title is updated; the link and the existing
            // rows stay as the last bind left them.
            List<SubCenterCategory> categories = module.getCategories();
            if (categories != null && categories.size() != 0) {
                int count = module.getCategories().size();

                if (!TextUtils.isEmpty(module.getMoreName())
                        && !TextUtils.isEmpty(module.getUrl())) {
                    moreView.setVisibility(VISIBLE);
                    moreView.setText(module.getMoreName());
                    moreView.setTag(module.getSubCenterCategory());
                    moreView.setOnClickListener(this);
                } else {
                    // The listener is also removed, so a hidden link kept from an earlier bind
                    // cannot forward a stale tag.
                    moreView.setVisibility(GONE);
                    moreView.setOnClickListener(null);
                }

                if (count == 0) {
                    linksLayout.removeAllViews();
                } else {
                    int childCount = linksLayout.getChildCount();
                    // Rows from an earlier bind are reused. With 3 rows and 5 categories, 2 rows
                    // are inflated and added; with 5 rows and 3 categories, removeViews(3, 2)
                    // drops the last two. Every remaining row is then rebound.
                    if (childCount > 0) {
                        if (count > childCount) {
                            for (int i = childCount; i < count; i++) {
                                // Inflated with attachToRoot false so that addView below attaches
                                // the row with linksLayout's layout params.
                                MonthlySubscriptionServiceItem child = (MonthlySubscriptionServiceItem) inflater.inflate(
                                        R.layout.monthly_subcription_service_item, linksLayout, false);
                                linksLayout.addView(child);
                            }
                        }
                        if (count < childCount) {
                            linksLayout.removeViews(count, childCount - count);
                        }
                        for (int i = 0; i < count; i++) {
                            SubCenterCategory category = categories.get(i);
                            MonthlySubscriptionServiceItem child = (MonthlySubscriptionServiceItem) linksLayout.getChildAt(i);
                            child.setData(category);
                            child.setTag(category);
                            child.setOnClickListener(this);
                        }
                    } else {
                        // First bind into an empty layout: each non-null category gets a new row.
                        for (int i = 0; i < count; i++) {
                            SubCenterCategory category = categories.get(i);
                            if (category != null) {
                                MonthlySubscriptionServiceItem child = (MonthlySubscriptionServiceItem) inflater.inflate(
                                        R.layout.monthly_subcription_service_item, linksLayout, false);
                                linksLayout.addView(child);
                                child.setData(category);
                                child.setTag(category);
                                child.setOnClickListener(this);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onObjectClicked(v.getTag());
        }
    }

    @Override
    public void reportExposure() {
        // The record is reset even when the interval has not elapsed, so each startExposure yields
        // at most one report.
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
        // Reads the module stored by bindModule; the loop stops at whichever is shorter, the child
        // count or the category list.
        List<SubCenterCategory> categories = module.getCategories();
        for (int i = 0; categories != null && i < linksLayout.getChildCount() && i < categories.size(); i++) {
            if (ViewUtil.isViewVisibleEnough(linksLayout.getChildAt(i), threshold)) {
                exposedCategories.add(categories.get(i));
            }
        }
        if (exposedCategories.size() > 0) {
            exposureTime = System.currentTimeMillis();
        }
    }
}
