/*
 * Turns auto-tracked view events into "auto" tracking calls on DATracker. Each event carries page,
 * path, frame and the view's own properties, and its event id comes from its identifier run
 * through StringEncrypt with "SHA-256". Type 2 events wait in a pending map keyed by view and id,
 * and a handler task sends them later. Other types go out at once. A newer event with the same key
 * replaces the older one, so only the latest is sent, once more than 3000 ms have passed since it
 * arrived. init must run before instance is used.
 */
package com.cydanex.mobidroid.autotrack;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanex.mobidroid.DATracker;
import com.cydanex.mobidroid.utils.LogUtil;
import com.cydanex.mobidroid.utils.StringEncrypt;
import com.netease.mobidroid.autotrack.EventDispatcher;
import com.netease.mobidroid.autotrack.ViewEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DynamicEventTracker implements EventDispatcher.OnEventListener {

    /**
     * Replaces any earlier instance. The handler given here is where SendDebouncedTask runs and
     * reposts itself.
     */
    public static void init(Handler handler) {
        instance = new DynamicEventTracker(handler);
    }

    public DynamicEventTracker(Handler handler) {
        this.handler = handler;
    }

    public static DynamicEventTracker instance;

    @Override
    public void onEvent(ViewEvent viewNode, int type) {
        final View view = viewNode.getView();
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("page", viewNode.getPage());
        properties.put("path", viewNode.getPath());
        properties.put("frame", viewNode.getFrame());
        Map<String, String> viewProperties = viewNode.getProperties();
        if (viewProperties != null) {
            properties.putAll(viewProperties);
        }
        String eventId = StringEncrypt.encrypt(viewNode.getIdentifier(), "SHA-256");
        long timeMillis = System.currentTimeMillis();
        switch (type) {
            case 2:
                // search bar events are debounced and sent later by SendDebouncedTask
                properties.put("type", eventTypeNames.get(type));
                Signature sig = new Signature(view, eventId);
                UnsentEvent unsent = new UnsentEvent(eventId, properties, timeMillis);
                synchronized (pendingEvents) {
                    // Emptiness is read before the put, so a task is posted only when the map goes
                    // from empty to non-empty. While events are pending, the running task reposts
                    // itself, so posting on every event would queue duplicate tasks.
                    boolean sendEmpty = pendingEvents.isEmpty();
                    // An equal Signature overwrites the pending entry with a fresh timestamp,
                    // which restarts its wait. Example: events at 0 and 2000 ms. At 3000 the entry
                    // is 1000 ms old, so the task reposts. At 4500 it is 2500 ms old, so the task
                    // reposts again. At 6000 it is 4000 ms old and is sent.
                    pendingEvents.put(sig, unsent);
                    if (sendEmpty) {
                        handler.postDelayed(sendTask, 3000L);
                    }
                }
                break;
            default:
                // EditText extends TextView, so input fields are left out and their typed text
                // never goes into "text".
                if (view instanceof TextView && !(view instanceof EditText)) {
                    properties.put("text", (((TextView) view).getText().toString()));
                }
                properties.put("type", eventTypeNames.get(type));
                DATracker.getInstance().trackEventFull("auto", eventId, 0, 0.0, 0.0, "", "", properties);
                break;
        }
    }

    private final Handler handler;
    /**
     * Both onEvent and SendDebouncedTask lock on this map before reading or changing it.
     */
    private final Map<Signature, UnsentEvent> pendingEvents = new HashMap<>();


    private final Runnable sendTask = new SendDebouncedTask();

    private final class SendDebouncedTask implements Runnable {

        public SendDebouncedTask() {
        }

        public void run() {
            long currentTimeMillis = System.currentTimeMillis();
            synchronized (pendingEvents) {
                Iterator<Map.Entry<Signature, UnsentEvent>> i = pendingEvents.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry<Signature, UnsentEvent> next = i.next();
                    UnsentEvent unsentEvent = next.getValue();
                    // The test is strictly greater, so an event exactly 3000 ms old waits for the
                    // next pass.
                    if (currentTimeMillis - unsentEvent.timeMillis > 3000L) {
                        String eventName = unsentEvent.eventId;
                        LogUtil.logError(logTag, "This is an sa_text_change event.");
                        DATracker.getInstance().trackEventFull("auto", eventName, 0, 0.0, 0.0, "", "", unsentEvent.params);
                        // Removing through the iterator is what allows deleting entries during
                        // this loop.
                        i.remove();
                    }
                }

                // The task reposts every 1500 ms while entries remain. Once the map is empty,
                // nothing is scheduled until onEvent adds again.
                if (!pendingEvents.isEmpty()) {
                    handler.postDelayed(sendTask, 1500L);
                }
            }
        }
    }


    /**
     * Maps type codes to the "type" property. A code not listed here puts null.
     */
    private static final HashMap<Integer, String> eventTypeNames = new HashMap<>();


    static {
        eventTypeNames.put(11, "viewClick");
        eventTypeNames.put(12, "itemClick");
        eventTypeNames.put(13, "groupClick");
        eventTypeNames.put(14, "childClick");
        eventTypeNames.put(2, "searchBarClick");
        eventTypeNames.put(3, "ratingBarClick");
        eventTypeNames.put(4, "switchClick");
    }

    private static String logTag = "DA.DynamicEventTracker";

    private static class UnsentEvent {

        public final String eventId;
        public final Map<String, String> params;
        public final long timeMillis;

        public UnsentEvent(String eventId, Map<String, String> params, long timeMillis) {
            this.eventId = eventId;
            this.params = params;
            this.timeMillis = timeMillis;
        }
    }

    /**
     * Only the XOR of the view's and event id's hash codes is stored. Equality compares just that
     * value, so any two Signatures with the same hashValue count as one pending key.
     */
    private static class Signature {
        private final int hashValue;

        public Signature(View view, String eventId) {
            this.hashValue = view.hashCode() ^ eventId.hashCode();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Signature && hashValue == other.hashCode();
        }

        @Override
        public int hashCode() {
            return hashValue;
        }
    }

    private static String altLogTag = "DA.DynamicEventTracker";
}
