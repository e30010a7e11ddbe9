/*
 * Wraps a single route parameter string so it can be passed as an IRouteParams and sent through a
 * Parcel.
 */
package com.netease.yq.common.adsdk.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class NewCustomRouteParams(
    var paramsString: String = ""
) : IRouteParams, Parcelable {

    /**
     * The !! throws if the parcel holds a null string; writeToParcel writes the non-null
     * paramsString, so a parcel it produced reads back without that error.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paramsString)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewCustomRouteParams> {
        override fun createFromParcel(parcel: Parcel): NewCustomRouteParams {
            return NewCustomRouteParams(parcel)
        }

        override fun newArray(size: Int): Array<NewCustomRouteParams?> {
            return arrayOfNulls(size)
        }
    }
}
