/*
 * Holds one user comment, built from a network UserComment, from JSON, from a Parcel, or filled
 * with random sample values in debug mode. toJson writes the keys the JSON constructor reads back,
 * and writeToParcel writes fields in the exact order the Parcel constructor reads them, so both
 * pairs must change together. A comment that quotes another carries it as a nested instance, which
 * every path builds and serializes recursively. Display names go through the base class's
 * loadSetting and fall back to the nickname.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.library.net.model.UserComment;
import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.template.TemplateImage;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户评论信息
 */
public class AppUserCommentInfo extends AppSocialBase implements Parcelable {

    /**
     * Fixed when the class loads; when true, the no-argument constructor fills the instance with
     * random sample values instead of leaving defaults.
     */
    private static final boolean debugMode = DebugConstant.DEBUG_MODE;

    private String userId;
    private String nickName;
    private String remark;
    private String avatar;
    private int userAttr;
    private int userLevel;

    private int masterLevel;
    private String comment;
    private String selectLabel;
    private String commentId;

    private String actionId;
    private long time;
    private float grade;
    private int selfFlag;
    private int topFlag;

    private int deletedFlag;
    private int praiseFlag;
    private String deleteReason;
    private String actionText;
    private int actionType;

    private int likes;
    /**
     * The quoted original comment as a nested instance, or null when this comment quotes nothing.
     */
    private AppUserCommentInfo oriCommentInfo;
    /**
     * Selection state kept only in memory; neither toJson nor writeToParcel stores it, so it
     * resets to false after either round trip.
     */
    private boolean checked;
    /**
     * The ori* fields are set only by the JSON constructor, from the nested comment; other
     * constructors leave them null or 0.
     */
    private String oriCommentId;
    private String oriNickName;
    private int oriSelf;
    /**
     * Stays 2 for the JSON, Parcel and no-argument constructors; only the UserComment constructor
     * overwrites it, and it is not written to JSON or a Parcel.
     */
    private int itemType = 2;
    private String extraData;
    private String extra;


    /**
     * Copies each field from the network model; remark comes from the social name and selectLabel
     * from the select text. The ori* fields, actionText and actionType are left unset here.
     */
    public AppUserCommentInfo(UserComment userComment) {
        userId = userComment.getUserId();
        nickName = userComment.getNickName();
        remark = userComment.getSocialName();
        avatar = userComment.getAvatar();
        userAttr = userComment.getUserAttr();
        userLevel = userComment.getUserLevel();
        masterLevel = userComment.getMasterLevel();
        comment = userComment.getComment();
        selectLabel = userComment.getSelectText();
        commentId = userComment.getCommentId();
        actionId = userComment.getActionId();
        time = userComment.getTime();
        grade = userComment.getGrade();
        selfFlag = userComment.getSelfFlag();
        topFlag = userComment.getTop();
        deletedFlag = userComment.getDeleted();
        praiseFlag = userComment.getPraise();
        deleteReason = userComment.getDeleteReason();
        likes = userComment.getLikes();

        // Builds the quoted comment recursively, so a chain of quotes becomes a chain of nested
        // instances of the same depth.
        if (userComment.getOriginalComment() != null) {
            oriCommentInfo = new AppUserCommentInfo(userComment.getOriginalComment());
        }

        itemType = userComment.getItemType();
    }

    /**
     * With debugMode off, every field keeps its Java default (null or 0) except itemType, which
     * stays 2.
     */
    public AppUserCommentInfo() {
        if (debugMode) {
            SecureRandom sr = new SecureRandom();
            this.userId = String.valueOf(sr.nextInt());
            this.nickName = DebugData.randomText();
            this.remark = DebugData.randomText();
            this.avatar = DebugData.randomAvatar();
            this.userLevel = sr.nextInt(10);
            this.masterLevel = sr.nextInt(10);
            this.comment = DebugData.randomText();
            this.selectLabel = DebugData.randomText();
            this.commentId = String.valueOf(sr.nextInt());
            this.actionId = String.valueOf(sr.nextInt());
            this.time = System.currentTimeMillis() - sr.nextInt(200000);
            // Gives a grade from 0.0 to 5.0 in steps of 0.5; for example nextInt returning 7 gives
            // 7 * 5 = 35, then 35 / 10 = 3.5.
            this.grade = (sr.nextInt(11) * 5)
                    * 1.0f / 10;
            this.selfFlag = sr.nextInt(2);
            this.topFlag = sr.nextInt(2);
            this.deletedFlag = sr.nextInt(2);
            this.praiseFlag = sr.nextInt(2);
            this.deleteReason = DebugData.randomText();
            this.likes = sr.nextInt(50);

            // About one call in ten adds a random quoted comment, and that one can nest again with
            // the same odds.
            if (sr.nextInt(10) == 3) {
                oriCommentInfo = new AppUserCommentInfo();
            }

        }

    }

    /**
     * Missing keys fall back to org.json defaults: "" for strings, 0 for numbers, and NaN for
     * grade because optDouble returns NaN when the key is absent.
     */
    public AppUserCommentInfo(JSONObject jSon) {
        userId = jSon.optString("userId");
        nickName = jSon.optString("nickName");
        remark = jSon.optString("remark");
        avatar = jSon.optString("avatar");
        userAttr = jSon.optInt("userAttr");
        userLevel = jSon.optInt("userLevel");

        masterLevel = jSon.optInt("masterLevel");
        comment = jSon.optString("comment");
        // Several JSON keys differ from field names: "select", "self", "isTop", "isDeleted" and
        // "isPraise"; toJson uses the same keys.
        selectLabel = jSon.optString("select");
        commentId = jSon.optString("commentId");
        actionId = jSon.optString("actionId");

        time = jSon.optLong("time");
        grade = (float) jSon.optDouble("grade");
        selfFlag = jSon.optInt("self");
        topFlag = jSon.optInt("isTop");
        deletedFlag = jSon.optInt("isDeleted");

        praiseFlag = jSon.optInt("isPraise");
        deleteReason = jSon.optString("deleteReason");
        likes = jSon.optInt("likes");

        // When a nested original exists, its nickname, self flag and id are copied into the ori*
        // fields so callers can read them without unwrapping it.
        JSONObject oriJSon = jSon.optJSONObject("oriCommentInfo");
        if (oriJSon != null) {
            oriCommentInfo = new AppUserCommentInfo(oriJSon);
            oriNickName = oriCommentInfo.getNickName();
            oriSelf = oriCommentInfo.getSelfFlag();
            oriCommentId = oriCommentInfo.getCommentId();
        }

        // A user id of "0" with no nickname is shown under a fixed anonymous label instead of an
        // empty name.
        if (TextUtils.isEmpty(nickName) && "0".equals(userId))
            nickName = "匿名";
    }

    /**
     * The action title and type are set only here or from a Parcel; toJson does not write them.
     */
    public void applyActionInfo(AppActionInfo actionInfo) {
        actionText = actionInfo.getTitle();
        actionType = actionInfo.getActionType();
    }

    public AppUserInfo toUserInfo() {
        return new AppUserInfo(this);
    }

    /**
     * Mirrors the JSON constructor's keys. With org.json, putting a null string drops the key, so
     * null fields are simply absent from the output.
     */
    public JSONObject toJson() {

        JSONObject jSon = new JSONObject();
        try {
            jSon.put("userId", userId);
            jSon.put("nickName", nickName);
            jSon.put("remark", remark);
            jSon.put("avatar", avatar);
            jSon.put("userAttr", userAttr);
            jSon.put("userLevel", userLevel);

            jSon.put("masterLevel", masterLevel);
            jSon.put("comment", comment);
            jSon.put("select", selectLabel);
            jSon.put("commentId", commentId);
            jSon.put("actionId", actionId);
            jSon.put("time", time);
            // JSONObject.put throws for NaN, so a grade that was missing from the source JSON is
            // left out rather than aborting the rest of the object.
            if (!Float.isNaN(grade))
                jSon.put("grade", grade);
            jSon.put("self", selfFlag);
            jSon.put("isTop", topFlag);
            jSon.put("isDeleted", deletedFlag);
            jSon.put("isPraise", praiseFlag);
            jSon.put("deleteReason", deleteReason);
            jSon.put("likes", likes);
            if (oriCommentInfo != null)
                jSon.put("oriCommentInfo", oriCommentInfo.toJson());

        } catch (JSONException e) {
            // On failure the object is returned with whatever keys were written before the
            // exception.
            e.printStackTrace();
        }

        return jSon;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLikes(int likes)
    {
        this.likes = likes;
    }
    
    public int getLikes()
    {
        return likes;
    }

    /**
     * Record whether a comment is selected.
     * 
     * @param isChecked
     *            Is select
     */
    public void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    /**
     * 
     * @return Is checked
     */
    public boolean isChecked() {
        return checked;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns loadSetting's value for this user id with no fallback, so it can be empty where
     * getDisplayName is not.
     */
    public String getUserName() {
        return loadSetting(userId);
    }

    /**
     * Prefers loadSetting's value; when that is null or empty, returns the nickname, which may
     * itself be empty.
     */
    public String getDisplayName() {
        String name = loadSetting(userId);
        if (TextUtils.isEmpty(name)) {
            return nickName;
        } else {
            return name;
        }
    }

    /**
     * Passes the raw avatar through TemplateImage.toPlainImagePath; getAvatar returns it
     * unchanged.
     */
    public String getAvatarUrl() {
        return TemplateImage.toPlainImagePath(avatar);
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getActionId() {
        return actionId;
    }

    public long getTime() {
        return time;
    }

    public float getGrade() {
        return grade;
    }

    /**
     * The flag fields are ints, and every is* check treats any positive value as true and 0 or a
     * negative value as false.
     */
    public boolean isSelf() {
        return selfFlag > 0;
    }

    public int getSelfFlag() {
        return selfFlag;
    }

    public boolean isTop() {
        return topFlag > 0;
    }

    public int getTopFlag() {
        return topFlag;
    }

    public boolean isDeleted() {
        return deletedFlag > 0;
    }

    public int getDeletedFlag() {
        return deletedFlag;
    }

    public boolean isPraised() {
        return praiseFlag > 0;
    }

    public int getPraiseFlag() {
        return praiseFlag;
    }

    public String getDeleteReason() {
        return deleteReason;
    }

    /**
     * Anonymous means the user id is exactly "0", the same test the JSON constructor uses for the
     * fallback name.
     */
    public boolean isAnonymous() {
        return "0".equals(userId);
    }

    /**
     * userAttr of 5 or more counts as VIP; for example 4 gives false and 5 gives true.
     */
    public boolean isVip() {
        return userAttr >= 5;
    }

    public int getUserAttr() {
        return userAttr;
    }

    public AppUserCommentInfo getOriCommentInfo() {
        return oriCommentInfo;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public String getSelectLabel() {
        return selectLabel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOriCommentId() {
        return oriCommentId;
    }

    public String getOriNickName() {
        return oriNickName;
    }

    public int getOriSelf() {
        return oriSelf;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * The write order must match the Parcel constructor exactly. extra, checked, itemType and the
     * ori* fields are not written, so an unparceled copy has them null, false, 2 and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeString(remark);
        dest.writeString(avatar);
        dest.writeInt(userAttr);
        dest.writeInt(userLevel);

        dest.writeInt(masterLevel);
        dest.writeString(comment);
        dest.writeString(selectLabel);
        dest.writeString(commentId);
        dest.writeString(actionId);

        dest.writeLong(time);
        dest.writeFloat(grade);
        dest.writeInt(selfFlag);
        dest.writeInt(topFlag);
        dest.writeInt(deletedFlag);

        dest.writeInt(praiseFlag);
        dest.writeString(deleteReason);

        dest.writeString(actionText);
        dest.writeInt(actionType);
        dest.writeInt(likes);

        // writeParcelable accepts null and writes the nested comment recursively with the same
        // flags.
        dest.writeParcelable(oriCommentInfo, flags);
        dest.writeString(extraData);
    }

    public static final Parcelable.Creator<AppUserCommentInfo> CREATOR = new Creator<AppUserCommentInfo>() {

        @Override
        public AppUserCommentInfo[] newArray(int size) {
            return new AppUserCommentInfo[size];
        }

        @Override
        public AppUserCommentInfo createFromParcel(Parcel in) {
            return new AppUserCommentInfo(in);
        }
    };

    /**
     * Reads each value in the order writeToParcel wrote it; a mismatch would shift every later
     * field.
     */
    public AppUserCommentInfo(Parcel in) {
        userId = in.readString();
        nickName = in.readString();
        remark = in.readString();
        avatar = in.readString();
        userAttr = in.readInt();
        userLevel = in.readInt();

        masterLevel = in.readInt();
        comment = in.readString();
        selectLabel = in.readString();
        commentId = in.readString();
        actionId = in.readString();

        time = in.readLong();
        grade = in.readFloat();
        selfFlag = in.readInt();
        topFlag = in.readInt();
        deletedFlag = in.readInt();

        praiseFlag = in.readInt();
        deleteReason = in.readString();

        actionText = in.readString();
        actionType = in.readInt();
        likes = in.readInt();

        // Uses this class's loader to rebuild the nested comment, or null when none was written.
        oriCommentInfo = in.readParcelable(AppUserCommentInfo.class.getClassLoader());
        extraData = in.readString();
    }
}
