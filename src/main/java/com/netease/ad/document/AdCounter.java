/*
 * Counts show, click, download and startp events per ad and flight in memory, and delivers them in
 * batches from a background handler. Each round, saveData() moves the in-memory counts into a
 * preferences file in chunks of up to 30 entries, each chunk under its own time-based key.
 * sendData() then reads every stored chunk, merges the entries that share the same ad and flight,
 * and sends one request per chunk. A chunk's key is deleted only when the server confirms that
 * request, so failed chunks stay stored and are sent again in the next round. The round repeats
 * every STATIC_SEND_INTERVAL after init() and runs once more in destroy().
 */
package com.netease.ad.document;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.ad.AdManager;
import com.netease.ad.net.IAdResponseListener;
import com.netease.ad.net.SendStatisticInfoRequester;
import com.netease.ad.response.AdResponse;
import com.netease.ad.response.SendStatisticInfoReponse;
import com.netease.ad.tool.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计show、click、download事件
 */
public class AdCounter implements IAdResponseListener {
    /**
     * Five minutes, 300,000 ms, between send rounds.
     */
    public static int STATIC_SEND_INTERVAL = 5 * 60 * 1000;
    private final String PREFERENCES = "ntesadstat";
    /**
     * Keyed by ad_id + "_" + flight_id, for example "a1_f2"; a null id becomes the text "null" in
     * the key.
     */
    Hashtable<String, AdEvent> counter = new Hashtable<String, AdEvent>();
    private static final int MSG_SEND_DATA = 0;
    private HandlerThread handlerThread = null;
    private Handler handler = null;
    SendStatisticInfoRequester requester = null;
    /**
     * The key set of the stored chunks read by the last sendData(). A success reply removes its
     * chunk only if the key is in this set.
     */
    Set<String> sendingKeys = null;
    /**
     * Number of requests started in the current round that have not replied yet; while it is above
     * 0, requester stays set and sendData() does nothing.
     */
    private int pendingRequests = 0;

    //log数量上限，超过此限必拆分
    private static final int MAX_SendCount = 30;
    /**
     * Indexes into AdEvent.eventTime, in the same order as AdEvent.KEYWORD.
     */
    public static final int BOUND_SIZE = 4;
    public static final int SHOW_INDEX = 0;
    public static final int CLICK_INDEX = 1;
    public static final int DOWNLOAD_INDEX = 2;
    public static final int STARTP_INDEX = 3;

    public AdCounter() {

    }

    @Override
    public void OnAdRequestComplete(AdResponse result) {
        // Only a successful statistics response removes stored data; any other result leaves the
        // chunk stored for the next round.
        if (result != null && result.iResult == 0 &&
                result instanceof SendStatisticInfoReponse) {
            SendStatisticInfoReponse response = (SendStatisticInfoReponse) result;
            String sendKey = response.getSendKey();
            // A key outside the current round's set is only logged, and its data stays stored.
            if (sendingKeys.contains(sendKey)) {
                SharedPreferences sp = AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(sendKey);
                editor.commit();
            } else {
                AppLog.w("wrong key:" + sendKey);
            }
        }
        // Cleared once every request of the round has replied, so that the next sendData() can start.
        synchronized (this) {
            if (pendingRequests > 0)
                pendingRequests--;
            if (pendingRequests == 0)
                requester = null;
        }
    }

    private static AdCounter instance = new AdCounter();

    public static AdCounter getInstance() {
        return instance;
    }

    /**
     * Should be called once; the first round runs 500 ms later on the handler's thread.
     */
    public void init() {
        Looper mainLooper = Looper.getMainLooper();
        try {
            handlerThread = new HandlerThread("adconter.handler");
            handlerThread.start();
            // If the background thread cannot be created, the handler falls back to the main
            // looper, so the rounds still run but on the UI thread.
            mainLooper = handlerThread.getLooper();
        } catch (Exception e) {
            handlerThread = null;
            AppLog.e("HandlerThread adconter.handler excep.", e);
        }

        handler = new Handler(mainLooper) {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SEND_DATA:
                        AppLog.i("AdCounter MSG_SEND_DATA");
                        // Saving first puts the newest in-memory counts on disk before sendData()
                        // reads the stored chunks. checkSend() then schedules the next round.
                        saveData();
                        sendData();
                        checkSend();
                        break;
                }

            }
        };
        handler.sendEmptyMessageDelayed(MSG_SEND_DATA, 500);
    }

    /**
     * Cancels the request in flight and clears requester and the pending count, so the final
     * sendData() below is not skipped. The final round still runs after the thread is told to
     * quit.
     */
    public void destroy() {
        try {
            handler.removeMessages(MSG_SEND_DATA);
            if (requester != null)
                requester.cancel(true);
            requester = null;
            pendingRequests = 0;
            saveData();
            sendData();//发送数据
            if (handlerThread != null) {
                handlerThread.quit();
            }
        } catch (Exception e) {
            AppLog.e("AdCounter destroy.", e);
        }

    }


    /**
     * Skipped while a previous round still has requests in flight (requester non-null). Any chunks
     * left on disk are picked up by a later round.
     */
    private void sendData() {
        if (requester == null) {
            SharedPreferences sp = AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            Map<String, ?> datas = sp.getAll();
            sendingKeys = datas.keySet();
            if (sendingKeys == null || sendingKeys.size() == 0) {
                return;
            }

            HashMap<String, AdEvent> temp = new HashMap<String, AdEvent>();

            for (String key : sendingKeys) {
                Object value = datas.get(key);
                if (value == null) {
                    continue;
                }

                // Merging is per stored chunk only: the same ad and flight in two chunks gives two
                // entries in two separate requests.
                temp.clear();
                List<AdEvent> events = parseFromJson(value.toString());
                for (AdEvent event : events) {
                    AdEvent eventAll = temp.get(event.ad_id + "_" + event.flight_id);
                    if (eventAll == null) {
                        temp.put(event.ad_id + "_" + event.flight_id, event);
                    } else {
                        eventAll.Add(event);
                    }
                }

                // One request per stored key, so the server reply's send key maps back to exactly
                // one chunk to delete.
                sendOneKeySet(key, temp);
            }

        }
    }

    /**
     * Counts the request before starting it, inside the same lock that OnAdRequestComplete uses,
     * so a fast reply cannot bring the count to 0 too early.
     */
    private void sendOneKeySet(String key, HashMap<String, AdEvent> adevents) {
        if (adevents.size() == 0) {
            return;
        }

        AdEvent[] events = new AdEvent[adevents.size()];
        adevents.values().toArray(events);

        adevents.clear();
        synchronized (this) {
            pendingRequests++;
            requester = new SendStatisticInfoRequester(key, events);
        }
        requester.StartRequest(this);
    }

    /**
     * Per-ad, per-flight counters, with one slot per index constant of the outer class.
     */
    public class AdEvent {
        public String ad_id;
        public String flight_id;
        public int[] eventTime;
        public final String[] KEYWORD = {"show", "click", "download", "startp"};

        public AdEvent(String id, String flightId) {
            eventTime = new int[BOUND_SIZE]; //防止未知case导致崩溃
            ad_id = id;
            flight_id = flightId;
        }

        public AdEvent(String id, String flightId, int type, int clickCount) {
            eventTime = new int[BOUND_SIZE]; //防止未知case导致崩溃
            ad_id = id;
            flight_id = flightId;
            // A type outside 0..3 leaves every count at 0 rather than throwing.
            if (type >= 0 && type < BOUND_SIZE) {
                eventTime[type] = clickCount;
            }
        }

        /**
         * Missing count fields read as 0 through optInt, which matches toJSONObject() leaving zero
         * counts out.
         */
        public AdEvent(JSONObject obj) {
            eventTime = new int[BOUND_SIZE]; //防止未知case导致崩溃
            ad_id = obj.optString("id");
            flight_id = obj.optString("flight_id");
            for (int i = 0; i < BOUND_SIZE; i++) {
                final int s = obj.optInt(KEYWORD[i]);
                eventTime[i] = s;
            }
        }

        /**
         * Adds the counts slot by slot, for example show 2 plus show 3 gives show 5. The ids of
         * the event passed in are not checked.
         */
        public void Add(AdEvent event) {
            for (int i = 0; i < BOUND_SIZE; i++) {
                eventTime[i] += event.eventTime[i];
            }
        }

        /**
         * Only counts above 0 are written, so an event with all zero counts stores just its id and
         * flight_id.
         */
        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", ad_id);
                obj.put("flight_id", flight_id);
                final int max = BOUND_SIZE;
                for (int i = 0; i < max; i++) {
                    if (eventTime[i] > 0) {
                        obj.put(KEYWORD[i], eventTime[i]);
                    }
                }

            } catch (JSONException e) {
                //ignore
            }
            return obj;
        }
    }


    /**
     * Records one occurrence of the given type.
     */
    public synchronized void AddEvent(String ad_id, String flight_id, int eventType) {
        AdEvent add = new AdEvent(ad_id, flight_id, eventType, 1);
        sendAdEvent(add);
    }

    /**
     * Only merges the event into the in-memory counter. Nothing goes to the network until a later
     * round runs saveData() and sendData().
     */
    public synchronized void sendAdEvent(AdEvent event) {
        String ad_id = event.ad_id;
        String flight_id = event.flight_id;

        AdEvent[] events = new AdEvent[1];
        events[0] = event;
        AdEvent counted = counter.get(ad_id + "_" + flight_id);
        if (counted == null) {
            counter.put(ad_id + "_" + flight_id, events[0]);
        } else {
            counted.Add(events[0]);
        }
    }

    /**
     * Schedules a round only when none is queued, so a round triggered early does not add a second
     * timer.
     */
    private void checkSend() {
        if (!handler.hasMessages(MSG_SEND_DATA)) {
            handler.sendEmptyMessageDelayed(MSG_SEND_DATA, STATIC_SEND_INTERVAL);
        }
    }


    /**
     * Runs under the same lock as AddEvent() and sendAdEvent(), so no event is added while the map
     * is being written out and cleared.
     */
    private synchronized void saveData() {
        if (counter.size() == 0) {
            return;
        }

        Iterator<String> iter = counter.keySet().iterator();
        while (iter.hasNext()) {
            JSONArray array = new JSONArray();
            int index = 0;
            try {
                // The check comes before iter.next(), so a chunk closes at 30 entries without
                // consuming the 31st; 65 entries are stored as chunks of 30, 30 and 5.
                while (iter.hasNext()) {
                    index++;
                    if (index > MAX_SendCount) {
                        break;
                    }
                    String id = iter.next();
                    AdEvent event = counter.get(id);
                    array.put(event.toJSONObject());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (array.length() == 0) {
                continue;
            }
            String json_counter = array.toString();
            SharedPreferences prefer = AdManager.getInstance().getContent().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            // Each chunk is stored under the current time in milliseconds as its key, moved forward
            // past keys already in use.
            long time = System.currentTimeMillis();
            // Each chunk is committed before the next one looks for a free key, so two chunks
            // written in the same millisecond get keys such as T and T+1.
            while (prefer.contains("" + time)) {
                time++;
            }
            editor.putString("" + time, json_counter);
            editor.commit();
        }

        // Counts are dropped from memory once stored; from here on only the stored chunks hold
        // them.
        counter.clear();
    }

    /**
     * A malformed stored value stops at the first bad element and returns the events read so far,
     * or an empty list.
     */
    private List<AdEvent> parseFromJson(String json) {
        List<AdEvent> ret = new ArrayList<AdEvent>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                AdEvent event = new AdEvent(obj);
                ret.add(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
