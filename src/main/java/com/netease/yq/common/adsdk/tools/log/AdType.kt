package com.netease.yq.common.adsdk.tools.log

/**
 * The ad networks (and the SDK's own server ads, DSP) that an ad comes from, with the name used in
 * reports (typeName), the name shown in logs (displayName) and the log tag (tagName).
 */
enum class AdType(val typeName: String, val displayName: String, val tagName: String) {
    DSP("dsp", "自有广告", "DSP"),
    GDT("gdt", "优量汇", "GDT"),
    CSJ("csj", "穿山甲", "CSJ"),
    CsjBidding("csjBidding", "穿山甲Bidding", "CsjBidding"),
    KS("ks", "快手", "KS"),
    BD("bd", "百度", "BD"),
    BZ("bz", "倍孜", "BZ"),
    MS("ms", "美数", "MS"),
    ZY("zy", "章鱼", "ZY"),
    HC("hc", "汇川", "HC");

    fun displayName(): String = displayName
}
