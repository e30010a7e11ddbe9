package com.netease.exposurestatis;

import android.view.View;

/**
 * Told when a view has stayed exposed long enough to count, with its position in its list.
 */
public interface ExposureListener {

    void onExposure(View exposureView, int position);
}
