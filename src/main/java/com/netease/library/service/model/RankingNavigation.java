/*
 * Holds one ranking tab, its name, url and selected flag, built from an e_2 or rebuilt from a
 * Parcel.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.e_2;

public class RankingNavigation implements Parcelable {

    private String name;

    private String url;

    private boolean selected;

    /**
     * Reads the keys "name", "url" and "select"; the flag's key differs from the field name.
     */
    public RankingNavigation(e_2 json) {
        this.name = json.l("name");
        this.url = json.l("url");
        this.selected = json.f("select");
    }

    /**
     * Reads name, url, then an int that counts as selected only when it is 1, the order
     * writeToParcel writes them.
     */
    public RankingNavigation(Parcel in) {
        name = in.readString();
        url = in.readString();
        selected = in.readInt() == 1;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
        // Booleans go over the Parcel as 1 or 0.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Parcelable.Creator<RankingNavigation> CREATOR = new Creator<RankingNavigation>() {

        @Override
        public RankingNavigation createFromParcel(Parcel source) {
            return new RankingNavigation(source);
        }

        @Override
        public RankingNavigation[] newArray(int size) {
            return new RankingNavigation[size];
        }
    };

}
