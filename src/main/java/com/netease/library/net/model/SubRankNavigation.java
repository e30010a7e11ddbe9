/*
 * Represents one ranking category with a name, a selected flag and a list of NaviInfo entries,
 * built from JSON or from a Parcel. The list field starts as an empty ArrayList. JSON parsing
 * appends to it, while the Parcel constructor replaces it with the list read back. getSelectedUrl
 * returns the URL of the first selected NaviInfo, falling back to the first entry.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubRankNavigation implements Parcelable {

    public String name;
    public boolean selected;
    public List<NaviInfo> navis = new ArrayList<>();

    public SubRankNavigation() {

    }

    public SubRankNavigation(JSONObject jo) {
        try {
            this.name = jo.optString("name");
            // optBoolean yields false when "select" is missing or not a boolean, so "naviInfos"
            // is still parsed.
            this.selected = jo.optBoolean("select");

            JSONArray jf = jo.optJSONArray("naviInfos");
            if (jf != null && jf.length() > 0) {
                for (int i = 0; i < jf.length(); i++) {
                    // optJSONObject gives null for a non-object element. NaviInfo catches the
                    // resulting exception itself, so an entry with null fields is still added.
                    JSONObject ja = jf.optJSONObject(i);
                    NaviInfo rsnav = new NaviInfo(ja);
                    navis.add(rsnav);
                }
            }

        } catch (Exception je) {
            je.printStackTrace();
        }
    }

    /**
     * Reads name, the selected flag, then the typed list, matching writeToParcel.
     */
    protected SubRankNavigation(Parcel in) {
        name = in.readString();
        selected = in.readByte() != 0;
        navis = in.createTypedArrayList(NaviInfo.CREATOR);
    }

    public static final Parcelable.Creator<SubRankNavigation> CREATOR = new Creator<SubRankNavigation>() {
        @Override
        public SubRankNavigation createFromParcel(Parcel in) {
            return new SubRankNavigation(in);

        }

        @Override
        public SubRankNavigation[] newArray(int size) {
            return new SubRankNavigation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
        // Pairs with createTypedArrayList(NaviInfo.CREATOR) in the Parcel constructor. Each
        // element is written through NaviInfo.writeToParcel.
        dest.writeTypedList(navis);
    }

    /**
     * Requires a non-empty list, since with no entries navis.get(0) throws
     * IndexOutOfBoundsException. For selected flags [false, true, true] it returns the second
     * entry's url; for [false, false] it returns the first's.
     */
    public String getSelectedUrl() {
        int size = navis.size();
        for (int i = 0; i < size; i++) {
            if (navis.get(i).selected) {
                return navis.get(i).url;
            }
        }
        return navis.get(0).url;
    }
}
