package com.netease.yq.common.adsdk.feeds.framework.baidu

// The result of a Baidu reward feed ad under the name the draw task gives it.
typealias BDRewardDrawFeedTaskResult = BDRewardFeedTaskResult
