package com.netease.yq.common.adsdk.ad.document.trackObject;

//过程奖励
public class Reward {

	public int startSeconds=3;//从第几秒开始
	public int intervalSeconds=1;//间隔多少秒
	public int durationSeconds=5;//持续多少秒
	public String url;
	// The reward conditions the ad server sends: seconds shown, whether a click is needed (1),
	// seconds stayed.
	public int minShowSec;
	public int needClick;
	public int minStaySec;
}
