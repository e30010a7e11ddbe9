package com.netease.pris.mall.widget;

import android.view.View;

/**
 * Click on one label of a PrisLabelsView; the label's tag is the object given with its text.
 */
public interface LabelClickListener {
    void onLabelClick(View label);
}
