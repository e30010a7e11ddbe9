/*
 * Holds the outcome of a reward: a percent, a fan score, a ranking, an upgrade flag, an optional
 * current and next RewardLevel, and an extra value. It is built either from JSON or from a Parcel.
 * The Parcel constructor and writeToParcel walk the same sequence: percent, fansScore, ranking,
 * upgrade, next, current, extraValue. Any field added to one side must be added at the same
 * position on the other.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RewardResult implements Parcelable {

    private double percent;
    private int fansScore;
    private int ranking;
    private String monthlyTicketDesc;
    private int upgrade;
    private RewardLevel next;
    private RewardLevel current;
    private int extraValue;

    public RewardResult(Parcel in) {
        percent = in.readDouble();
        fansScore = in.readInt();
        ranking = in.readInt();
        upgrade = in.readInt();
        // Nested levels are read with RewardLevel's class loader. readParcelable returns null
        // where null was written, so next and current can be null after unparceling.
        next = in.readParcelable(RewardLevel.class.getClassLoader());
        current = in.readParcelable(RewardLevel.class.getClassLoader());
        extraValue = in.readInt();
    }


    public RewardResult(JSONObject jsonObject) {
        // optDouble yields NaN when "percent" is missing or not numeric.
        percent = jsonObject.optDouble("percent");
        fansScore = jsonObject.optInt("fansScore");
        ranking = jsonObject.optInt("ranking");
        upgrade = jsonObject.optInt("upgrade");
        monthlyTicketDesc = jsonObject.optString("monthlyTicketDesc");
        JSONObject nextObj = jsonObject.optJSONObject("next");
        // Each level is created only when its key holds a JSON object, so getNext and getCurrent
        // can return null.
        if (null != nextObj) {
            next = new RewardLevel(nextObj);
        }
        JSONObject currentObj = jsonObject.optJSONObject("current");
        if (null != currentObj) {
            current = new RewardLevel(currentObj);
        }
    }

    public double getPercent() {
        return percent;
    }

    public int getFansScore() {
        return fansScore;
    }

    public int getRanking() {
        return ranking;
    }

    /**
     * Only an upgrade value of exactly 1 counts as upgraded. Missing or other values are false.
     */
    public boolean isUpgraded() {
        return upgrade == 1;
    }

    public RewardLevel getNext() {
        return next;
    }

    public RewardLevel getCurrent() {
        return current;
    }

    public int getExtraValue() {
        return extraValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(percent);
        dest.writeInt(fansScore);
        dest.writeInt(ranking);
        dest.writeInt(upgrade);
        // The flags are passed on to each nested RewardLevel write. A null level is written as
        // null.
        dest.writeParcelable(next, flags);
        dest.writeParcelable(current, flags);
        dest.writeInt(extraValue);
    }

    public static final Parcelable.Creator<RewardResult> CREATOR = new Parcelable.Creator<RewardResult>() {

        @Override
        public RewardResult createFromParcel(Parcel source) {
            return new RewardResult(source);
        }

        @Override
        public RewardResult[] newArray(int size) {
            return new RewardResult[size];
        }
    };
}
