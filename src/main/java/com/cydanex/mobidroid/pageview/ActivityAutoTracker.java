package com.cydanex.mobidroid.pageview;

/**
 * API for auto tracking Activities of app.
 */
public interface ActivityAutoTracker extends FragmentAutoTracker {

    /**
     * If return true, DA will enable Fragment Tracking in this activity.
     * That is, Activity.onScreen event will contain Fragment information.
     *
     * Return false to disable Fragment Tracking in this activity.
     *
     * The Activities which do *NOT* implement this interface are the same as those implemented
     * and return *false*.
     *
     * @return true if want to track Fragment Screen together with the Activity which contains them.
     */
    boolean isFragmentTrackingEnabled();
}
