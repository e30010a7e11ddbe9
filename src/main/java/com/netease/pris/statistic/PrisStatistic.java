package com.netease.pris.statistic;

import com.netease.stat.StatisticService;
import com.netease.stat.files.StatManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own statistics (numbered actions, shares, page times) on top of StatisticService,
 * which batches them per user and uploads them.
 */
public class PrisStatistic {

    public static void logEvent(Object... args) {
        send("event", args);
    }

    public static void trackEvent(Object... args) {
        send("event", args);
    }

    public static void logAction(Object... args) {
        send("event", args);
    }

    public static void logActionWithValue(Object... args) {
        send("event", args);
    }

    public static void record(Object... args) {
        send("event", args);
    }

    public static void onEvent(Object... args) {
        send("event", args);
    }

    public static void logBookEvent(Object... args) {
        send("event", args);
    }

    public static void logBookOperation(Object... args) {
        send("event", args);
    }

    public static void trackEnterBook(Object... args) {
        send("event", args);
    }

    public static void trackAction(Object... args) {
        send("event", args);
    }

    public static void logEventWithTag(Object... args) {
        send("event", args);
    }

    public static void logEventWithId(Object... args) {
        send("event", args);
    }

    public static void trackItemEvent(Object... args) {
        send("event", args);
    }

    public static void logActionWithSource(Object... args) {
        send("event", args);
    }

    public static void reportEvent(Object... args) {
        send("event", args);
    }

    public static void trackClick(Object... args) {
        send("event", args);
    }

    public static void trackComment(Object... args) {
        send("event", args);
    }

    public static void logShare(Object... args) {
        send("share", args);
    }

    public static void trackShare(Object... args) {
        send("share", args);
    }

    public static void trackShareResult(Object... args) {
        send("share", args);
    }

    public static void logShareOriginal(Object... args) {
        send("share", args);
    }

    public static void logShareWithOriginal(Object... args) {
        send("share", args);
    }

    public static void logShareResult(Object... args) {
        send("share", args);
    }

    public static void reportShare(Object... args) {
        send("share", args);
    }

    public static void trackShareResultWithOrigin(Object... args) {
        send("share", args);
    }

    public static void trackCoverShare(Object... args) {
        send("share", args);
    }

    public static void trackBookShareResult(Object... args) {
        send("share", args);
    }

    public static void logBookShare(Object... args) {
        send("share", args);
    }

    public static void trackPageStart(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void onPageStart(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void pageStart(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void recordPageView(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void trackPageResume(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void onPageResume(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void logPageResume(String page) {
        if (page != null) {
            StatisticService.startTiming("page", page);
        }
    }

    public static void trackPagePause(String page) {
        endPage(page);
    }

    public static void onPageEnd(String page) {
        endPage(page);
    }

    public static void pageEnd(String page) {
        endPage(page);
    }

    public static void logPageEvent(String page, int code) {
        send("page", page, code);
    }

    public static void setAccount(String account) {
        StatisticService.switchUser(account);
    }

    public static void updateAccount(String account) {
        setAccount(account);
    }

    public static void flush() {
        StatisticService.flushUserEvents();
    }

    /** The server's stat control: 0 stops the upload of events, any other value lets it run. */
    public static void applyStatControl(int stat) {
        if (stat == 0) {
            StatManager.suspend();
        } else {
            StatManager.resume();
        }
    }

    private static void endPage(String page) {
        if (page != null) {
            HashMap<String, String> props = new HashMap<String, String>();
            props.put("name", page);
            StatisticService.endTiming("page", page, props);
        }
    }

    /** One event: its kind and its arguments in order (a numbered action starts with its code). */
    private static void send(String kind, Object... args) {
        JSONObject record = new JSONObject();
        JSONArray params = new JSONArray();
        for (int i = 0; args != null && i < args.length; i++) {
            params.put(args[i] == null ? "" : String.valueOf(args[i]));
        }
        try {
            record.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StatisticService.logEvent(kind, record);
    }
}
