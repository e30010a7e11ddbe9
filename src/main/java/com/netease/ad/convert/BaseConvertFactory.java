/*
 * Gives subclasses lookups that pull one kind of tracking URL list out of an ad's event track
 * items, chosen by monitor name. Every getter walks adInfo.getAdItem().getEventTrackItems(). It
 * returns a list from the TrackMap of the first item whose monitor equals the given name and whose
 * TrackMap is non-null. The getters differ only in which TrackMap accessor they call. An empty
 * monitor, a null or empty item list, or no match all give null, so callers must null-check the
 * result. The class keeps no state and leaves convert to subclasses.
 */
package com.netease.ad.convert;

import android.text.TextUtils;

import com.netease.ad.AdInfo;
import com.netease.ad.document.EventTrackItem;
import com.netease.ad.document.TrackMap;

import java.util.List;

public abstract class BaseConvertFactory implements IConvertFactory {

    /**
     * Returns the matched item's getDptrackers_try list. The other getters below follow this same
     * shape.
     */
    protected List<String> getDpTracksTryUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        // TextUtils.isEmpty is true for both null and "", so the method returns null before adInfo
        // is touched.
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        // adInfo is dereferenced directly here, so it must be non-null once monitor is non-empty.
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                // Calling equals on the argument means an item whose getMonitor() is null simply
                // fails to match and throws nothing.
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    // A matching item with a null TrackMap does not end the search. A later item
                    // with the same monitor can still supply the list.
                    if (trackMap != null) {
                        // Returns whatever the accessor gives, with no check of its own. Callers
                        // such as GDTConvertFactory check for both null and empty.
                        return trackMap.getDptrackers_try();
                    }
                }
            }

        }
        // Reached when no item matches with a TrackMap, so the result is null.
        return convertUrls;
    }

    /**
     * Same lookup, returning the matched TrackMap's getDptrackers list.
     */
    protected List<String> getDpTracksSuccessUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getDptrackers();
                    }
                }
            }

        }
        return convertUrls;
    }
    /**
     * Same lookup, returning getDptrackers_ng.
     */
    protected List<String> getDpTracksNGUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getDptrackers_ng();
                    }
                }
            }

        }
        return convertUrls;
    }
    /**
     * Same lookup, returning getDownstart.
     */
    protected List<String> getDownLoadStartUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getDownstart();
                    }
                }
            }

        }
        return convertUrls;
    }
    /**
     * Same lookup, returning getDownfinish.
     */
    protected List<String> getDownLoadFinishUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getDownfinish();
                    }
                }
            }

        }
        return convertUrls;
    }
    /**
     * Same lookup, returning getDownappexists.
     */
    protected List<String> getDownLoadAppExistUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getDownappexists();
                    }
                }
            }

        }
        return convertUrls;
    }

    /**
     * Same lookup, returning getInstallstart.
     */
    protected List<String> getInstallStartUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getInstallstart();
                    }
                }
            }

        }
        return convertUrls;
    }
    /**
     * Same lookup, returning getInstallfinish.
     */
    protected List<String> getInstallFinishUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getInstallfinish();
                    }
                }
            }

        }
        return convertUrls;
    }

    /**
     * Same lookup, returning getClose.
     */
    protected List<String> getCloseUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getClose();
                    }
                }
            }

        }
        return convertUrls;
    }

    /**
     * Same lookup, returning getConversion. GDTConvertFactory sends each of these URLs through
     * ConvertController.
     */
    protected List<String> getConversionUrls(AdInfo adInfo, String monitor) {
        List<String> convertUrls = null;
        if (TextUtils.isEmpty(monitor)) {
            return convertUrls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getAdItem().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem eventTrackItem: eventTrackItems) {
                if (monitor.equals(eventTrackItem.getMonitor())) {
                    TrackMap trackMap = eventTrackItem.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getConversion();
                    }
                }
            }

        }
        return convertUrls;
    }
}
