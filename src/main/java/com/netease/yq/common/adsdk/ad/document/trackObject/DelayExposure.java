/*
 * One delayed exposure URL and its delay; TrackObjectMap keeps only the first entry's delay.
 */
package com.netease.yq.common.adsdk.ad.document.trackObject;

//延迟曝光
public class DelayExposure {
	public int delay;
	public String url;
}
