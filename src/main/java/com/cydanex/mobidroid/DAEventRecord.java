package com.cydanex.mobidroid;

import java.io.Serializable;
import java.util.Map;

/**
 * One tracked event on its way to the SessionHandler (message 4); serializable so that a
 * sub-process can relay it to the main process.
 */
public class DAEventRecord implements Serializable {

    private final String type;
    private final String eventId;
    private final int numValue;
    private final double latitude;
    private final double longitude;
    private final String category;
    private final String action;
    private final Map<String, String> extras;
    private final boolean sessionRequired;

    public DAEventRecord(String type, String eventId, int numValue, double latitude, double longitude,
            String category, String action, Map<String, String> extras, boolean sessionRequired) {
        this.type = type;
        this.eventId = eventId;
        this.numValue = numValue;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.action = action;
        this.extras = extras;
        this.sessionRequired = sessionRequired;
    }

    public String getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }

    public int getNumValue() {
        return numValue;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public boolean isSessionRequired() {
        return sessionRequired;
    }
}
