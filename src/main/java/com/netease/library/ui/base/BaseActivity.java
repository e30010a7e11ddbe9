/*
 * Plain Activity base that reports creation, resume and pause to MAStatistic, each time after the
 * platform's own lifecycle method has run.
 */
package com.netease.library.ui.base;

import android.app.Activity;
import android.os.Bundle;

import com.netease.pris.statistic.MAStatistic;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MAStatistic.updateUserForActivity(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MAStatistic.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MAStatistic.onActivityPause();
    }

}
