package com.netease.yq.common.adsdk.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Holds the settings and display text for one ad card. Every property is a mutable constructor
 * parameter with a default, so a model can be built empty and filled in later. It is written to a
 * Parcel and rebuilt through CREATOR.
 */
@Keep
data class LFTAdModel(
    //展示最小秒数
    var minShowSec: Int = 5,
    //是否点击后才能进入下一页
    var needClick: Boolean = true,
    //多少秒可以点击跳过
    var minSkipSec: Int = 3,
    //静音/非静音
    var silentMode: Int = 1,
    //视频url
    var videoUrl: String? = "",
    var imgUrl: String? = "",
    var videoValidPlayDuration: Int = 0,
    // 作者头像
    var adSourceIcon: String? = "",
    // 作者名字
    var adSourceName: String? = "",
    // 广告主头像
    var sponsorAvatar: String? = "",
    // 广告主名字
    var sponsorName: String? = "",
    //标题
    var mainTitle: String? = "",
    // 副标题
    var subTitle: String? = "",
    // 广告id
    var orderId: String? = "",
    // 是否有下一个广告
    var hasNextAd: Boolean = true,
    // 埋点参数
    var trackParams: Map<String, String>? = null,
    // 上一个奖励信息
    var lastRewardInfo: LFTAdRewardInfoModel? = null,
    // 下一个奖励信息
    var nextRewardInfo: LFTAdRewardInfoModel? = null,
    // 是否显示播放更多广告
    var showPlayNextAd: Boolean = true,
    // 广告可过最小秒数
    var minStaySec: Int = 5,
    // 是否展示自己的浮标
    var isShowPlatform: Boolean = false,
    // 浮标视图比例
    var platformViewRatio: Double = 0.0,
    // 卡片类型
    var type: Int? = 0,
    // 福利中心标题
    var welfareCenterTitle: String? = "",
    // 福利中心Url
    var welfareCenterUrl: String? = "",
    // 是否需要遮罩
    var needMask: Boolean = false,
    // 剩余饭票数量
    var remainingFoodStampCount: Int = 0,
) : IRouteParams {

    //1:有展示时长且需点击 2:仅需点击 0:其他
    fun rewardType(): Int {
        // The first branch wins when both conditions hold. minShowSec 5 with needClick true gives
        // 1, minShowSec 0 with needClick true gives 2, and needClick false gives 0 whatever
        // minShowSec is.
        return if (minShowSec > 0 && needClick)
            1
        else if (needClick)
            2
        else
            0
    }

    /**
     * Returning 0 marks no special contents, such as file descriptors, in this parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back one by one. Adding,
     * removing or reordering a field here without the same change there shifts every later read
     * onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(minShowSec)
            // Booleans are stored as ints, 1 for true and 0 for false, and any nonzero value is
            // read back as true.
            writeInt(if (needClick) 1 else 0)
            writeInt(minSkipSec)
            writeInt(silentMode)
            // writeString accepts null by itself, so the string fields need no presence flag of
            // their own.
            writeString(videoUrl)
            writeString(imgUrl)
            writeInt(videoValidPlayDuration)
            writeString(adSourceIcon)
            writeString(adSourceName)
            writeString(sponsorAvatar)
            writeString(sponsorName)
            writeString(mainTitle)
            writeString(subTitle)
            writeString(orderId)
            writeInt(if (hasNextAd) 1 else 0)
            // Each nullable object is written as a presence flag: 0 for null, or 1 followed by its
            // data, so null survives the round trip. A map of two entries becomes 1, 2, then key,
            // value, key, value.
            val tempTrackParams = trackParams
            if (tempTrackParams == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(tempTrackParams.size)
                for ((key, value) in tempTrackParams) {
                    writeString(key)
                    writeString(value)
                }
            }
            val tempLastRewardInfo = lastRewardInfo
            if (tempLastRewardInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The nested reward model writes its own fields into the same parcel, so its
                // reader must consume exactly what it writes for the fields after it to line up.
                tempLastRewardInfo.writeToParcel(this, flags)
            }
            val tempNextRewardInfo = nextRewardInfo
            if (tempNextRewardInfo == null) {
                writeInt(0)
            } else {
                writeInt(1)
                tempNextRewardInfo.writeToParcel(this, flags)
            }
            writeInt(if (showPlayNextAd) 1 else 0)
            writeInt(minStaySec)
            writeInt(if (isShowPlatform) 1 else 0)
            writeDouble(platformViewRatio)
            // type is a nullable Int, so it uses the same flag as the objects, since a plain
            // writeInt cannot carry null.
            val tempType = type
            if (tempType == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(tempType)
            }
            writeString(welfareCenterTitle)
            writeString(welfareCenterUrl)
            writeInt(if (needMask) 1 else 0)
            writeInt(remainingFoodStampCount)
        }
    }

    /**
     * Rebuilds a model by reading values in exactly the order writeToParcel wrote them.
     */
    class Creator : Parcelable.Creator<LFTAdModel> {
        override fun createFromParcel(parcel: Parcel): LFTAdModel = parcel.run {
            val minShowSec = readInt()
            val needClick = readInt() != 0
            val minSkipSec = readInt()
            val silentMode = readInt()
            val videoUrl = readString()
            val imgUrl = readString()
            val videoValidPlayDuration = readInt()
            val adSourceIcon = readString()
            val adSourceName = readString()
            val sponsorAvatar = readString()
            val sponsorName = readString()
            val mainTitle = readString()
            val subTitle = readString()
            val orderId = readString()
            val hasNextAd = readInt() != 0
            // 键值按写入时原样读取，不做空值替换
            @Suppress("UNCHECKED_CAST")
            val trackParams = if (readInt() == 0) null else {
                val size = readInt()
                // Passing size presizes the map, and LinkedHashMap keeps entries in the order they
                // were read, which is the order the source map iterated them.
                LinkedHashMap<String?, String?>(size).apply {
                    repeat(size) {
                        put(readString(), readString())
                    }
                } as Map<String, String>
            }
            val lastRewardInfo = if (readInt() == 0) null else {
                LFTAdRewardInfoModel.CREATOR.createFromParcel(this)
            }
            val nextRewardInfo = if (readInt() == 0) null else {
                LFTAdRewardInfoModel.CREATOR.createFromParcel(this)
            }
            val showPlayNextAd = readInt() != 0
            val minStaySec = readInt()
            val isShowPlatform = readInt() != 0
            val platformViewRatio = readDouble()
            // The value is read only when the flag was 1, mirroring the write side. A type of 0
            // written with flag 1 comes back as 0, not null.
            val type = if (readInt() == 0) null else readInt()
            val welfareCenterTitle = readString()
            val welfareCenterUrl = readString()
            val needMask = readInt() != 0
            val remainingFoodStampCount = readInt()

            // The arguments are positional, so their order must follow the constructor's declared
            // parameter order.
            LFTAdModel(
                minShowSec,
                needClick,
                minSkipSec,
                silentMode,
                videoUrl,
                imgUrl,
                videoValidPlayDuration,
                adSourceIcon,
                adSourceName,
                sponsorAvatar,
                sponsorName,
                mainTitle,
                subTitle,
                orderId,
                hasNextAd,
                trackParams,
                lastRewardInfo,
                nextRewardInfo,
                showPlayNextAd,
                minStaySec,
                isShowPlatform,
                platformViewRatio,
                type,
                welfareCenterTitle,
                welfareCenterUrl,
                needMask,
                remainingFoodStampCount
            )
        }

        /**
         * Returns an all-null array of the requested length.
         */
        override fun newArray(size: Int): Array<LFTAdModel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LFTAdModel> = Creator()
    }
}
