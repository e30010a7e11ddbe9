/*
 * Holds a user's account data with optional nested level, profile, social and relation info.
 * Several constructors build a minimal instance holding only a user id and a profile, taken from a
 * comment, message or remark object; the JSON constructor and toJson mirror each other, and the
 * Parcel pair keeps a fixed field order. The display name comes from loadSetting, falling back to
 * the profile nickname. flags, points and rank travel only through a Parcel, not JSON.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserInfo extends AppSocialBase implements Parcelable {

    private static final boolean debugMode = DebugConstant.DEBUG_MODE;
    private AppUserLevelInfo levelInfo;

    private String userId;
    private int accountType;
    private AppUserProfileInfo profileInfo;
    private String remark;
    private AppUserSocialInfo socialInfo;
    private AppUserSocialRelationInfo socialRelInfo;
    /**
     * Only bit 0 is used: setFlag(true) sets it and hasFlag tests it. It is carried in a Parcel
     * but not in JSON.
     */
    private int flags;
    private String urs;
    private String allBooks;
    private String allHighlights;
    private long newUserWelfareEndTime;  // 新手福利到期时间
    /**
     * points and rank change only through their setters or a Parcel; toJson and the JSON
     * constructor leave them out.
     */
    private int points;
    private int rank;

    public AppUserInfo() {
        if (debugMode) {
            SecureRandom sr = new SecureRandom();
            this.userId = String.valueOf(sr.nextInt());
            this.accountType = sr.nextInt(4);
            this.levelInfo = new AppUserLevelInfo();
            this.profileInfo = new AppUserProfileInfo();
            this.remark = DebugData.randomText();
            this.socialInfo = new AppUserSocialInfo();
            this.socialRelInfo = new AppUserSocialRelationInfo();
        }
    }

    /**
     * Minimal instance: only the id and a profile of nickname and avatar are set; every other
     * field stays null or 0.
     */
    public AppUserInfo(PrivateMessageUser dialogUser) {
        userId = dialogUser.getUserId();
        profileInfo = new AppUserProfileInfo(dialogUser.getNickname(), dialogUser.getAvatar(), 0);
    }

    /**
     * The source gives no nickname, so the profile is built with a null one and getDisplayName can
     * only return loadSetting's value or null.
     */
    public AppUserInfo(AppUserActionRemarkInfo actionRemarkInfo) {
        userId = actionRemarkInfo.getUserId();
        profileInfo = new AppUserProfileInfo(null, actionRemarkInfo.getAvatar(), 0);
    }

    public AppUserInfo(PrivateMessageInfo messageInfo) {
        userId = messageInfo.getUserId();
        profileInfo = new AppUserProfileInfo(null, messageInfo.getAvatar(), 0);
    }

    public AppUserInfo(AppUserCommentInfo commentInfo) {
        userId = commentInfo.getUserId();
        profileInfo = new AppUserProfileInfo(commentInfo.getNickName(), commentInfo.getAvatar(), 0);
    }

    public AppUserInfo(AppUserTopicCommentInfo commentInfo) {
        userId = commentInfo.getUserId();
        profileInfo = new AppUserProfileInfo(commentInfo.getNickName(), commentInfo.getAvatar(), 0);
    }

    public AppUserInfo(String userId, AppUserProfileInfo profileInfo) {
        this.userId = userId;
        this.profileInfo = profileInfo;
    }

    /**
     * Nested objects are parsed only when their keys hold JSON objects; missing strings become ""
     * and newUserWelfareEndTime becomes 0.
     */
    public AppUserInfo(JSONObject jSon) {
        userId = jSon.optString("userId");
        accountType = jSon.optInt("accountType");
        urs = jSon.optString("urs");

        JSONObject pJSon = jSon.optJSONObject("profileInfo");
        if (pJSon != null)
            profileInfo = new AppUserProfileInfo(pJSon);

        remark = jSon.optString("remark");

        JSONObject sJSon = jSon.optJSONObject("socialInfo");
        if (sJSon != null)
            socialInfo = new AppUserSocialInfo(sJSon);

        JSONObject rJSon = jSon.optJSONObject("socialRelInfo");
        if (rJSon != null)
            socialRelInfo = new AppUserSocialRelationInfo(rJSon);

        JSONObject levelObj = jSon.optJSONObject("levelInfo");
        if (levelObj != null) {
            levelInfo = new AppUserLevelInfo(levelObj);
        }
        allBooks = jSon.optString("allBooks");
        allHighlights = jSon.optString("allHighlights");
        newUserWelfareEndTime = jSon.optLong("newUserWelfareEndTime");
    }

    /**
     * Writes the keys the JSON constructor reads, nesting each present sub-object. flags, points
     * and rank are not written.
     */
    public JSONObject toJson() {

        JSONObject jSon = new JSONObject();
        try {
            jSon.put("userId", userId);
            jSon.put("accountType", accountType);

            if (profileInfo != null)
                jSon.put("profileInfo", profileInfo.toJson());

            jSon.put("remark", remark);

            if (socialInfo != null)
                jSon.put("socialInfo", socialInfo.toJson());

            if (socialRelInfo != null)
                jSon.put("socialRelInfo", socialRelInfo.toJson());

            if (levelInfo != null)
                jSon.put("levelInfo", levelInfo.toJson());

            jSon.put("urs", urs);
            jSon.put("allBooks", allBooks);
            jSon.put("allHighlights", allHighlights);
            jSon.put("newUserWelfareEndTime", newUserWelfareEndTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor line for line; nested objects may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(accountType);
        dest.writeParcelable(levelInfo, flags);
        dest.writeParcelable(profileInfo, flags);
        dest.writeString(remark);
        dest.writeParcelable(socialInfo, flags);
        dest.writeParcelable(socialRelInfo, flags);
        // The parameter named flags hides the field, so this.flags is needed to write the user
        // flag instead of the parcel flags.
        dest.writeInt(this.flags);
        dest.writeString(urs);
        dest.writeString(allBooks);
        dest.writeString(allHighlights);
        dest.writeLong(newUserWelfareEndTime);
        dest.writeInt(points);
        dest.writeInt(rank);
    }

    public static final Parcelable.Creator<AppUserInfo> CREATOR = new Creator<AppUserInfo>() {
        @Override
        public AppUserInfo[] newArray(int size) {
            return new AppUserInfo[size];
        }

        @Override
        public AppUserInfo createFromParcel(Parcel in) {
            return new AppUserInfo(in);
        }

    };

    public AppUserInfo(Parcel in) {
        userId = in.readString();
        accountType = in.readInt();
        levelInfo = in.readParcelable(AppUserLevelInfo.class.getClassLoader());
        profileInfo = in.readParcelable(AppUserProfileInfo.class.getClassLoader());
        remark = in.readString();
        socialInfo = in.readParcelable(AppUserSocialInfo.class.getClassLoader());
        socialRelInfo = in.readParcelable(AppUserSocialRelationInfo.class.getClassLoader());
        flags = in.readInt();
        urs = in.readString();
        allBooks = in.readString();
        allHighlights = in.readString();
        newUserWelfareEndTime = in.readLong();
        points = in.readInt();
        rank = in.readInt();
    }

    public AppUserLevelInfo getLevelInfo() {
        return levelInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public AppUserProfileInfo getProfileInfo() {
        return profileInfo;
    }

    public String getLocalName() {
        return loadSetting(userId);
    }

    public String getAllBooks() {
        return this.allBooks;
    }

    public String getAllHighlights() {
        return this.allHighlights;
    }

    public long getNewUserWelfareEndTime() {
        return newUserWelfareEndTime;
    }

    /**
     * Prefers loadSetting's value; when it is empty and a profile exists, returns the profile
     * nickname. With no profile the loadSetting value is returned even when empty, for example ""
     * or null.
     */
    public String getDisplayName() {
        String name = loadSetting(userId);
        if (TextUtils.isEmpty(name) && profileInfo != null) {
            return profileInfo.getNickname();
        } else {
            return name;
        }
    }

    public AppUserSocialInfo getSocialInfo() {
        return socialInfo;
    }

    public AppUserSocialRelationInfo getSocialRelInfo() {
        return socialRelInfo;
    }

    /**
     * Returns 0 when no relation info is present.
     */
    public int getRelationType() {
        return socialRelInfo != null ? socialRelInfo.getFollowType() : 0;
    }

    public void setProfileInfo(AppUserProfileInfo profileInfo) {
        this.profileInfo = profileInfo;
    }

    public int getPoints() {
        return points;
    }

    public int getRank() {
        return rank;
    }

    public String getUrs() {
        return urs;
    }

    /**
     * Only sets bit 0; passing false leaves the field unchanged, so once set it stays set.
     */
    public void setFlag(boolean has) {
        if (has) {
            flags = 1;
        }
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPoints(int point) {
        this.points = point;
    }

    public boolean hasFlag() {
        return (flags & 1) != 0;
    }

    /**
     * Without social info the user is treated as enabled; otherwise the result comes from
     * isNormalUser.
     */
    public boolean isSocialEnabled() {
        return socialInfo != null ? socialInfo.isNormalUser() : true;
    }
}
