package com.netease.kit.http;

/**
 * 请求回调接口
 */
public interface WMCallBack {

	/**
	 * 网络成功的回调接口
	 */
	void onResponse(WMHttpClient httpClient, WMResponse response);

	/**
	 * 网络连接失败的回调
	 */
	void onFailure(WMHttpClient httpClient, Exception e);
}
