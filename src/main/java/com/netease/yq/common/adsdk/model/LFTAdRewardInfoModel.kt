/*
 * Holds the details of an ad reward and carries them between Android components through a Parcel,
 * or flattens them into a string-keyed map. Parcel fields go in a fixed order: type, count, name,
 * message, description.
 */
package com.netease.yq.common.adsdk.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import java.util.HashMap

@Keep
data class LFTAdRewardInfoModel(
    // 奖励类型
    var rewardType: Int = 0,

    // 奖励数量
    var rewardCount: Int = 0,

    // 奖励名称
    var rewardName: String? = "",

    // 信息
    var rewardMsg: String? = "",

    // 详细说明
    var rewardDescription: String? = ""

) : Parcelable {

    /**
     * Null text fields become empty strings, so every key maps to a non-null value; for example,
     * rewardName null yields "rewardName" -> "".
     */
    fun toMap(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["rewardType"] = rewardType
        map["rewardCount"] = rewardCount
        map["rewardName"] = (rewardName ?: "")
        map["rewardMsg"] = (rewardMsg ?: "")
        map["rewardDescription"] = (rewardDescription ?: "")
        return map
    }


    /**
     * Reads values in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readString(),parcel.readString(),parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rewardType)
        parcel.writeInt(rewardCount)
        parcel.writeString(rewardName)
        parcel.writeString(rewardMsg)
        parcel.writeString(rewardDescription)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the Parcelable runtime finds this factory when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<LFTAdRewardInfoModel> {
        override fun createFromParcel(parcel: Parcel): LFTAdRewardInfoModel = LFTAdRewardInfoModel(parcel)

        override fun newArray(size: Int): Array<LFTAdRewardInfoModel?> = arrayOfNulls(size)
    }
}
