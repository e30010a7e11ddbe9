package com.netease.exposurestatis.detector;

import android.view.View;

/**
 * Works out how much of a view its container shows (see ExposureInfo).
 */
public interface ExposureDetector {

    ExposureInfo computeExposure(View v);
}
