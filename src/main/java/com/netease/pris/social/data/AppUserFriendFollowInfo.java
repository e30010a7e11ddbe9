/*
 * Holds one user entry for friend and follow lists: id, account type, names, avatar, gender, and
 * optional social and relation info objects. One JSON constructor reads the social and relation
 * objects nested under their own keys, the form toJson writes; the other reads a flat object and
 * hands that same object to the nested parsers when marker keys are present. writeToParcel and the
 * Parcel constructor must keep the same field order, and AppUserFriends appends its own fields
 * after this part.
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

public class AppUserFriendFollowInfo extends AppSocialBase implements Parcelable {

    /**
     * When true, the no-argument constructor fills every field, nested objects included, with
     * random sample values.
     */
    private static final boolean debugMode = DebugConstant.DEBUG_MODE;

    private String userId;
    private int accountType;
    private String nickname;

    private String remark;
    private String avatar;
    private int gender;

    private AppUserSocialInfo socialInfo;
    private AppUserSocialRelationInfo socialRelInfo;

    public AppUserFriendFollowInfo() {
        if (debugMode) {
            SecureRandom sr = new SecureRandom();
            this.userId = String.valueOf(sr.nextInt());
            this.accountType = sr.nextInt(4);
            this.nickname = DebugData.randomText();
            this.remark = DebugData.randomText();
            this.avatar = DebugData.randomAvatar();
            this.gender = sr.nextInt(3);
            this.socialInfo = new AppUserSocialInfo();
            this.socialRelInfo = new AppUserSocialRelationInfo();
        }
    }

    /**
     * Copies field by field; socialInfo and socialRelInfo are copied as references, so both
     * instances then share the same nested objects.
     */
    public void copyFrom(AppUserFriendFollowInfo info) {
        this.userId = info.userId;
        this.accountType = info.accountType;
        this.nickname = info.nickname;
        this.remark = info.remark;
        this.avatar = info.avatar;
        this.gender = info.gender;
        this.socialInfo = info.socialInfo;
        this.socialRelInfo = info.socialRelInfo;
    }

    /**
     * Missing string keys become "" and missing ints 0; nested objects stay null unless the keys
     * hold JSON objects.
     */
    public AppUserFriendFollowInfo(JSONObject jSon) {
        userId = jSon.optString("userId");
        accountType = jSon.optInt("accountType");
        nickname = jSon.optString("nickname");
        remark = jSon.optString("remark");
        avatar = jSon.optString("avatar");
        gender = jSon.optInt("gender");
        JSONObject sJSon = jSon.optJSONObject("socialInfo");
        if (sJSon != null)
            socialInfo = new AppUserSocialInfo(sJSon);
        JSONObject rJSon = jSon.optJSONObject("socialRelInfo");
        if (rJSon != null)
            socialRelInfo = new AppUserSocialRelationInfo(rJSon);
    }

    /**
     * Reads a flat layout in which the social and relation values sit beside the user fields; a
     * null object leaves every field at its default.
     */
    public AppUserFriendFollowInfo(JSONObject jSon, int tag) {
        if (jSon != null) {
            userId = jSon.optString("userId");
            accountType = jSon.optInt("accountType");
            nickname = jSon.optString("nickname");
            remark = jSon.optString("remark");
            avatar = jSon.optString("avatar");
            gender = jSon.optInt("gender");

            // opt returns null for an absent key, so "userAttr" acts as the marker that social
            // fields exist, and the whole flat object is handed to AppUserSocialInfo.
            if (jSon.opt("userAttr") != null)
                socialInfo = new AppUserSocialInfo(jSon);

            // Likewise "followType" marks that relation fields exist in the same flat object.
            if (jSon.opt("followType") != null) {
                socialRelInfo = new AppUserSocialRelationInfo(jSon);
            }
        }
    }

    /**
     * Writes the nested form, which only the single-argument JSON constructor reads back.
     */
    public JSONObject toJson() {

        JSONObject jSon = new JSONObject();
        try {
            jSon.put("userId", userId);
            jSon.put("accountType", accountType);
            jSon.put("nickname", nickname);
            jSon.put("remark", remark);
            jSon.put("avatar", avatar);
            jSon.put("gender", gender);

            if (socialInfo != null)
                jSon.put("socialInfo", socialInfo.toJson());
            if (socialRelInfo != null)
                jSon.put("socialRelInfo", socialRelInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jSon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(accountType);
        dest.writeString(nickname);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeInt(gender);
        // Null nested objects are written as null and read back as null.
        dest.writeParcelable(socialInfo, flags);
        dest.writeParcelable(socialRelInfo, flags);
    }

    public static final Parcelable.Creator<AppUserFriendFollowInfo> CREATOR = new Creator<AppUserFriendFollowInfo>() {
        @Override
        public AppUserFriendFollowInfo[] newArray(int size) {
            return new AppUserFriendFollowInfo[size];
        }

        @Override
        public AppUserFriendFollowInfo createFromParcel(Parcel in) {
            return new AppUserFriendFollowInfo(in);
        }

    };

    public AppUserFriendFollowInfo(Parcel in) {
        userId = in.readString();
        accountType = in.readInt();
        nickname = in.readString();
        remark = in.readString();
        avatar = in.readString();
        gender = in.readInt();
        socialInfo = in.readParcelable(AppUserSocialInfo.class.getClassLoader());
        socialRelInfo = in.readParcelable(AppUserSocialRelationInfo.class.getClassLoader());
    }

    public String getUserId() {
        return userId;
    }

    public void setAccountType(int type) {
        accountType = type;
    }

    public AppUserSocialInfo getSocialInfo() {
        return socialInfo;
    }

    public AppUserSocialRelationInfo getSocialRelInfo() {
        return socialRelInfo;
    }

    /**
     * Uses loadSetting's value for this user id, falling back to the nickname when that is null or
     * empty.
     */
    public String getDisplayName() {
        String name = loadSetting(userId);
        if (TextUtils.isEmpty(name)) {
            return nickname;
        } else {
            return name;
        }
    }

    public int getGender() {
        return gender;
    }
}
