/*
 * Parcelable carrier for a label, a subtitle and an enabled flag, constructed from a Parcel.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RankingNavigation implements Parcelable {

    private String label;
    private String subtitle;
    private boolean enabled;

    /**
     * Reads label, then subtitle, then enabled as an int, where only 1 means true. This order must
     * stay in step with writeToParcel.
     */
    public RankingNavigation(Parcel in) {
        label = in.readString();
        subtitle = in.readString();
        enabled = in.readInt() == 1;
    }

    public static final Creator<RankingNavigation> CREATOR = new Creator<RankingNavigation>() {
        @Override
        public RankingNavigation createFromParcel(Parcel in) {
            return new RankingNavigation(in);
        }

        @Override
        public RankingNavigation[] newArray(int size) {
            return new RankingNavigation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(subtitle);
        // Written as an int 1 or 0, not a byte, to match the readInt in the constructor.
        dest.writeInt(enabled ? 1 : 0);
    }
}
