package com.netease.pris.activity.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page indicator shows the group of pages around the current one. */
@RunWith(RobolectricTestRunner.class)
public class PageIndicatorTest {

    @Test
    public void movingToPageTwoBuildsTheFirstGroup() {
        PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication());
        indicator.setGroupSize(10);
        indicator.setTotalCount(25);
        indicator.setPosition(1);
        // pages 1 to 10, then "..." and the last page
        assertEquals(12, indicator.getChildCount());
        assertEquals("2", ((TextView) indicator.getChildAt(1)).getText().toString());
        assertEquals("25", ((TextView) indicator.getChildAt(11)).getText().toString());
    }

    @Test
    public void startingOnPageOneBuildsTheFirstGroup() {
        PageIndicator indicator = new PageIndicator(RuntimeEnvironment.getApplication());
        indicator.setGroupSize(10);
        indicator.setTotalCount(25);
        indicator.setPosition(0);
        assertEquals(12, indicator.getChildCount());
        assertEquals("1", ((TextView) indicator.getChildAt(0)).getText().toString());
    }
}
