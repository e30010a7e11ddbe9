/*
 * Callback handed the AdController whose ad data changed.
 */
package com.netease.yq.common.adsdk.ad.listener;

import com.netease.yq.common.adsdk.ad.AdController;

/**
 *	广告更新后回调：提供广告的更新后的数据。
 */
public interface AdUpdateListner {

	public void onAdUpdated(AdController adController);
	
}
