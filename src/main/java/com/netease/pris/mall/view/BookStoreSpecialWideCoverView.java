/*
 * Shows a special-topic banner image as a book-store cell; a tap passes the module's
 * SubCenterCategory to the item click listener. bindModule keeps the module only when it has a
 * category, and loads its banner as a GIF over a loading placeholder. Exposure is tracked in two
 * steps. startExposure opens a timed window if the cell is visible enough in its parent.
 * reportExposure then sends one statistics event for the category once the required interval has
 * passed.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.netease.activity.util.ContextUtil;
import com.netease.framework.SkinManager;
import com.netease.library.util.ViewUtil;
import com.netease.pris.R;
import com.netease.pris.activity.view.UrlGifImageView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.statistic.MAStatistic;
import com.netease.util.ImageUtilNew;

public class BookStoreSpecialWideCoverView extends BookStoreModuleView implements View.OnClickListener {

    private UrlGifImageView coverView;

    private CenterModule module;

    /**
     * Start of the current exposure window in milliseconds, or 0 when none is open.
     */
    private long exposureStartTime;

    public BookStoreSpecialWideCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreSpecialWideCoverView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(R.id.special_cover);
        setOnClickListener(this);
    }

    @Override
    public void bindModule(CenterModule module, int pos) {
        // Without a category nothing changes, so clicks and exposure keep using the previously
        // bound module. With a category but no banner URL, the cover keeps its current image.
        SubCenterCategory category = module.getSubCenterCategory();
        if(category != null) {
            this.module = module;
            String banner = category.getBannerUrl();
            if(!TextUtils.isEmpty(banner)) {
                coverView.setImageDrawable(SkinManager.getInstance(ContextUtil.getContext()).getDrawable2(R.drawable.loading_banner));
                ImageUtilNew.loadGifImage(getContext(), coverView, banner);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Does nothing while no listener is set, or until a module with a category has been bound.
        if(itemClickListener != null && module != null) {
            itemClickListener.onObjectClicked(module.getSubCenterCategory());
        }
    }

    @Override
    public void reportExposure() {
        // The window is always closed after this check, so each startExposure leads to at most one
        // report.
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
        exposureStartTime = 0;
        // Any earlier window is dropped first. A new one opens only when the cell is visible
        // enough at this moment.
        if(ViewUtil.isViewVisibleEnough(this, parentY)) {
            exposureStartTime = System.currentTimeMillis();
        }
    }
}
