/*
 * Holds delayed-exposure, reward and valid-play entries and flattens each into a plain URL list,
 * plus timing values taken from the list's first entry. Each init method builds its URL list only
 * while that list is still null, so it runs once per instance, and replacing the source list
 * through a setter afterwards has no effect. Until the matching init runs, the URL getters return
 * null and the timing getters return their field defaults. The loops lock on TrackObjectMap.class,
 * a single lock shared by every instance.
 */
package com.netease.yq.common.adsdk.ad.document.trackObject;

import java.util.ArrayList;
import java.util.List;

//监控对象链接曝光总配
public class TrackObjectMap {

	private List<DelayExposure> delayExposures;//延迟曝光
	private List<Reward> rewards;//过程奖励
	private RewardInfo rewardInfo;//奖励信息

	private List<ValidPlay> validPlays;//有效播放

	private List<String> rewardUrls;//过程奖励链接
	private List<String> delayExposureUrls;//延迟曝光链接
	private List<String> validPlayUrls;//有效播放链接

	private int firstDelayExposureTime;//第一个延时曝光链接的延迟时长，默认为0

	private int validPlayTime = -1;//有效播放时长，默认为-1

	private int rewardStartSeconds = 3;//从第几秒开始
	private int rewardIntervalSeconds = 1;//间隔多少秒
	private int rewardDurationSeconds = 5;//持续多少秒

	/**
	 * Copies each entry's url in order, duplicates and nulls included, and takes the delay only
	 * from index 0. For example, entries (2, a) and (5, b) give [a, b] with a first delay of 2. A
	 * null or empty source yields an empty list, and the delay stays 0.
	 */
	public void initDelayExposureUrls() {
		if (delayExposureUrls == null) {
			delayExposureUrls = new ArrayList<>();
			if (delayExposures != null && delayExposures.size() > 0) {
				synchronized (TrackObjectMap.class) {
					for (int i = 0; i < delayExposures.size(); i++) {
						if (i == 0) {
							firstDelayExposureTime = delayExposures.get(i).delay;
						}
						delayExposureUrls.add(delayExposures.get(i).url);
					}
				}
			}
		}
	}

	/**
	 * Index 0 alone sets all three reward timings. For example, a first entry with startSeconds 10
	 * gives a start of 10, while its unset interval and duration keep Reward's defaults of 1 and
	 * 5. With no entries the list is empty and the values stay 3, 1 and 5.
	 */
	public void initRewardUrls() {
		if (rewardUrls == null) {
			rewardUrls = new ArrayList<>();
			if (rewards != null && rewards.size() > 0) {
				synchronized (TrackObjectMap.class) {
					for (int i = 0; i < rewards.size(); i++) {
						if (i == 0) {
							rewardStartSeconds = rewards.get(i).startSeconds;
							rewardIntervalSeconds = rewards.get(i).intervalSeconds;
							rewardDurationSeconds = rewards.get(i).durationSeconds;
						}
						rewardUrls.add(rewards.get(i).url);
					}
				}
			}
		}
	}

	/**
	 * With no entries the list is empty and validPlayTime stays -1, which differs from a first
	 * entry whose duration is 0.
	 */
	public void initValidPlayUrls() {
		if (this.validPlayUrls == null) {
			validPlayUrls = new ArrayList<>();
			if (validPlays != null && validPlays.size() > 0) {
				synchronized (TrackObjectMap.class) {
					for (int i = 0; i < validPlays.size(); i++) {
						if (i == 0) {
							validPlayTime = validPlays.get(i).duration;
						}
						validPlayUrls.add(validPlays.get(i).url);
					}
				}
			}
		}
	}

	public List<DelayExposure> getDelayExposures() {
		return delayExposures;
	}

	public int getFirstDelayExposureTime() {
		return firstDelayExposureTime;
	}

	public int getRewardStartSeconds() {
		return rewardStartSeconds;
	}

	public int getRewardDurationSeconds() {
		return rewardDurationSeconds;
	}

	public List<Reward> getRewards() {
		return rewards;
	}

	public RewardInfo getRewardInfo() {
		return rewardInfo;
	}

	public List<String> getRewardUrls() {
		return rewardUrls;
	}

	public List<String> getDelayExposureUrls() {
		return delayExposureUrls;
	}

	public List<ValidPlay> getValidPlays() {
		return validPlays;
	}

	public List<String> getValidPlayUrls() {
		return validPlayUrls;
	}

	public void setDelayExposures(List<DelayExposure> delayExposures) {
		this.delayExposures = delayExposures;
	}

	public void setRewards(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public void setRewardInfo(RewardInfo rewardInfo) {
		this.rewardInfo = rewardInfo;
	}

	public void setValidPlays(List<ValidPlay> validPlays) {
		this.validPlays = validPlays;
	}

}
