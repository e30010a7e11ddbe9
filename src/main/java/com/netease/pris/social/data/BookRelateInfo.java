/*
 * Holds an item id and two int states, inMySpace and subscribed, each reported true only when
 * equal to 1. Instances are built from mock data, server JSON or a Parcel, and written back to a
 * Parcel.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONObject;

public class BookRelateInfo extends AppSocialBase implements Parcelable {
    private static final boolean debugEnabled = DebugConstant.MOCK_SOCIAL_DATA;

    public BookRelateInfo() {
        if (debugEnabled) {
            SecureRandom random = new SecureRandom();
            // Mock mode draws 0 or 1 for each state, so both true and false cases appear.
            id = DebugData.randomText();
            inMySpace = random.nextInt(2);
            subscribed = random.nextInt(2);
        }
    }

    /**
     * Missing keys give "" for the id and 0, so false, for both states.
     */
    public BookRelateInfo(JSONObject json) {
        id = json.optString("itemID");
        inMySpace = json.optInt("inMySpace");
        subscribed = json.optInt("subscribed");
    }

    /**
     * Reads id, inMySpace and subscribed in the exact order writeToParcel writes them.
     */
    public BookRelateInfo(Parcel parcel) {
        id = parcel.readString();
        inMySpace = parcel.readInt();
        subscribed = parcel.readInt();
    }

    public boolean isInMySpace() {
        return inMySpace == 1;
    }

    public boolean isSubscribed() {
        return subscribed == 1;
    }

    private String id;
    private int inMySpace;
    private int subscribed;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(inMySpace);
        dest.writeInt(subscribed);
    }

    public static final Parcelable.Creator<BookRelateInfo> CREATOR = new Parcelable.Creator<BookRelateInfo>() {

        @Override
        public BookRelateInfo createFromParcel(Parcel source) {
            return new BookRelateInfo(source);
        }

        @Override
        public BookRelateInfo[] newArray(int size) {
            return new BookRelateInfo[size];
        }

    };
}
