/*
 * Shows one TwoHorizontalDiscoverView inside the links layout and feeds it a CenterModule, reusing
 * that child when it is already there. Exposure tracking takes two calls in order: startExposure
 * records a start time only when the view is visible enough, and reportExposure later sends one
 * tracking point per module category if the interval check passes, then closes the window.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.IMallDiscoverItemClickListener;
import com.netease.pris.fragments.widgets.dsubstyle.TwoHorizontalDiscoverView;
import com.netease.pris.statistic.MAStatistic;

public class TwoBannerView extends BookStoreModuleView {

    private CenterModule centerModule;
    private LayoutInflater layoutInflater;
    private LinearLayout linksLayout;
    /**
     * Start time in milliseconds of the open exposure window; 0 means no window is open, so
     * reportExposure does nothing.
     */
    private long exposureStartTime;

    public TwoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoBannerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Lookups happen here because child views exist only after inflation; bindModule and
        // setItemClickListener dereference linksLayout, so this must have run first.
        initViews();
    }

    private void initViews() {
        layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
    }

    @Override
    public void bindModule(CenterModule module, int listPosition) {
        centerModule = module;
        if (module != null) {
            // Exactly one child means an inflated TwoHorizontalDiscoverView is present and is
            // simply rebound; zero children (first bind, or after a null module) or any other
            // count rebuilds it from scratch.
            if (linksLayout.getChildCount() != 1) {
                linksLayout.removeAllViews();
                TwoHorizontalDiscoverView view = (TwoHorizontalDiscoverView) layoutInflater
                        .inflate(
                                R.layout.discover_horizontal_two_style_item,
                                linksLayout, false);
                view.bindModule(module, listPosition);
                // Passes the listener held by the base class, so a listener set before the first
                // bind still reaches the new child.
                view.setItemClickListener(itemClickListener);
                linksLayout.addView(view);
            } else {
                ((TwoHorizontalDiscoverView) linksLayout.getChildAt(0))
                        .bindModule(module, listPosition);
            }
        } else {
            // A null module empties the layout, so the next non-null bind inflates a new child.
            linksLayout.removeAllViews();
        }
    }

    @Override
    public void setItemClickListener(IMallDiscoverItemClickListener listener) {
        super.setItemClickListener(listener);
        // Forwards the listener only to an existing child; without one, bindModule hands it over
        // when it inflates the child.
        if (linksLayout.getChildCount() == 1)
            ((TwoHorizontalDiscoverView) linksLayout.getChildAt(0)).setItemClickListener(itemClickListener);
    }

    @Override
    public void reportExposure() {
        if (exposureStartTime > 0) {
            if (centerModule != null && ViewUtil.isIntervalElapsed(exposureStartTime)) {
                String exposureEventId = centerModule.getExposureEventId();
                if (!TextUtils.isEmpty(exposureEventId)) {
                    // Every category gets its own point under the same event id; an empty category
                    // list sends nothing.
                    for (SubCenterCategory category : centerModule.getCategories())
                        MAStatistic.trackPoint(exposureEventId, centerModule.getExposureEventParams(category));
                }
            }
            // Cleared even when nothing was sent, so one window is reported at most once.
            exposureStartTime = 0;
        }
    }

    @Override
    public void startExposure(int position) {
        // Cleared first so a view that is no longer visible enough does not keep a stale start
        // time from an earlier call.
        exposureStartTime = 0;
        if (ViewUtil.isViewVisibleEnough(this, position)) {
            exposureStartTime = System.currentTimeMillis();
        }
    }
}
