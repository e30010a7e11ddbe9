/*
 * Callback that receives the list of AdItem objects once an ad load finishes.
 */
package com.netease.yq.common.adsdk.ad.listener;

import com.netease.yq.common.adsdk.ad.document.AdItem;

import java.util.List;

public interface AdGetCallback {

	/**
	 * Ad加载完成回调
	 * 
	 * @param list 加载到的广告
	 */
	public void onAdsLoaded(List<AdItem> list);
}
