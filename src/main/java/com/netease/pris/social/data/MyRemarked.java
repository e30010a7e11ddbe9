/*
 * Holds a timestamp and an array of AppUserRemarkInfo entries, built from mock data, server JSON
 * with a "remarklist" array, or a Parcel, and written back to a Parcel. The remarks array may be
 * null. It stays null when the JSON has no list, when mock mode draws zero entries, and when the
 * parcel carried a null array.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRemarked extends AppSocialBase implements Parcelable {
    private static final boolean debugEnabled = DebugConstant.MOCK_SOCIAL_DATA;

    private long timestamp;
    private AppUserRemarkInfo[] remarks;

    /**
     * Reads timestamp, then the array, matching the order of writeToParcel.
     */
    public MyRemarked(Parcel source) {
        timestamp = source.readLong();
        // readParcelableArray returns a Parcelable[], so the elements are copied over
        Parcelable[] parcelables = source.readParcelableArray(AppUserRemarkInfo.class.getClassLoader());
        if (parcelables != null) {
            remarks = new AppUserRemarkInfo[parcelables.length];
            // The copy throws ArrayStoreException if any element is not an AppUserRemarkInfo.
            System.arraycopy(parcelables, 0, remarks, 0, parcelables.length);
        }
    }

    public MyRemarked() {
        if (debugEnabled) {
            SecureRandom random = new SecureRandom();
            timestamp = random.nextLong();
            // count is 0..9; at 0 the array is left null rather than empty.
            int count = random.nextInt(10);
            if (count > 0) {
                remarks = new AppUserRemarkInfo[count];
                for (int i = 0; i < count; ++i) {
                    remarks[i] = new AppUserRemarkInfo();
                }
            }
        }
    }

    public MyRemarked(JSONObject json) {
        timestamp = json.optLong("timestamp");
        final JSONArray remarkList = json.optJSONArray("remarklist");
        if (remarkList != null) {
            final int count = remarkList.length();
            remarks = new AppUserRemarkInfo[count];
            for (int i = 0; i < count; ++i) {
                // optJSONObject yields null for an element that is not an object, and that null is
                // passed on to the AppUserRemarkInfo constructor.
                remarks[i] = new AppUserRemarkInfo(remarkList.optJSONObject(i));
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        // A null array is written as a marker that readParcelableArray turns back into null, which
        // the Parcel constructor checks for.
        dest.writeParcelableArray(remarks, flags);
    }

    public static final Parcelable.Creator<MyRemarked> CREATOR = new Parcelable.Creator<MyRemarked>() {

        @Override
        public MyRemarked createFromParcel(Parcel source) {
            return new MyRemarked(source);
        }

        @Override
        public MyRemarked[] newArray(int size) {
            return new MyRemarked[size];
        }

    };
}
