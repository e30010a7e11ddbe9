/*
 * Holds only the URL of the final reward.
 */
package com.netease.yq.common.adsdk.ad.document.trackObject;

//最终奖励信息
public class RewardInfo {

	public String url;
}
