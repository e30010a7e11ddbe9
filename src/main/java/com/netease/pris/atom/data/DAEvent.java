/*
 * Holds one analytics event as three strings (category, action and label), read from JSON, passed
 * through Parcels and turned back into JSON text by toString.
 */
package com.netease.pris.atom.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计的事件
 */
public class DAEvent implements Parcelable, Serializable {
    private String category;
    private String action;
    private String label;

    /**
     * Absent keys become empty strings through optString, never null.
     */
    public DAEvent(JSONObject json) {
        category = json.optString("category");
        action = json.optString("action");
        label = json.optString("label");
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    public DAEvent(Parcel in) {
        category = in.readString();
        action = in.readString();
        label = in.readString();
    }

    public String getCategory() {
        return category;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(action);
        dest.writeString(label);
    }

    public static final Creator<DAEvent> CREATOR = new Creator<DAEvent>() {

        @Override
        public DAEvent createFromParcel(Parcel source) {
            return new DAEvent(source);
        }

        @Override
        public DAEvent[] newArray(int size) {
            return new DAEvent[size];
        }
    };

    /**
     * Builds a new JSON object with the same three keys the JSON constructor reads, so the text
     * can be fed back into that constructor; on a JSONException the empty string is returned.
     */
    public String toString() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("category", category);
            json.put("action", action);
            json.put("label", label);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
