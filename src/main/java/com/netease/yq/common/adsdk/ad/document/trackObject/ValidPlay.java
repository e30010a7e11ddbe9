/*
 * One valid-play URL and its duration; TrackObjectMap uses only the first entry's duration.
 */
package com.netease.yq.common.adsdk.ad.document.trackObject;

//有效播放
public class ValidPlay {

	public int duration;
	public String url;
}
