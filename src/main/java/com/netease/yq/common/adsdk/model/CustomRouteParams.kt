/*
 * Wraps a custom route as a single string that travels through a Parcel, so writeToParcel and
 * CREATOR must keep the same one-field layout.
 */
package com.netease.yq.common.adsdk.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * 自定义跳转参数封装类
 */
@Keep
data class CustomRouteParams(
    var paramsString: String = "",
) : IRouteParams {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paramsString)
    }

    companion object CREATOR : Parcelable.Creator<CustomRouteParams> {
        override fun createFromParcel(parcel: Parcel): CustomRouteParams {
            // Assumes the parcel came from writeToParcel, which writes the non-null paramsString;
            // a null here throws.
            return CustomRouteParams(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CustomRouteParams?> {
            return arrayOfNulls(size)
        }
    }
}
