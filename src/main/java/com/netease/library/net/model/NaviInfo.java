/*
 * Holds one navigation entry (name, type description, numeric type and URL) plus a selected flag.
 * It is built from JSON or restored from a Parcel. The Parcel constructor reads fields in the same
 * order writeToParcel writes them: selected as a byte, then name, typeDesc, type and url.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class NaviInfo implements Parcelable {

    public String name;

    public String typeDesc;

    public int type;

    public String url;

    /**
     * This flag is not read from JSON. It stays false until assigned directly, and it is carried
     * through the Parcel.
     */
    public boolean selected;

    public NaviInfo() {

    }

    /**
     * getString throws on a missing key, so parsing stops at the first absent name, typeDesc or
     * url, and later fields keep their defaults. The exception is printed, not rethrown. A null
     * argument also ends here. "type" uses optInt and defaults to 0.
     */
    public NaviInfo(JSONObject jo) {
        try {
            this.name = jo.getString("name");
            this.typeDesc = jo.getString("typeDesc");
            this.type = jo.optInt("type");
            this.url = jo.getString("url");
        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    protected NaviInfo(Parcel in) {
        selected = in.readByte() != 0;
        name = in.readString();
        typeDesc = in.readString();
        type = in.readInt();
        url = in.readString();
    }

    public static final Parcelable.Creator<NaviInfo> CREATOR = new Creator<NaviInfo>() {
        @Override
        public NaviInfo createFromParcel(Parcel in) {
            return new NaviInfo(in);
        }

        @Override
        public NaviInfo[] newArray(int size) {
            return new NaviInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(name);
        dest.writeString(typeDesc);
        dest.writeInt(type);
        dest.writeString(url);
    }
}
