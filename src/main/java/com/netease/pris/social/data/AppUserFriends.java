/*
 * Extends the friend/follow entry with a second set of fields of its own: id, screen name, avatar,
 * gender code, group name, status, note and a marked flag. These are separate from the
 * superclass's private fields, so inherited getters keep returning the superclass values while the
 * accessors here reach the new ones. toJson starts from the superclass output and overwrites some
 * keys, and the Parcel form is the superclass part followed by these fields.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;
import com.netease.pris.template.TemplateImage;

import java.io.Serializable;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUserFriends extends AppUserFriendFollowInfo implements Serializable {

    private static final boolean debugMode = DebugConstant.DEBUG_MODE;

    /**
     * Distinct from the superclass's private userId: setUserId and getUserId2 touch only this
     * field, while the inherited getUserId returns the superclass value.
     */
    private String userId;
    private String screenName;
    private String avatar2;

    /**
     * Defaults to 2 unless debug mode, setGenderCode or a Parcel sets it.
     */
    private int genderCode = 2;
    private String groupName;
    private int status;
    private String note;
    /**
     * Kept only in memory; neither toJson nor writeToParcel stores it.
     */
    private boolean marked;
    private static final long serialVersionUID = 3347341245888187307L;

    /**
     * Copies only the superclass fields from info; the fields declared here keep their defaults,
     * with genderCode at 2.
     */
    public AppUserFriends(AppUserFriendFollowInfo info) {
        super.copyFrom(info);
    }

    /**
     * The implicit super() runs the superclass debug constructor first, so in debug mode both sets
     * of fields get random values.
     */
    public AppUserFriends() {
        if (debugMode) {
            SecureRandom sr = new SecureRandom();
            this.userId = String.valueOf(sr.nextInt());
            this.screenName = DebugData.randomText();
            this.avatar2 = DebugData.randomAvatar();
            this.genderCode = sr.nextInt(3);
            this.groupName = DebugData.randomText();
            this.status = sr.nextInt(2);
        }
    }

    /**
     * Starts from the superclass JSON, then writes this class's id under "id" and replaces the
     * superclass "gender" with genderCode. note and marked are not written.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jObj = super.toJson();
        try {
            jObj.put("id", userId);

            if (screenName != null) {
                jObj.put("screenName", screenName);
            }

            // When avatar2 is null, the superclass "avatar" value is left in place.
            if (avatar2 != null) {
                jObj.put("avatar", avatar2);
            }

            jObj.put("gender", genderCode);

            if (groupName != null) {
                jObj.put("groupName", groupName);
            }

            jObj.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObj;
    }

    public String getUserId2() {
        return userId;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Built from avatar2, not from the superclass avatar field.
     */
    public String getAvatarUrl() {
        return TemplateImage.toPlainImagePath(avatar2);
    }

    public void setAvatar(String avatar2) {
        this.avatar2 = avatar2;
    }

    public int getGenderCode() {
        return genderCode;
    }

    public void setGenderCode(int genderCode) {
        this.genderCode = genderCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return this.note;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part must come first, because the Parcel constructor reads it first
        // through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(screenName);
        dest.writeString(avatar2);
        dest.writeInt(genderCode);
        dest.writeString(groupName);
        dest.writeInt(status);
        dest.writeString(note);
    }

    public static final Parcelable.Creator<AppUserFriends> CREATOR = new Creator<AppUserFriends>() {
        @Override
        public AppUserFriends[] newArray(int size) {
            return new AppUserFriends[size];
        }

        @Override
        public AppUserFriends createFromParcel(Parcel in) {
            return new AppUserFriends(in);
        }
    };

    /**
     * super(in) consumes the superclass fields, leaving the parcel positioned at this class's
     * fields in the order writeToParcel wrote them.
     */
    public AppUserFriends(Parcel in) {
        super(in);
        userId = in.readString();
        screenName = in.readString();
        avatar2 = in.readString();
        genderCode = in.readInt();
        groupName = in.readString();
        status = in.readInt();
        note = in.readString();
    }
}
