/*
 * Carries an image, a master level and a description, loaded from JSON, from a Parcel or through
 * the setters. It writes them back to a Parcel in the same order: image, level, description.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AppLevelPromptInfo extends AppSocialBase implements Parcelable {
    private String image;
    private int masterLevel;
    private String description;

    /**
     * The description comes from the "desc" key; missing keys give "" for the strings and 0 for
     * masterLevel.
     */
    public AppLevelPromptInfo(JSONObject json) {
        image = json.optString("image");
        masterLevel = json.optInt("masterLevel");
        description = json.optString("desc");
    }

    /**
     * Leaves the strings null and the level 0 until the setters are called.
     */
    public AppLevelPromptInfo() {
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public int getMasterLevel() {
        return masterLevel;
    }

    public String getDescription() {
        return description;
    }

    public static final Parcelable.Creator<AppLevelPromptInfo> CREATOR = new Parcelable.Creator<AppLevelPromptInfo>() {
        @Override
        public AppLevelPromptInfo createFromParcel(Parcel in) {
            return new AppLevelPromptInfo(in);
        }

        @Override
        public AppLevelPromptInfo[] newArray(int size) {
            return new AppLevelPromptInfo[size];
        }
    };

    /**
     * Reached through CREATOR.createFromParcel; the read order must match writeToParcel.
     */
    protected AppLevelPromptInfo(Parcel in) {
        image = in.readString();
        masterLevel = in.readInt();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeInt(masterLevel);
        dest.writeString(description);
    }
}
