/*
 * Turns ad-pipeline state into JSON strings for reporting, one builder per event: request, bid,
 * bid timeout, serve, cache, launch, expose, tracking, deeplink, errors and show. Each builder
 * reads fields from an optional AdInfo, puts them into a fresh JSONObject, and returns its text.
 * Any exception inside a builder is caught and yields an empty string instead. Bid amounts are
 * rounded to two decimals with HALF_UP before being written as strings. Most builders add
 * fromCache and bindReqId when the ad came from cache. The object also holds a process-wide
 * session id and its refresh time, which only refreshSession changes.
 */
package com.netease.yq.common.adsdk.aggregation

import com.kwad.sdk.api.KsNativeAd
import com.kwad.sdk.api.KsRewardVideoAd
import com.netease.yq.common.adsdk.ad.AdInfo
import org.json.JSONObject
import java.math.RoundingMode
import java.util.HashMap
import java.util.UUID

object AdTrackerUtil {

    /**
     * Volatile so that a value written by refreshSession on one thread is visible to readers on
     * other threads. It stays at its initial value until refreshSession first runs.
     */
    @Volatile
    private var sessionId: String = ""
    /**
     * Set together with sessionId in refreshSession. It reads 0 until the first refresh.
     */
    @Volatile
    private var refreshTime: Long = 0L

    private val cache = HashMap<String, String>()

    @JvmStatic
    fun buildRequestReport(
        adInfoList: List<AdInfo>?,
        hotBoot: Boolean,
        isTimeout: Boolean,
        reqTime: Long,
        csjNum: Int,
        csjBiddingNum: Int,
        ylhNum: Int,
        bzNum: Int,
        msNum: Int,
        zyNum: Int,
        apiPaidNum: Int,
        apiFreeNum: Int,
        ylhWaterfallNum: Int,
        bdNum: Int,
        ksNum: Int
    ): String {
        return try {
            // A null list leaves reqUids null, so req_uids becomes an empty string. For two ads
            // whose request uids are "a" and "b", the result is "a,b".
            val reqUids = adInfoList?.map { it.getReqUid() }?.joinToString(",")
            val json = JSONObject().apply {
                // The per-source counts below are copied as given and are not checked against the
                // list size.
                put("retListSize", adInfoList?.size ?: 0)
                put("req_uids", reqUids ?: "")
                put("hotBoot", hotBoot)
                put("isTimeout", isTimeout)
                put("reqTime", reqTime)
                put("csjNum", csjNum)
                put("csjBiddingNum", csjBiddingNum)
                put("ylhNum", ylhNum)
                put("bzNum", bzNum)
                put("msNum", msNum)
                put("zyNum", zyNum)
                put("bdNum", bdNum)
                put("ksNum", ksNum)
                put("apiPaidNum", apiPaidNum)
                put("apiFreeNum", apiFreeNum)
                put("ylhWaterfallNum", ylhWaterfallNum)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildBidReport(adInfo: AdInfo?): String {
        return try {
            val json = JSONObject().apply {
                // setScale(2, HALF_UP) turns 1.235 into "1.24". If adInfo or the price is null,
                // put receives null, and org.json then drops the key, so bidPrice is absent rather
                // than null.
                put("bidPrice", adInfo?.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidFactor", adInfo?.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidMode", adInfo?.getBidMode() ?: 0)
                put("bidFloor", adInfo?.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("prefetched", adInfo?.getPrefetched() ?: 0)
                // The check against true covers a null adInfo, and the compiler smart-casts adInfo
                // to non-null inside the block.
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildBidTimeoutReport(adInfo: AdInfo?, hotBoot: Boolean, isTimeout: Boolean, reqTime: Long): String {
        return try {
            val json = JSONObject().apply {
                // With a null adInfo none of the bid keys are written, so the report holds only
                // hotBoot, isTimeout and reqTime. Unlike the other builders, bidMode gets no
                // default of 0 here.
                adInfo?.let {
                    put("bidPrice", adInfo.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                    put("bidFactor", adInfo.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                    put("bidMode", adInfo.getBidMode())
                    put("bidFloor", adInfo.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                }
                put("hotBoot", hotBoot)
                put("isTimeout", isTimeout)
                put("reqTime", reqTime)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildServeReport(adInfo: AdInfo?): String {
        return try {
            // Elapsed time is measured from the server begin time up to the moment this report is
            // built. For example, a begin time of 1000 at a current time of 1750 gives 750. A
            // missing or non-positive begin time leaves reqTime at 0.
            val serverBeginTime = adInfo?.getServerBeginTime() ?: 0L
            var reqTime = 0L
            if (serverBeginTime > 0) {
                reqTime = System.currentTimeMillis() - serverBeginTime
            }
            val json = JSONObject().apply {
                put("bidPrice", adInfo?.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidFactor", adInfo?.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidMode", adInfo?.getBidMode() ?: 0)
                put("bidFloor", adInfo?.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("slotType", adInfo?.getSlotType() ?: 0)
                put("prefetched", adInfo?.getPrefetched() ?: 0)
                put("playAgainCount", adInfo?.getPlayAgainCount() ?: 0)
                put("reqTime", reqTime)
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildCacheReport(adInfo: AdInfo?, hotBoot: Boolean, isTimeout: Boolean, reqTime: Long, supportCache: Boolean, fromCache: Boolean, materialType: Int): String {
        return try {
            val json = JSONObject().apply {
                put("bidPrice", adInfo?.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidFactor", adInfo?.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidMode", adInfo?.getBidMode() ?: 0)
                put("bidFloor", adInfo?.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("hotBoot", hotBoot)
                put("isTimeout", isTimeout)
                put("reqTime", reqTime)
                put("supportCache", supportCache)
                // This writes the caller's fromCache flag first. The block below then overwrites
                // it with true whenever adInfo itself reports that it came from cache, so the
                // AdInfo state wins over a false argument.
                put("fromCache", fromCache)
                put("materialType", materialType)
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    /**
     * Same as buildLaunchReport with no AdInfo, so the JSON holds only the two boot flags.
     */
    @JvmStatic
    fun buildHotBootReport(hotBoot: Boolean): String {
        return buildLaunchReport(hotBoot)
    }

    @JvmStatic
    fun buildLaunchReport(hotBoot: Boolean, adInfo: AdInfo? = null): String {
        return try {
            val json = JSONObject().apply {
                // Both keys carry the same boot flag, written as the strings "1" or "0" rather
                // than booleans.
                put("wakeupboot", if (hotBoot) "1" else "0")
                put("hotBoot", if (hotBoot) "1" else "0")
                if(adInfo != null) {
                    val deeplink: String = adInfo.getDeeplink() ?: ""
                    put("deeplink", deeplink)
                    // showType, angle and preload are written only when splash info exists.
                    // preload is added only when it is positive, so a preload of 0 leaves the key
                    // out.
                    if (adInfo.getSplashInfo() != null) {
                        put("showType", adInfo.getSplashInfo()!!.getShowType())
                        put("angle", adInfo.getSplashInfo()!!.getAngle())
                        if (adInfo.getPreload() > 0) {
                            put("preload", adInfo.getPreload())
                        }
                    }
                    if(adInfo.isFromCache()) {
                        put("fromCache", true)
                        put("bindReqId", adInfo.getBindReqId())
                    }
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildExposeReport(hotBoot: Boolean, adInfo: AdInfo?, userExposeTs: Long): String {
        // The expose report extends the launch report by parsing its JSON text. If
        // buildLaunchReport failed and returned an empty string, JSONObject("") throws, and this
        // builder also returns an empty string.
        val launchReport = buildLaunchReport(hotBoot, adInfo)
        return try {
            val json = JSONObject(launchReport).apply {
                put("userExposeTs", userExposeTs)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildTrackingReport(adInfo: AdInfo?): String {
        return try {
            val json = JSONObject().apply {
                put("bidPrice", adInfo?.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidFactor", adInfo?.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidMode", adInfo?.getBidMode() ?: 0)
                put("bidFloor", adInfo?.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                // A null trackingExtData makes put drop the key, so the field appears only when
                // the AdInfo supplies it.
                put("trackingExtData", adInfo?.getTrackingExtData())
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildDeeplinkReport(adInfo: AdInfo?, deeplink: String?): String {
        return try {
            val json = JSONObject().apply {
                // A null deeplink is written as an empty string, so the key is always present. It
                // does not read adInfo's own deeplink.
                put("deeplink", deeplink ?: "")
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildErrorReport(errorCode: Int, errorMsg: String?, adInfo: AdInfo? = null): String {
        return try {
            val json = JSONObject().apply {
                put("errorCode", errorCode)
                put("errorMsg", errorMsg ?: "")
                // Only the prefetched field is taken from adInfo. Bid and cache details are not
                // added to error reports.
                put("prefetched", adInfo?.getPrefetched() ?: 0)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildErrorTimeoutReport(errorCode: Int, errorMsg: String?, hotBoot: Boolean, isTimeout: Boolean, reqTime: Long): String {
        return try {
            val json = JSONObject().apply {
                put("errorCode", errorCode)
                put("errorMsg", errorMsg ?: "")
                put("hotBoot", hotBoot)
                put("isTimeout", isTimeout)
                put("reqTime", reqTime)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildServerErrorReport(errorCode: Int, errorMsg: String?, adInfo: AdInfo?): String {
        return try {
            // This uses the same elapsed-time rule as buildServeReport: the current time minus the
            // server begin time when that begin time is positive, and 0 otherwise.
            val serverBeginTime = adInfo?.getServerBeginTime() ?: 0L
            var reqTime = 0L
            if (serverBeginTime > 0) {
                reqTime = System.currentTimeMillis() - serverBeginTime
            }
            val json = JSONObject().apply {
                put("errorCode", errorCode)
                put("errorMsg", errorMsg ?: "")
                put("slotType", adInfo?.getSlotType() ?: 0)
                put("prefetched", adInfo?.getPrefetched() ?: 0)
                put("playAgainCount", adInfo?.getPlayAgainCount() ?: 0)
                put("reqTime", reqTime)
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun buildShowReport(adInfo: AdInfo?, ad: Any? = null): String {
        return try {
            val secondBeginTime = adInfo?.getSecondBeginTime() ?: 0L
            val serverBeginTime = adInfo?.getServerBeginTime() ?: 0L
            var reqTime = 0L
            // The start point for reqTime depends on the replay state. With playAgainCount 2 and
            // prefetched 1, timing starts from secondBeginTime. With playAgainCount 2 and
            // prefetched 0, or playAgainCount 1, it starts from serverBeginTime. For example, a
            // secondBeginTime of 8500 at a current time of 10000 gives 1500. Any other
            // combination, or a non-positive begin time, keeps 0.
            if (adInfo?.getPlayAgainCount() == 2 && adInfo?.getPrefetched() == 1 && secondBeginTime > 0) {
                reqTime = System.currentTimeMillis() - secondBeginTime
            } else if (adInfo?.getPlayAgainCount() == 2 && adInfo?.getPrefetched() == 0 && serverBeginTime > 0) {
                reqTime = System.currentTimeMillis() - serverBeginTime
            } else if (adInfo?.getPlayAgainCount() == 1 && serverBeginTime > 0) {
                reqTime = System.currentTimeMillis() - serverBeginTime
            }

            val json = JSONObject().apply {
                put("bidPrice", adInfo?.getBidPrice()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidFactor", adInfo?.getBidFactor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("bidMode", adInfo?.getBidMode() ?: 0)
                put("bidFloor", adInfo?.getBidFloor()?.setScale(2, RoundingMode.HALF_UP)?.toString())
                put("slotType", adInfo?.getSlotType() ?: 0)
                put("prefetched", adInfo?.getPrefetched() ?: 0)
                put("playAgainCount", adInfo?.getPlayAgainCount() ?: 0)
                put("reqTime", reqTime)
                put("trackingExtData", adInfo?.getTrackingExtData())
                // The ad object is untyped. Only the two Kuaishou ad types add ks_create_id, read
                // from the llsid entry of their media extra info. A missing map or entry gives
                // null, which drops the key.
                if (ad != null) {
                    if (ad is KsNativeAd) {
                        put("ks_create_id", ad.getMediaExtraInfo()?.get("llsid"))
                    } else if (ad is KsRewardVideoAd) {
                        put("ks_create_id", ad.getMediaExtraInfo()?.get("llsid"))
                    }
                }
                if(adInfo?.isFromCache() == true) {
                    put("fromCache", true)
                    put("bindReqId", adInfo.getBindReqId())
                }
            }
            json.toString()
        } catch (ignore: Exception) {
            ""
        }
    }

    /**
     * Starts a new session: it stores a random UUID as the session id and records the current time
     * as the refresh time. The two volatile writes are separate, and nothing in this object calls
     * this method itself.
     */
    @JvmStatic
    fun refreshSession(){
        sessionId = UUID.randomUUID().toString()
        refreshTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun getRefreshTime() : Long {
        return refreshTime
    }

    @JvmStatic
    fun getSessionId() : String {
        return sessionId
    }
}
