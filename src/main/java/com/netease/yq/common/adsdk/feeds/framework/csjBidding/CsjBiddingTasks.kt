package com.netease.yq.common.adsdk.feeds.framework.csjBidding

import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardSignInDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardSignInFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjRewardTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashDrawFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashFeedsTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjSplashTask
import com.netease.yq.common.adsdk.feeds.framework.csj.CsjTask

// A CSJ bidding ad loads through the same CSJ SDK calls as a CSJ ad of the same kind; these are
// the CSJ tasks under the names the bidding ads take.
typealias CsjBiddingTask = CsjTask
typealias CsjBiddingSplashTask = CsjSplashTask
typealias CsjBiddingSplashFeedsTask = CsjSplashFeedsTask
typealias CsjBiddingSplashDrawFeedsTask = CsjSplashDrawFeedsTask
typealias CsjBiddingRewardTask = CsjRewardTask
typealias CsjBiddingRewardFeedsTask = CsjRewardFeedsTask
typealias CsjBiddingRewardDrawFeedsTask = CsjRewardDrawFeedsTask
typealias CsjBiddingRewardSignInFeedsTask = CsjRewardSignInFeedsTask
typealias CsjBiddingRewardSignInDrawFeedsTask = CsjRewardSignInDrawFeedsTask
