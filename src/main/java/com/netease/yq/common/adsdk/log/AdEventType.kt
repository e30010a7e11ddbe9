/*
 * Enumerates ad lifecycle and reward events for AdCoreLog: displayName feeds the log tag, while
 * the constant name goes into the JSON payload.
 */
package com.netease.yq.common.adsdk.log

enum class AdEventType {
    /**
     * 请求
     */
    Request,

    /**
     * 填充
     */
    Fill,

    /**
     * 竞胜
     */
    Win,

    /**
     * 曝光
     */
    Exposure,

    /**
     * 点击
     */
    Click,

    /**
     * 关闭
     */
    Close,

    /**
     * 奖励查询
     */
    Check,

    /**
     * 奖励达成
     */
    Reward,

    /**
     * 奖励领取
     */
    Distribute,

    /**
     * 异常上报
     */
    Exception;

    val displayName: String
        get() {
            // The when is exhaustive over every constant, so adding one without a branch fails to
            // compile.
            return when (this) {
                Request -> "广告请求"
                Fill -> "广告填充"
                Win -> "广告竞胜"
                Exposure -> "广告曝光"
                Click -> "广告点击"
                Close -> "广告关闭"
                Check -> "广告奖励查询"
                Reward -> "广告奖励达成"
                Distribute -> "广告奖励领取"
                Exception -> "广告异常"
            }
        }
}
