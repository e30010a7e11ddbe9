/*
 * Contract for views that check exposure and switch their exposure visibility on or off.
 */
package com.netease.exposurestatis;

public interface Exposuror {
    void checkExposure();
    void setExposureVisible(boolean exposureVisible);
}
