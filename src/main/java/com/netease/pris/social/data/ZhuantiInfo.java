package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题信息: the id, title and page url of a topic an action points at.
 */
public class ZhuantiInfo implements Parcelable {
    private String id;
    private String title;
    private String url;

    public ZhuantiInfo(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        url = json.optString("url");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", title);
            json.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(url);
    }

    ZhuantiInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator<ZhuantiInfo> CREATOR = new Parcelable.Creator<ZhuantiInfo>() {
        @Override
        public ZhuantiInfo createFromParcel(Parcel in) {
            return new ZhuantiInfo(in);
        }

        @Override
        public ZhuantiInfo[] newArray(int size) {
            return new ZhuantiInfo[size];
        }
    };
}
