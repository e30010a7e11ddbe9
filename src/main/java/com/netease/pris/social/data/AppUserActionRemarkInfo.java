package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.template.TemplateImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户对动作的表态: one user's praise (type 0) or retweet (type 1) of an action, with its text.
 */
public class AppUserActionRemarkInfo extends AppSocialBase implements Parcelable {

    private String userId;
    private String avatar;
    private String ownerId;
    private String actionId;
    private int type;
    private int secretType;
    private String content;

    /** Set from the action the remark belongs to, never part of the JSON form. */
    private String sourceName;
    private int sourceType;

    public AppUserActionRemarkInfo() {
    }

    /**
     * Reads the keys toJson writes. A missing string becomes "" and a missing number 0.
     */
    public AppUserActionRemarkInfo(JSONObject json) {
        userId = json.optString("userId");
        avatar = json.optString("avatar");
        ownerId = json.optString("ownerId");
        actionId = json.optString("actionId");
        type = json.optInt("type");
        secretType = json.optInt("secretType");
        content = json.optString("content");
    }

    public void applyActionInfo(AppActionInfo actionInfo) {
        sourceName = actionInfo.getTitle();
        sourceType = actionInfo.getActionType();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("avatar", avatar);
            json.put("ownerId", ownerId);
            json.put("actionId", actionId);
            json.put("type", type);
            json.put("secretType", secretType);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        return TemplateImage.toPlainImagePath(avatar);
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getActionId() {
        return actionId;
    }

    public int getType() {
        return type;
    }

    public int getSecretType() {
        return secretType;
    }

    public String getContent() {
        return content;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(avatar);
        dest.writeString(ownerId);
        dest.writeString(actionId);
        dest.writeInt(type);
        dest.writeInt(secretType);
        dest.writeString(content);
        dest.writeString(sourceName);
        dest.writeInt(sourceType);
    }

    AppUserActionRemarkInfo(Parcel in) {
        userId = in.readString();
        avatar = in.readString();
        ownerId = in.readString();
        actionId = in.readString();
        type = in.readInt();
        secretType = in.readInt();
        content = in.readString();
        sourceName = in.readString();
        sourceType = in.readInt();
    }

    public static final Parcelable.Creator<AppUserActionRemarkInfo> CREATOR = new Parcelable.Creator<AppUserActionRemarkInfo>() {
        @Override
        public AppUserActionRemarkInfo createFromParcel(Parcel in) {
            return new AppUserActionRemarkInfo(in);
        }

        @Override
        public AppUserActionRemarkInfo[] newArray(int size) {
            return new AppUserActionRemarkInfo[size];
        }
    };
}
