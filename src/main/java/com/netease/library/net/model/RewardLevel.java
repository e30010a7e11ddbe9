/*
 * A named level with an int value, built from JSON or from a Parcel, and used as the current and
 * next level of a RewardResult. Missing JSON keys give an empty name and a value of 0.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RewardLevel implements Parcelable {

    private String name;
    private int value;

    /**
     * Reads name, then value, the same order writeToParcel writes them. Changing one side requires
     * the same change on the other.
     */
    public RewardLevel(Parcel in) {
        name = in.readString();
        value = in.readInt();
    }

    public RewardLevel(JSONObject jsonObject) {
        name = jsonObject.optString("name");
        value = jsonObject.optInt("value");
    }


    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(value);
    }

    public static final Parcelable.Creator<RewardLevel> CREATOR = new Parcelable.Creator<RewardLevel>() {

        @Override
        public RewardLevel createFromParcel(Parcel source) {
            return new RewardLevel(source);
        }

        @Override
        public RewardLevel[] newArray(int size) {
            return new RewardLevel[size];
        }
    };
}
