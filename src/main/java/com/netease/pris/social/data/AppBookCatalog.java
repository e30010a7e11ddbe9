/*
 * Represents one catalog entry with a level and a title, filled from the JSON keys "l" and
 * "title", from a Parcel, or with random values in debug mode.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;
import com.netease.pris.DebugData;

import java.security.SecureRandom;

import org.json.JSONObject;

public class AppBookCatalog extends AppSocialBase implements Parcelable {

    private static final boolean debugMode = DebugConstant.useDebugData;

    private int level;

    private String title;

    public AppBookCatalog() {
        // The default level is 1; debug mode overwrites it with 0 or 1 from nextInt(2).
        level = 1;

        if (debugMode) {
            SecureRandom random = new SecureRandom();
            level = random.nextInt(2);

            title = DebugData.randomText();
        }
    }

    /**
     * Reads level and then title, the order writeToParcel uses.
     */
    public AppBookCatalog(Parcel parcel) {
        level = parcel.readInt();
        title = parcel.readString();
    }

    /**
     * A missing "l" key gives level 0, not the 1 that the no-argument constructor uses; a missing
     * title becomes "".
     */
    public AppBookCatalog(JSONObject jsonObject) {
        level = jsonObject.optInt("l");
        title = jsonObject.optString("title");
    }

    public static final Parcelable.Creator<AppBookCatalog> CREATOR = new Parcelable.Creator() {
        public AppBookCatalog create(Parcel parcel) {
            return new AppBookCatalog(parcel);
        }

        public AppBookCatalog[] createArray(int size) {
            return new AppBookCatalog[size];
        }

        @Override
        public AppBookCatalog createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AppBookCatalog[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(level);
        out.writeString(title);
    }
}
