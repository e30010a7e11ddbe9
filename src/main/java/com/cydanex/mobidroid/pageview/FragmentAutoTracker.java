package com.cydanex.mobidroid.pageview;

import java.util.Map;

/**
 * Implemented by a screen that supplies its own URL, title and properties for the screen view
 * event. The Activity itself may implement it too.
 */
public interface FragmentAutoTracker {

    /**
     * Gets URL of this Fragment.
     *
     * The URL is reported as the screen URL and becomes the referrer of the next screen.
     *
     * @return URL of this Fragment.
     */
    String getUrl();

    /**
     * Gets Screen Title.
     *
     * @return Screen Title of this Fragment.
     */
    String getScreenTitle();

    /**
     * Gets the built-in properties for this Fragment.
     *  DA will merge the built-in properties into the screen event properties.
     *
     * @return Map contains the built-in properties for this Fragment.
     */
    Map<String, String> getProperties();
}
