/*
 * Holds one recorded event (id, category, attributes kept as raw JSON object text, timestamp,
 * client and OS version, user id) as a bean whose setters chain. It can travel through a Parcel
 * and can be rendered as a JSONObject. writeToParcel and the Parcel constructor must handle fields
 * in exactly the same order, because a Parcel is read back by position. ActionLogTable builds
 * instances from database rows through the setters.
 */
package com.netease.eventstatis.database;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionLog implements Parcelable {

    private String eventId;
    private String category;
    /**
     * Text of a JSON object, not a plain value; toJson parses it back into a nested object.
     */
    private String attributes;
    private long time;
    private String clientVersion;
    private String osVersion;
    private String userId;

    /**
     * Reads in the order writeToParcel writes: eventId, category, attributes, time, clientVersion,
     * osVersion, userId; swapping any two reads would shift values into the wrong fields.
     */
    public ActionLog(Parcel source) {
        this.eventId = source.readString();
        this.category = source.readString();
        this.attributes = source.readString();
        this.time = source.readLong();
        this.clientVersion = source.readString();
        this.osVersion = source.readString();
        this.userId = source.readString();
    }

    /**
     * Used with the chained setters; until they are called, every string field is null and time is
     * 0.
     */
    public ActionLog() {

    }

    /**
     * With org.json, putting a null value removes the key, so any null field is simply absent from
     * the result rather than written as JSON null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("eventId", eventId);
            json.put("category", category);
            // Attributes are nested as an object, not a string. For example, "{\"page\":\"home\"}"
            // becomes "attributes":{"page":"home"}. Text that does not parse as an object, such as
            // "abc", is printed as an exception and the key is left out, while the remaining
            // fields are still added.
            if (attributes != null) {
                try {
                    JSONObject attr = new JSONObject(attributes);
                    json.put("attributes", attr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            json.put("time", time);
            json.put("clientVersion", clientVersion);
            json.put("osVersion", osVersion);
            json.put("userId", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * Each setter returns this, so a record can be built in one expression, e.g. new
     * ActionLog().setEventId(id).setTime(t).
     */
    public ActionLog setEventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public ActionLog setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getAttributes() {
        return attributes;
    }

    public ActionLog setAttributes(String attributes) {
        this.attributes = attributes;
        return this;
    }

    public long getTime() {
        return time;
    }

    public ActionLog setTime(long time) {
        this.time = time;
        return this;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public ActionLog setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public ActionLog setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public ActionLog setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, hence 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        dest.writeString(category);
        dest.writeString(attributes);
        dest.writeLong(time);
        dest.writeString(clientVersion);
        dest.writeString(osVersion);
        dest.writeString(userId);
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<ActionLog> CREATOR = new Creator<ActionLog>() {

        @Override
        public ActionLog createFromParcel(Parcel source) {
            return new ActionLog(source);
        }

        @Override
        public ActionLog[] newArray(int size) {
            return new ActionLog[size];
        }
    };

    @Override
    public String toString() {
        // Attributes appear as their raw stored text, not parsed.
        return "ActionLog{" +
                "eventId='" + eventId + '\'' +
                ", category='" + category + '\'' +
                ", attributes='" + attributes + '\'' +
                ", time=" + time +
                ", clientVersion='" + clientVersion + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
