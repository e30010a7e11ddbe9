package com.netease.yq.common.adsdk.feeds.framework.gdt

import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallFeedsDrawTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallInterstitialTask
import com.netease.yq.common.adsdk.feeds.framework.gdt.waterfall.GdtWaterfallRewardFeedsTask

// A GDT ad of these kinds loads through the same GDT SDK calls as a GDT waterfall ad of the same
// kind; these are the waterfall tasks under the names the plain GDT ads take.
typealias GdtDrawTask = GdtWaterfallDrawTask
typealias GdtFeedsDrawTask = GdtWaterfallFeedsDrawTask
typealias GdtInterstitialTask = GdtWaterfallInterstitialTask
typealias GdtRewardFeedsTask = GdtWaterfallRewardFeedsTask
