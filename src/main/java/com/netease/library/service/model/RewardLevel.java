/*
 * Holds a named reward level and its int value, built from an e_2 by the keys "name" and "value"
 * or rebuilt from a Parcel; RewardResult nests it for its current and next levels.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.e_2;

public class RewardLevel implements Parcelable {

    private String name;

    private int value;

    public RewardLevel(e_2 json) {
        this.name = json.l("name");
        this.value = json.h("value");
    }

    /**
     * Reads name before value, the same order writeToParcel uses; both sides must change together.
     */
    public RewardLevel(Parcel in) {
        name = in.readString();
        value = in.readInt();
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

    public static final Parcelable.Creator<RewardLevel> CREATOR = new Creator<RewardLevel>() {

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
