/*
 * Measures how long one Activity stays between resume and pause and reports that time as a count
 * event. Resume starts the timer and replaces the page info with a new one, so each visit gets its
 * own "$id". Pause stops the timer only if at least 50 ms have passed and the timer is running. It
 * then merges in the properties and event id from the target when the target implements
 * IHubblePageInfo, and sends the duration through DATracker.
 */
package com.cydanex.mobidroid.pageview;

import android.text.TextUtils;

import com.cydanex.mobidroid.DATracker;
import com.cydanex.mobidroid.pageview.pageinterface.IActivityProxy;
import com.cydanex.mobidroid.pageview.pageinterface.IHubblePageInfo;
import com.cydanex.mobidroid.utils.LogUtil;

import java.lang.ref.WeakReference;

public class PageDurationProxy implements IActivityProxy {

    private long startTime;
    private boolean running;
    private HubblePageInfo pageInfo;
    /**
     * Held weakly so the proxy does not keep its Activity alive, and read again at every stop so
     * the target's latest page info is used.
     */
    private WeakReference<IHubblePageInfo> pageInfoRef;

    public PageDurationProxy(Object target) {
        initPageInfo(target);
    }

    private void initPageInfo(Object target) {
        if (target != null) {
            if (target instanceof IHubblePageInfo) {
                pageInfoRef = new WeakReference<>((IHubblePageInfo)target);
            }
            // The page name is the target's canonical class name, and a null target leaves
            // pageInfo null.
            pageInfo = new HubblePageInfo(target.getClass().getCanonicalName());
        }
    }

    @Override
    public void onActivityResume() {
        logState("onActivityResume");
        startTimer();
    }

    @Override
    public void onActivityPause() {
        logState("onActivityPause");
        stopTimer();
    }

    private void startTimer() {
        if (running) {
            logState("Already started");
        } else {
            // A new HubblePageInfo for each start drops the properties and event id merged at the
            // previous stop and gives this visit a new $id.
            pageInfo = new HubblePageInfo(pageInfo.pageName);
            startTime = System.currentTimeMillis();
            running = true;
            LogUtil.logError("PageTrack23", pageInfo.pageName + ": startTimer");
        }
    }

    private void stopTimer() {
        long interval = System.currentTimeMillis() - startTime;
        // A pause less than 50 ms after the start returns before the running check, so the timer
        // keeps running. For example, a pause at 30 ms and another at 2000 ms give one report of
        // about 2000 ms.
        if (interval < 50) {
            logState("Too short to stop");
            return;
        }
        if (running) {
            if (pageInfoRef != null
                    && pageInfoRef.get() != null
                    && pageInfoRef.get().getPageInfo() != null) {
                HubblePageInfo aPageInfo = pageInfoRef.get().getPageInfo();
                if (aPageInfo.properties != null && !aPageInfo.properties.isEmpty()) {
                    // Target properties are put last, so they replace same-named keys, including
                    // $id.
                    pageInfo.properties.putAll(aPageInfo.properties);
                }
                if (!TextUtils.isEmpty(aPageInfo.eventId)) {
                    pageInfo.eventId = aPageInfo.eventId;
                }
            }
            reportPageDuration(pageInfo);
            running = false;
        } else {
            logState("Already stopped");
        }
    }

    private void reportPageDuration(HubblePageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.eventId)) {
            int costTime = -1;
            try {
                // The duration is measured again here, so it can be a little longer than the
                // interval checked in stopTimer.
                costTime = (int)(System.currentTimeMillis() - startTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DATracker.getInstance().trackEventWithCount(pageInfo.eventId, costTime,
                    "page_duration", "", pageInfo.properties);
            LogUtil.logError("PageTrack23", pageInfo.pageName + ": stopTimer ; "
                    + "eventId: " + pageInfo.eventId + "; "
                    + "costTime: " + costTime);
        }
    }

    private void logState(String state) {
        if (null != pageInfo) {
            LogUtil.logError("PageTrack23", pageInfo.pageName + ": " + state);
        }
    }
}
