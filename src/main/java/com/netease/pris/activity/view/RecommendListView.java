/*
 * List whose removed children, when they implement Exposuror, are marked no longer
 * exposure-visible after the base removal handling.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.netease.exposurestatis.Exposuror;
import com.netease.exposurestatis.view.ExposureListView;

public class RecommendListView extends ExposureListView {
    public RecommendListView(Context context) {
        super(context);
    }

    public RecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Other children are left as they are.
        if (child instanceof Exposuror) {
            ((Exposuror) child).setExposureVisible(false);
        }
    }
}
