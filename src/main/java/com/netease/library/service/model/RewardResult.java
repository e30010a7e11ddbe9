/*
 * Holds reward figures: percent, fans score, ranking, an upgrade flag, the current and next
 * RewardLevel and a bonus, built from an e_2 or rebuilt from a Parcel. The e_2 constructor never
 * sets bonus; only setBonus does, so callers must supply it after parsing.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.a.a.e_2;

public class RewardResult implements Parcelable {

    private float percent;

    private int fansScore;

    private int ranking;

    /**
     * Kept as the raw int; isUpgrade treats only 1 as true, so 0, 2 or any other value reads as
     * false.
     */
    private int upgrade;

    private RewardLevel nextLevel;

    private RewardLevel currentLevel;

    private int bonus;

    public RewardResult(e_2 json) {
        this.percent = json.j("percent");
        this.fansScore = json.h("fansScore");
        this.ranking = json.h("ranking");
        this.upgrade = json.h("upgrade");

        // Each level stays null when json.c yields null for its key, so getNextLevel and
        // getCurrentLevel can return null.
        e_2 nextJson = json.c("next");
        if (nextJson != null) {
            this.nextLevel = new RewardLevel(nextJson);
        }
        e_2 currentJson = json.c("current");
        if (currentJson != null) {
            this.currentLevel = new RewardLevel(currentJson);
        }

    }

    public RewardResult(Parcel in) {
        percent = in.readFloat();
        fansScore = in.readInt();
        ranking = in.readInt();
        upgrade = in.readInt();
        // Order must match writeToParcel: float, three ints, next level, current level, bonus.
        // readParcelable gives back null for a level written as null, so a missing level survives
        // the round trip.
        nextLevel = in.readParcelable(RewardLevel.class.getClassLoader());
        currentLevel = in.readParcelable(RewardLevel.class.getClassLoader());
        bonus = in.readInt();
    }

    public float getPercent() {
        return percent;
    }

    public int getFansScore() {
        return fansScore;
    }

    public int getRanking() {
        return ranking;
    }

    public boolean isUpgrade() {
        return upgrade == 1;
    }

    public RewardLevel getNextLevel() {
        return nextLevel;
    }

    public RewardLevel getCurrentLevel() {
        return currentLevel;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(percent);
        dest.writeInt(fansScore);
        dest.writeInt(ranking);
        dest.writeInt(upgrade);
        dest.writeParcelable(nextLevel, flags);
        dest.writeParcelable(currentLevel, flags);
        dest.writeInt(bonus);
    }

    public static final Parcelable.Creator<RewardResult> CREATOR = new Creator<RewardResult>() {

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
