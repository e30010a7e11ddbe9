/*
 * Callback handed the AdInfo list once prefetching completes.
 */
package com.netease.yq.common.adsdk.ad.listener;

import com.netease.yq.common.adsdk.ad.AdInfo;

import java.util.List;

/**
 *	广告预加载完成回调：提供广告的缓存数据。
 */
public  interface AdPreFetchListener {
	
	public void onAdsPreFetched(List<AdInfo> ads);
	
}
