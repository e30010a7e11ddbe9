/*
 * Describes one CSJ ad slot configuration: its category, placement locations, slot id, bid and
 * preload settings, with the constants naming the known categories. price scales the bid by
 * bidFactor, and isPlayAgain reads an optional flag from props.
 */
package com.netease.yq.common.adsdk.model

import androidx.annotation.Keep
import java.math.BigDecimal

@Keep
class CsjCategory {
    companion object {
        const val CATEGORY_EXPLORE = "EXPLOREFEEDNATIVE"
        const val CATEGORY_TAG_NEW = "TAGNEW"
        const val CATEGORY_TAG_HOT = "TAGHOT"
        const val CATEGORY_TAG_RECOMMEND = "TAGNATIVE"
        const val CATEGORY_SINGLE_POST_PAGE = "SINGLEPOSTPAGE"
        const val CATEGORY_SEARCH_NATIVE = "SEARCHNATIVE"
        const val CATEGORY_VIDEOINTERVAL = "VIDEOINTERVAL"
        const val CATEGORY_SPLASH = "STARTUP"
        const val CATEGORY_REWARD = "REWARDVIDEO"
        const val CATEGORY_GAMEREWARD = "GAMEREWARD"
    }

    /**
     * 分类
     */
    var category: String? = null

    /**
     * 应用的广告位置 ["post_detail"]
     */
    var locations: MutableList<String>? = null

    /**
     * 广告位id
     */
    var slotId: String? = null

    /**
     * slotId的类型：0：直接类型 1：id类型 默认0
     */
    var slotIdType = 0

    /**
     * 出价
     */
    var bidPrice: BigDecimal? = null

    /**
     * 出价的放大系数，默认1
     */
    var bidFactor = 1

    /**
     * 是否预加载：true：预加载 false：即时请求
     */
    var preload = false

    /**
     * 预加载缓存时间
     */
    var preloadExpireSec = 0

    /**
     * 额外扩展数据
     */
    var props: Props? = null

    /**
     * Returns null when bidPrice is unset; for example a bid of 2.5 with bidFactor 100 gives
     * 250.0, keeping bidPrice's scale.
     */
    fun price() = bidPrice?.multiply(BigDecimal(bidFactor))

    /**
     * Missing props defaults to false.
     */
    val isPlayAgain get() = props?.playAgain ?: false

    /**
     * props and isPlayAgain are not part of this text.
     */
    override fun toString(): String {
        return "CsjCategory(category=$category, locations=$locations, slotId=$slotId, slotIdType=$slotIdType, bidPrice=$bidPrice, bidFactor=$bidFactor, preload=$preload, preloadExpireSec=$preloadExpireSec)"
    }

    @Keep
    class Props {
        var playAgain: Boolean = false
    }
}
