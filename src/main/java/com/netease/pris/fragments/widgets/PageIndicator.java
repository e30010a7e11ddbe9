package com.netease.pris.fragments.widgets;

import androidx.viewpager.widget.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 **/
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Set the current page of both the ViewPager and indicator.
     */
    void setCurrentItem2(int item, boolean smoothScroll);


    /**
     * Implementations also receive ViewPager page callbacks through the extended listener.
     */
    void reset();
}
