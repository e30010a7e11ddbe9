/*
 * A nested Factory builds one client per WMRequest; callers then attach a WMCallBack for the
 * results.
 */
package com.netease.kit.http;

/**
 * 用于创建请求
 *
 */
public interface WMHttpClient {
	
	abstract class Factory {

		/**
		 * 具体创建执行请求的目标 {@link WMHttpClient}
		 */
		public abstract WMHttpClient createClient(WMRequest request);
	}

	/**
	 * 设置请求的回调
	 */
    void setCallback(WMCallBack callback);
}
