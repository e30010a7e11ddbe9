package com.netease.pris.fragments.widgets;

import androidx.viewpager.widget.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 **/
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Shows or hides the new-message flag on the tab with this index.
     */
    void setNewMessageFlag(int index, boolean flag);


    /**
     * Implementations also receive ViewPager page callbacks through the extended listener.
     */
    void reset();
}
