/*
 * Carries a feedback call's result status and message across an Android Parcel, with isSuccess as
 * the one check on the status.
 */
package com.netease.pris.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class PRISFbResultInfo implements Parcelable{

    private String status;
    private String message;

    /**
     * Message stays null with this constructor.
     */
    public PRISFbResultInfo(String status){
        this.status = status;
    }

    public PRISFbResultInfo(Parcel parcel) {
        // Reads in the same order writeToParcel writes: status, then message.
        this.status = parcel.readString();
        this.message = parcel.readString();
    }

    public boolean isSuccess(){
        // Exact, case-sensitive match; a null status counts as failure.
        return status != null && status.equals("success");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(message);
    }

    public static final Parcelable.Creator<PRISFbResultInfo> CREATOR = new Parcelable.Creator<PRISFbResultInfo>() {
        @Override
        public PRISFbResultInfo createFromParcel(Parcel source) {
            return new PRISFbResultInfo(source);
        }

        @Override
        public PRISFbResultInfo[] newArray(int size) {
            return new PRISFbResultInfo[size];
        }
    };

}
