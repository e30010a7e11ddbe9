/*
 * Reads tracking URLs and reward settings out of an ad's event-track document, keyed by an event
 * key, and builds HTTP requesters that follow redirects. Every reader fetches the item list from
 * adInfo, walks it in order and keeps only items whose event key equals the given key. The collect
 * methods merge the chosen list from every matching item into a new list, which is empty when
 * nothing matches. The find and getTrackObject methods stop at the first matching item that has
 * the needed map and return its value as is, or a fixed fallback (null, "", 3, 5 or 0). Readers of
 * a TrackObjectMap call one of its init methods first, and the class keeps no fields, so calls on
 * the same adInfo can run in any order.
 */
package com.netease.yq.common.adsdk.ad.convert;

import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import android.text.TextUtils;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.document.EventTrackItem;
import com.netease.yq.common.adsdk.ad.document.TrackMap;
import com.netease.yq.common.adsdk.ad.document.trackObject.TrackObjectMap;
import com.netease.yq.common.adsdk.ad.net.AbstractAdRequester;
import com.netease.yq.common.adsdk.ad.net.WithCallbackRetryAdHttpRequester;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses get the readers below and must supply the rest of IConvertFactory. Each reader
 * expects a non-null adInfo, because getEventTrackDocument is called on it with no check.
 */
public abstract class BaseConvertFactory implements IConvertFactory {

    /**
     * Gathers the view-URL list of every item whose key equals eventKey, in item order and with
     * duplicates kept. For example, two items keyed "a" with view lists [x] and [y, z], plus one
     * keyed "b", give [x, y, z].
     */
    protected List<String> collectImpressionUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        // A null or empty key returns the empty list at once, so the item list is never read.
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                // The call is made on eventKey, which is non-empty by now, so an item whose own
                // key is null just fails the match.
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    // Items with no track map, or with a null view list, add nothing and the loop
                    // goes on to the next item.
                    if (trackMap != null && trackMap.getViewUrls() != null) {
                        urls.addAll(trackMap.getViewUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Same walk as collectImpressionUrls, but it appends each matching item's progress-URL list.
     */
    protected List<String> collectClickUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getProgressUrls() != null) {
                        urls.addAll(trackMap.getProgressUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Appends the third-quartile URL list of every matching item. An item lacking either its map
     * or that list contributes nothing.
     */
    protected List<String> collectDownloadUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getThirdQuartileUrls() != null) {
                        urls.addAll(trackMap.getThirdQuartileUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Appends each matching item's verify-URL list into a fresh list, so callers may change the
     * result without touching the document.
     */
    protected List<String> collectInstallUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getVerifyUrls() != null) {
                        urls.addAll(trackMap.getVerifyUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Appends the render-URL list of every item with the given key; the result is empty, not null,
     * when there is no match.
     */
    protected List<String> collectOpenUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getRenderUrls() != null) {
                        urls.addAll(trackMap.getRenderUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the ad-load URL lists of all matching items in document order.
     */
    protected List<String> collectDeepLinkUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getAdLoadUrls() != null) {
                        urls.addAll(trackMap.getAdLoadUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the midpoint URL lists of all matching items; a blank key gives an empty list.
     */
    protected List<String> collectCloseUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getMidpointUrls() != null) {
                        urls.addAll(trackMap.getMidpointUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Reads from each matching item's TrackObjectMap instead of its TrackMap.
     */
    protected List<String> collectObjectStartUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // initValidPlayUrls runs on each matching map before getValidPlayUrls is
                        // read, so the list comes from the map's state after that step.
                        trackObjectMap.initValidPlayUrls();
                        if (trackObjectMap.getValidPlayUrls() != null) {
                            urls.addAll(trackObjectMap.getValidPlayUrls());
                        }
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Unlike the collect methods, returns the replay list of only the first matching item that has
     * a track map, and returns null, not an empty list, when the key is blank or nothing matches.
     */
    protected List<String> findReplayUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    // The first match with a map ends the search even if its replay list is null.
                    // With two items keyed "a", the first mapped with no replay list and the
                    // second mapped with [r], the result is null, not [r].
                    if (trackMap != null) {
                        return trackMap.getReplayUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the start-URL list; a matching item with no map is passed over and the
     * search goes on.
     */
    protected List<String> findStartUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getStartUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the mute list of the first matching item that has a map, or null. The list is handed
     * back as the map returns it, not put in a new list.
     */
    protected List<String> findMuteUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getMuteUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the resume-URL list, null on a blank key or no match.
     */
    protected List<String> findResumeUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getResumeUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the pause-URL list. Callers must handle null, both here and when the
     * chosen map holds no list.
     */
    protected List<String> findPauseUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getPauseUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the error-URL list; later items with the same key are never read.
     */
    protected List<String> findErrorUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getErrorUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the skip-URL list, null when no item with that key has a map.
     */
    protected List<String> findSkipUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getSkipUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the close list from the first mapped match; collectCloseTrackUrls instead merges the
     * same list across all matches.
     */
    protected List<String> findCloseUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getCloseUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the exit-fullscreen URL list, with the same null fallbacks as the
     * other find methods.
     */
    protected List<String> findExitFullscreenUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getExitFullscreenUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * First-match lookup of the fullscreen URL list, null on a blank key or when nothing matches.
     */
    protected List<String> findFullscreenUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getFullscreenUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the url field of the first matching item whose object map has reward info, or ""
     * when none does. There is no blank-key guard here, so eventKey must be non-null whenever the
     * item list is non-empty. Matching items with no object map, or no reward info, are passed
     * over.
     */
    @Override
    public String getTrackObjectString(AdInfo adInfo, String eventKey) {
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null && trackObjectMap.getRewardInfo() != null) {
                        return trackObjectMap.getRewardInfo().url;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the reward start seconds of the first matching item that has an object map. The
     * fallback is 3, both for a blank key and for no match.
     */
    @Override
    public int getTrackObjectStatus(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return 3;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // initRewardUrls is called on every read, right before the getter, so the
                        // number reflects the map after that init step.
                        trackObjectMap.initRewardUrls();
                        return trackObjectMap.getRewardStartSeconds();
                    }
                }
            }
        }
        return 3;
    }

    /**
     * Same lookup as getTrackObjectStatus, but returns the reward duration seconds, with 5 as the
     * fallback for a blank key or no match.
     */
    @Override
    public int getTrackObjectLevel(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return 5;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // Runs the reward init before the duration is read, as
                        // getTrackObjectStatus does before reading the start seconds.
                        trackObjectMap.initRewardUrls();
                        return trackObjectMap.getRewardDurationSeconds();
                    }
                }
            }
        }
        return 5;
    }

    /**
     * Returns the impression list of the first matching item that has a track map, or null, using
     * the find methods' first-match rule.
     */
    @Override
    public List<String> getTrackObjectUrls(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return null;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null) {
                        return trackMap.getImpressionUrls();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first delay-exposure time of the first matching item that has an object map, or
     * 0 for a blank key or no match.
     */
    @Override
    public int getTrackObjectFlags(AdInfo adInfo, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return 0;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // The delay-exposure init runs before the time is read;
                        // collectDelayExposureUrls calls the same init before reading its list.
                        trackObjectMap.initDelayExposureUrls();
                        return trackObjectMap.getFirstDelayExposureTime();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Builds a requester for url and attaches the callback, but does not execute it; the caller
     * starts it. retryCount and backCount are passed to the requester and reused by the callback
     * for follow-up requests.
     */
    protected WithCallbackRetryAdHttpRequester requestWithRedirects(final String url
            , int retryCount, final int backCount) {
        final WithCallbackRetryAdHttpRequester requester = new WithCallbackRetryAdHttpRequester(url, retryCount, backCount);
        // Follows the Location header on 301/302 and retries other non-200 responses.
        requester.setResponseCallback(new AbstractAdRequester.OnResponseCallback() {
            @Override
            public void onResponse(int resultCode, String response, Map<String, String> headers) {
                // Only 301 and 302 count as redirects; a 200 takes neither branch and the callback
                // does nothing more.
                if (resultCode == 302 || resultCode == 301) {
                    // A redirect with null or empty headers skips this block and the early return,
                    // then ends the callback with no new request.
                    if (headers != null && headers.size() > 0) {
                        Set<Map.Entry<String, String>> entries = headers.entrySet();
                        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> entry = iterator.next();
                            // The header name is compared ignoring case, so "location" matches as
                            // well; the value is used as the next URL without being checked.
                            if ("Location".equalsIgnoreCase(entry.getKey())) {
                                String location = entry.getValue();
                                // A new request starts only while this requester reports count
                                // left. It gets the same retryCount and, as its backCount, the
                                // value that decrementRetryCount returns, so the redirect budget
                                // shrinks across the chain.
                                if (requester.hasRetryCount()) {
                                    // The follow-up requester comes from this same method, so it
                                    // carries its own callback and can redirect or retry again. It
                                    // runs with a null listener, so no result is reported to the
                                    // first caller.
                                    requestWithRedirects(location, retryCount, requester.decrementRetryCount()).execute((IAdResponseListener) null);
                                }
                                // Only the first Location header is used; the loop stops whether
                                // or not a new request was started.
                                break;
                            }
                        }
                        // Ends the callback for any redirect that had headers, even one with no
                        // Location header, so the non-200 retry below never runs for it.
                        return;
                    }
                } else if (resultCode != 200) {
                    // Any other non-200 code, 404 or 500 for example, retries the same url while
                    // hasRetryLimit holds. The value from decrementRetryLimit becomes the new
                    // retryCount and backCount is passed on unchanged.
                    if (requester.hasRetryLimit()) {
                        requestWithRedirects(url, requester.decrementRetryLimit(), backCount).execute((IAdResponseListener) null);
                    }
                }
            }
        });
        // Set on each requester, including every follow-up built by the callback, since those come
        // through this method too.
        requester.setSendUserAgent(true);
        return requester;
    }

    /**
     * Appends the viewable-URL list of every matching item, empty for a blank key.
     */
    protected List<String> collectViewableTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getViewableUrls() != null) {
                        urls.addAll(trackMap.getViewableUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the deeplink URL lists of all matching items into a new list.
     */
    protected List<String> collectDeeplinkTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getDeeplinkUrls() != null) {
                        urls.addAll(trackMap.getDeeplinkUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the landing URL lists of all matching items; items without a map or list are passed
     * over.
     */
    protected List<String> collectLandingTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getLandingUrls() != null) {
                        urls.addAll(trackMap.getLandingUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges each matching item's download URL list, in item order.
     */
    protected List<String> collectDownloadTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getDownloadUrls() != null) {
                        urls.addAll(trackMap.getDownloadUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the replay lists of all matching items, where findReplayUrls returns only the first
     * match's list.
     */
    protected List<String> collectReplayTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getReplayUrls() != null) {
                        urls.addAll(trackMap.getReplayUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges delay-exposure URLs from each matching item's TrackObjectMap.
     */
    protected List<String> collectDelayExposureUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // The init call comes before the getter for each matching map, so every
                        // map is prepared before its list is read.
                        trackObjectMap.initDelayExposureUrls();
                        if (trackObjectMap.getDelayExposureUrls() != null) {
                            urls.addAll(trackObjectMap.getDelayExposureUrls());
                        }
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the mute lists of all matching items, where findMuteUrls returns just the first.
     */
    protected List<String> collectMuteTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getMuteUrls() != null) {
                        urls.addAll(trackMap.getMuteUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the resume lists of all matching items, empty for a blank key.
     */
    protected List<String> collectResumeTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getResumeUrls() != null) {
                        urls.addAll(trackMap.getResumeUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the pause lists of all matching items in item order.
     */
    protected List<String> collectPauseTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getPauseUrls() != null) {
                        urls.addAll(trackMap.getPauseUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the unmute URL lists of all matching items; there is no find counterpart for this
     * list.
     */
    protected List<String> collectUnmuteTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getUnmuteUrls() != null) {
                        urls.addAll(trackMap.getUnmuteUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges each matching item's click URL list, as distinct from the progress list that
     * collectClickUrls reads.
     */
    protected List<String> collectClickTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getClickUrls() != null) {
                        urls.addAll(trackMap.getClickUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the impression lists of all matching items, where getTrackObjectUrls returns only the
     * first.
     */
    protected List<String> collectImpressionTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getImpressionUrls() != null) {
                        urls.addAll(trackMap.getImpressionUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the error lists of all matching items into a fresh list.
     */
    protected List<String> collectErrorTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getErrorUrls() != null) {
                        urls.addAll(trackMap.getErrorUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the skip lists of all matching items, empty when no item has the key.
     */
    protected List<String> collectSkipTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getSkipUrls() != null) {
                        urls.addAll(trackMap.getSkipUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the close lists of all matching items; findCloseUrls reads the same list from just
     * the first.
     */
    protected List<String> collectCloseTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getCloseUrls() != null) {
                        urls.addAll(trackMap.getCloseUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the exit-fullscreen lists of all matching items.
     */
    protected List<String> collectExitFullscreenTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getExitFullscreenUrls() != null) {
                        urls.addAll(trackMap.getExitFullscreenUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the fullscreen lists of all matching items, where findFullscreenUrls stops at the
     * first.
     */
    protected List<String> collectFullscreenTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getFullscreenUrls() != null) {
                        urls.addAll(trackMap.getFullscreenUrls());
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges reward URLs from each matching item's TrackObjectMap, after initRewardUrls.
     */
    protected List<String> collectRewardUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackObjectMap trackObjectMap = item.getTrackObjectMap();
                    if (trackObjectMap != null) {
                        // The same init that getTrackObjectStatus and getTrackObjectLevel call
                        // runs here before the reward list is read.
                        trackObjectMap.initRewardUrls();
                        if (trackObjectMap.getRewardUrls() != null) {
                            urls.addAll(trackObjectMap.getRewardUrls());
                        }
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Merges the complete-URL lists of all matching items; this is the last hand-written collector
     * before the shared helper.
     */
    protected List<String> collectCompleteTrackUrls(AdInfo adInfo, String eventKey) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        if (eventTrackItems != null && eventTrackItems.size() > 0) {
            for (EventTrackItem item : eventTrackItems) {
                if (eventKey.equals(item.getEventKey())) {
                    TrackMap trackMap = item.getTrackMap();
                    if (trackMap != null && trackMap.getCompleteUrls() != null) {
                        urls.addAll(trackMap.getCompleteUrls());
                    }
                }
            }
        }
        return urls;
    }
    /** Every matching item's list of the given kind, as collectImpressionUrls gathers its own. */
    private List<String> collectTrackUrls(AdInfo adInfo, String eventKey, Function<TrackMap, List<String>> kind) {
        // Returns a new list, so the blank-key result and any merged result belong to the caller.
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(eventKey)) {
            return urls;
        }
        List<EventTrackItem> eventTrackItems = adInfo.getEventTrackDocument().getEventTrackItems();
        // The size check used elsewhere is dropped, since a loop over an empty list adds nothing
        // anyway.
        if (eventTrackItems != null) {
            for (EventTrackItem item : eventTrackItems) {
                // kind is applied once to test for null and again to read the list. It must return
                // the same non-null list both times, and it must not be null itself, or the first
                // matching item with a map throws.
                if (eventKey.equals(item.getEventKey()) && item.getTrackMap() != null
                        && kind.apply(item.getTrackMap()) != null) {
                    urls.addAll(kind.apply(item.getTrackMap()));
                }
            }
        }
        return urls;
    }

    /**
     * Merges each matching item's deeplink-try tracker list through the shared helper.
     */
    protected List<String> collectDeeplinkTryUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDptrackersTryUrls);
    }

    /**
     * Merges the deeplink success tracker lists of all matching items.
     */
    protected List<String> collectDeeplinkSuccessUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDptrackersUrls);
    }

    /**
     * Merges the deeplink failure tracker lists of all matching items.
     */
    protected List<String> collectDeeplinkFailUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDptrackersNgUrls);
    }

    /**
     * Merges the check-installed tracker lists of all matching items.
     */
    protected List<String> collectCheckInstalledUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDptrackersCheckInstalledUrls);
    }

    /**
     * Merges the open-fallback tracker lists of all matching items.
     */
    protected List<String> collectFallbackUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDptrackersOpenFallbackUrls);
    }

    /**
     * Merges the conversion URL lists of all matching items.
     */
    protected List<String> collectConversionUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getConversionUrls);
    }

    /**
     * Merges the download-start URL lists of all matching items.
     */
    protected List<String> collectDownloadStartUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDownStartUrls);
    }

    /**
     * Merges the download-finish URL lists of all matching items.
     */
    protected List<String> collectDownloadEndUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDownFinishUrls);
    }

    /**
     * Merges the app-exists URL lists of all matching items.
     */
    protected List<String> collectAppExistUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDownAppExistsUrls);
    }

    /**
     * Merges the download-open URL lists of all matching items.
     */
    protected List<String> collectDownloadOpenUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getDownOpenUrls);
    }

    /**
     * Merges the install-start URL lists of all matching items.
     */
    protected List<String> collectInstallStartUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getInstallStartUrls);
    }

    /**
     * Merges the install-finish URL lists of all matching items.
     */
    protected List<String> collectInstallEndUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getInstallFinishUrls);
    }

    /**
     * Merges the click-form URL lists of all matching items.
     */
    protected List<String> collectClickFormUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getClickFormUrls);
    }

    /**
     * Merges the call-app URL lists of all matching items.
     */
    protected List<String> collectCallAppUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getCallAppUrls);
    }

    /**
     * Merges the bid-win URL lists of all matching items.
     */
    protected List<String> collectBidWinUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getBidWinUrls);
    }

    /**
     * Merges the bid-loss URL lists of all matching items, empty for a blank key.
     */
    protected List<String> collectBidLossUrls(AdInfo adInfo, String eventKey) {
        return collectTrackUrls(adInfo, eventKey, TrackMap::getBidLossUrls);
    }
}
