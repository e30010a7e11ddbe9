/*
 * Turns ad events into a JSON payload and logs it through AdLog, tagged with module and event
 * display names.
 */
package com.netease.yq.common.adsdk.log

import com.netease.yq.common.adsdk.tools.log.AdLog
import org.json.JSONObject

/**
 * 广告核心日志打印和上报工具类
 */
internal object AdCoreLog {

    @JvmStatic
    private fun printLog(module: AdModuleType?, event: AdEventType?, json: JSONObject?) {
        AdLog.info("广告核心日志-${module?.displayName}-${event?.displayName}", json?.toString() ?: "")
    }

    /**
     * 上报日志
     */
    @JvmStatic
    fun report(module: AdModuleType?, subModule: String?, event: AdEventType?, reqId: String?, code: Int, msg: String?, extra: String?) {
        // Null reqId or module become empty strings, while null subModule, event, msg or extra are
        // dropped because JSONObject.put removes a key on null.
        val json = JSONObject().apply {
            put("reqId", reqId ?: "")
            put("code", code)
            put("module", module?.name ?: "")
            put("subModule", subModule)
            put("event", event?.name)
            put("msg", msg)
            put("extra", extra)
        }
        printLog(module, event, json)
    }
}
