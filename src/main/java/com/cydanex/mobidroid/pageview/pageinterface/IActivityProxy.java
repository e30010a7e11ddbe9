/*
 * Receives the resume and pause events of one Activity.
 */
package com.cydanex.mobidroid.pageview.pageinterface;

public interface IActivityProxy {
    void onActivityResume();
    void onActivityPause();
}
