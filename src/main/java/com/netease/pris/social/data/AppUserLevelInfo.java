package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户等级信息: the "common" level block of a user.
 */
public class AppUserLevelInfo implements Parcelable {

    private Common common;

    /**
     * 普通等级: level number, its name and description, and the experience points.
     */
    public static class Common {
        private int level;
        private String levelName;
        private String levelDesc;
        private int exp;
        /** Master (expert) rank, 1-based; coins (阅点) and red packets (红包) held; days signed in. */
        private int masterLevel;
        private int coinCount;
        private int hongbaoCount;
        private int signInDays;

        Common(JSONObject json) {
            level = json.optInt("level");
            levelName = json.optString("levelName");
            levelDesc = json.optString("levelDesc");
            exp = json.optInt("exp");
            masterLevel = json.optInt("masterLevel");
            coinCount = json.optInt("virtualMoney");
            hongbaoCount = json.optInt("hongbao");
            signInDays = json.optInt("signDays");
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("levelName", levelName);
            json.put("levelDesc", levelDesc);
            json.put("exp", exp);
            json.put("masterLevel", masterLevel);
            json.put("virtualMoney", coinCount);
            json.put("hongbao", hongbaoCount);
            json.put("signDays", signInDays);
            return json;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getLevelDesc() {
            return levelDesc;
        }

        public int getExp() {
            return exp;
        }

        public int getMasterLevel() {
            return masterLevel;
        }

        public int getCoinCount() {
            return coinCount;
        }

        public int getHongbaoCount() {
            return hongbaoCount;
        }

        public int getSignInDays() {
            return signInDays;
        }
    }

    public AppUserLevelInfo() {
    }

    public AppUserLevelInfo(JSONObject json) {
        JSONObject obj = json.optJSONObject("common");
        if (obj != null) {
            common = new Common(obj);
        }
    }

    public Common getCommon() {
        return common;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            if (common != null)
                json.put("common", common.toJson());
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
        dest.writeString(toJson().toString());
    }

    public static final Parcelable.Creator<AppUserLevelInfo> CREATOR = new Parcelable.Creator<AppUserLevelInfo>() {
        @Override
        public AppUserLevelInfo createFromParcel(Parcel in) {
            try {
                return new AppUserLevelInfo(new JSONObject(in.readString()));
            } catch (JSONException e) {
                return new AppUserLevelInfo();
            }
        }

        @Override
        public AppUserLevelInfo[] newArray(int size) {
            return new AppUserLevelInfo[size];
        }
    };
}
