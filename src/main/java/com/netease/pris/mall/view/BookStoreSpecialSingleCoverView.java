/*
 * Shows one special-topic entry as a list cell with a title, a times label, an optional
 * description and a banner image whose height is set from the screen width. After inflation,
 * bindModule fills the views from the module's SubCenterCategory and keeps the module for clicks
 * and exposure reports. Exposure tracking takes two steps. startExposure records a start time only
 * when the cell is visible enough inside its parent. reportExposure later sends one statistics
 * event if enough time has passed, then clears the start time.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.statistic.MAStatistic;
import com.netease.pris.util.PhoneUtil;
import com.netease.util.ImageUtilNew;

public class BookStoreSpecialSingleCoverView extends BookStoreModuleView implements View.OnClickListener {

    private TextView titleView;
    private TextView descView;
    private TextView timesView;
    private UrlGifImageView coverView;

    private CenterModule module;

    /**
     * Wall-clock start of the current exposure window in milliseconds. 0 means no window is open,
     * and reportExposure then has nothing to report.
     */
    private long exposureStartTime;


    public BookStoreSpecialSingleCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreSpecialSingleCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.special_title);
        timesView = findViewById(R.id.special_times);
        descView = findViewById(R.id.special_desc);
        coverView = findViewById(R.id.special_cover);

        // Width available inside this view's horizontal padding. The banner height is 0.335 of it:
        // a 1080 px screen with 30 px padding on each side gives 1020 × 0.335 = 341.7, truncated
        // to 341.
        int screenWidth = PhoneUtil.getScreenWidth(getContext()) - getPaddingLeft() - getPaddingRight();
        int height = (int)(screenWidth * 0.335f);
        // The cast requires the cover to sit in a LinearLayout. The params object is edited in
        // place during inflation, so the new height applies when the view is first laid out.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.height = height;

        setOnClickListener(this);
    }

    @Override
    public void bindModule(CenterModule module, int pos) {
        // A module with no category is ignored. The fields and views keep what the previous bind
        // left, including the module used by clicks and exposure.
        SubCenterCategory category = module.getSubCenterCategory();
        if(category != null) {
            this.module = module;
            titleView.setText(category.getTitle());
            timesView.setText(category.getTimes());
            // An empty or null description hides its line, so the line takes no space.
            if(TextUtils.isEmpty(category.getDesc())) {
                descView.setVisibility(GONE);
            }
            else {
                descView.setVisibility(VISIBLE);
                descView.setText(category.getDesc());
            }
            String banner = category.getBannerUrl();
            // The loading placeholder is set before the GIF request, so a reused cell does not
            // keep its previous banner while loading. With no banner URL the cover is left as it
            // was.
            if(!TextUtils.isEmpty(banner)) {
                coverView.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.loading_banner));
                ImageUtilNew.loadGifImage(getContext(), coverView, banner);
            }
        }

    }


    @Override
    public void onClick(View v) {
        if(itemClickListener != null && module != null) {
            itemClickListener.onObjectClicked(module.getSubCenterCategory());
        }
    }

    @Override
    public void reportExposure() {
        // Reports only when startExposure opened a window. It reports at most once per window,
        // because the start time is reset afterwards whether or not the event was sent.
        if(exposureStartTime > 0) {
            if(module != null && ViewUtil.isIntervalElapsed(exposureStartTime)) {
                String eventId = module.getExposureEventId();
                if(!TextUtils.isEmpty(eventId)) {
                    SubCenterCategory subCenterCategory = module.getSubCenterCategory();
                    MAStatistic.trackPoint(eventId, module.getExposureEventParams(subCenterCategory));
                }
            }
            exposureStartTime = 0;
        }
    }

    @Override
    public void startExposure(int parentY) {
        // Clearing first means that a check which finds the cell not visible enough also drops any
        // earlier unreported start time.
        exposureStartTime = 0;
        if(ViewUtil.isViewVisibleEnough(this, parentY)) {
            exposureStartTime = System.currentTimeMillis();
        }
    }
}
