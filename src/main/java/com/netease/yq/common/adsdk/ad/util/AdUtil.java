/*
 * Converts ad records between JSON and AdItem objects in both directions. fromJsonString parses
 * text and hands the object to fromJson, which fills a new AdItem with its scalar fields, monitor
 * list, event-track items, bid amounts as BigDecimal, extra data, video monitors, action
 * parameters and callback. fromJson uses throwing getters for some keys and lenient opt getters
 * for others, so a wrongly typed value can discard the whole item or only fall back to a default.
 * toJson writes most of those fields back under the same keys. Neither method keeps state between
 * calls.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yq.common.adsdk.ad.document.AdItem;
import com.netease.yq.common.adsdk.ad.document.DetailElement;
import com.netease.yq.common.adsdk.ad.document.EventTrackItem;
import com.netease.yq.common.adsdk.ad.document.ExtraData;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.ad.document.Monitor;
import com.netease.yq.common.adsdk.ad.document.RewardSetting;
import com.netease.yq.common.adsdk.ad.document.TrackMap;
import com.netease.yq.common.adsdk.ad.document.VideoMonitor;
import com.netease.yq.common.adsdk.ad.document.VideoTrackMap;
import com.netease.yq.common.adsdk.ad.document.trackObject.DelayExposure;
import com.netease.yq.common.adsdk.ad.document.trackObject.Reward;
import com.netease.yq.common.adsdk.ad.document.trackObject.RewardInfo;
import com.netease.yq.common.adsdk.ad.document.trackObject.TrackObjectMap;
import com.netease.yq.common.adsdk.ad.document.trackObject.ValidPlay;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static helpers. The one field is a public mutable value set when the class is initialized.
 */
public class AdUtil {
	/**
	 * Read once from the running device when the class loads; it is not final, so any code can
	 * reassign it.
	 */
	public static int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Returns null when the text is not a JSON object, because the JSONException is caught here.
	 * Otherwise it returns whatever fromJson returns, which can also be null.
	 */
	public static AdItem fromJsonString(String data) {
		try {
			JSONObject json = new JSONObject(data);
			return fromJson(json);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 从json对象来创建AdItem,服务器返回的json数据正常 ，返回的adItem对象也正常, 否则，返回NULL.
	 * 
	 * @param jsonObject
	 *            json对象
	 * @return 返回的adItem对象
	 */
	public static AdItem fromJson(JSONObject jsonObject) {
		// Built before any parsing. A JSONException that reaches the outer catch throws away this
		// partly filled item, and the method returns null instead.
		AdItem adItem = new AdItem();
		try {
			// A missing style gives null, and style.toString() then throws. The inner catch
			// swallows that, so s stays 0. Example: "3" or 3 gives 3, while "abc" or 2.5 (text
			// "2.5") fails parseInt and also gives 0.
			Object style = jsonObject.has("style") ? jsonObject.get("style")
					: null;
			int s = 0;
			try {
				s = Integer.parseInt(style.toString());
			} catch (Exception e) {
			}
			// The style is always set, even when it falls back to 0.
			adItem.setStyle(s);
			// Keys read with getDouble, getString, getInt or getLong throw JSONException when the
			// value cannot be coerced, for example ratio "abc". That ends the whole parse with
			// null. Keys read with opt methods fall back to 0 or "" instead.
			if (jsonObject.has("ratio"))
				adItem.setRate((float) jsonObject.getDouble("ratio"));
			if (jsonObject.has("id"))
				adItem.setId(jsonObject.getString("id"));
			if (jsonObject.has("ad_id"))
				adItem.setAdId(jsonObject.getString("ad_id"));
			if (jsonObject.has("flight_id"))
				adItem.setFlightId(jsonObject.getString("flight_id"));
			if (jsonObject.has("show_time"))
				adItem.setShowTime(jsonObject.getString("show_time"));
			if (jsonObject.has("button_title"))
				adItem.setButtonTitle(jsonObject.getString("button_title"));

			// optLong returns 0 for a non-numeric timestamp, so a bad value here never aborts the
			// parse.
			if (jsonObject.has("timestamp")) {
				adItem.setTimestamp(jsonObject.optLong("timestamp"));
			}
			if (jsonObject.has("main_title"))
				adItem.setTitle1(jsonObject.getString("main_title"));
			if (jsonObject.has("sub_title"))
				adItem.setTitle2(jsonObject.getString("sub_title"));
			if (jsonObject.has("location"))
				adItem.setLocation(jsonObject.getString("location"));
			if (jsonObject.has("customLocation"))
				adItem.setCustomLocation(jsonObject.getString("customLocation"));
			if (jsonObject.has("category"))
				adItem.setCategory(jsonObject.getString("category"));

			// getInt accepts a numeric string such as "5" but throws on "five", which makes
			// fromJson return null.
			if (jsonObject.has("show_num"))
				adItem.setShowNum(jsonObject.getInt("show_num"));

			// The three single monitor values are kept only until the merge step further down
			// moves them into the monitor list.
			if (jsonObject.has("monitor")) {
				adItem.setMonitor(jsonObject.optString("monitor"));
			}
			if (jsonObject.has("monitorShowUrl")) {
				adItem.setMonitorShowUrl(jsonObject.optString("monitorShowUrl"));
			}
			if (jsonObject.has("monitorClickUrl")) {
				adItem.setMonitorClickUrl(jsonObject
						.optString("monitorClickUrl"));
			}

			// getString renders a nested array as its JSON text and a string value as itself, so
			// both forms are reparsed into a JSONArray here.
			if (jsonObject.has("monitorList")) {
				try {
					String monitorList = jsonObject.getString("monitorList");
					JSONArray monitorListJsonArray = new JSONArray(monitorList);

					// A failing element, such as a non-object entry, stops the loop. Monitors
					// added before it stay on the item, and the error is only printed.
					for (int i = 0; i < monitorListJsonArray.length(); i++) {
						JSONObject jo = monitorListJsonArray.getJSONObject(i);
						Monitor monitor = new Monitor();
						monitor.monitor = jo.optString("monitor");
						monitor.monitorShowUrl = jo
								.optString("monitorShowUrl");
						monitor.monitorClickUrl = jo
								.optString("monitorClickUrl");
						adItem.addMonitor(monitor);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// the single top-level monitor fields are moved into the monitor list
			if (!TextUtils.isEmpty(adItem.getMonitor())
					|| !TextUtils.isEmpty(adItem.getMonitorShowUrl())
					|| !TextUtils.isEmpty(adItem.getMonitorClickUrl())) {
				// The merged entry is appended after any monitorList entries. Example: only
				// monitorShowUrl "u" present gives one Monitor ("", "u", "").
				Monitor monitor = new Monitor();
				monitor.monitor = adItem.getMonitor();
				monitor.monitorShowUrl = adItem.getMonitorShowUrl();
				monitor.monitorClickUrl = adItem.getMonitorClickUrl();
				adItem.addMonitor(monitor);

				// After clearing, the getters return empty strings, so toJson writes "" for these
				// three top-level keys.
				adItem.setMonitor("");
				adItem.setMonitorShowUrl("");
				adItem.setMonitorClickUrl("");
			}

			// First of two passes over the same eventTrack array. This pass builds EventTrackItem
			// objects; the pass further down builds VideoMonitor objects.
			if (jsonObject.has("eventTrack")) {
				List<EventTrackItem> trackItems = new ArrayList<EventTrackItem>();

				try {
					String eventTrack = jsonObject.getString("eventTrack");
					JSONArray eventTrackJsonArray = new JSONArray(eventTrack);
					// Every item gets its own TrackObjectMap and TrackMap even when the JSON has
					// neither key, so both getters return non-null objects for items parsed here.
					for (int i = 0; i < eventTrackJsonArray.length(); i++) {
						TrackObjectMap trackObjectMap = new TrackObjectMap();
						TrackMap trackMap = new TrackMap();
						JSONObject jo = eventTrackJsonArray.getJSONObject(i);

						EventTrackItem trackItem = new EventTrackItem();
						trackItem.setMonitor(jo.optString("monitor"));

						// A JSON null value is skipped. A value that is present but is not an
						// object makes getJSONObject throw, and the catch at the end of this pass
						// then stops processing the remaining items.
						if (jo.has("trackObjectMap")
								&& !jo.isNull("trackObjectMap")) {

							JSONObject trackObjectMapJO = jo
									.getJSONObject("trackObjectMap");

							if (trackObjectMapJO != null) {
								// Each entry gives a url and an event_interval delay; a missing
								// interval reads as 0. An empty array leaves the delay-exposure
								// list as TrackObjectMap's default, because the list is set only
								// when non-empty.
								if (trackObjectMapJO.has("delay_exp")) {
									JSONArray delayExpArray = trackObjectMapJO
											.getJSONArray("delay_exp");
									if (delayExpArray != null) {
										List<DelayExposure> delayExposureUrls = new ArrayList<DelayExposure>();
										for (int j = 0; j < delayExpArray
												.length(); j++) {
											JSONObject jobj = delayExpArray
													.getJSONObject(j);
											DelayExposure delayExposure = new DelayExposure();
											delayExposure.url = jobj.optString("url");
											delayExposure.delay = jobj
													.optInt("event_interval");
											delayExposureUrls
													.add(delayExposure);
										}

										if (delayExposureUrls.size() > 0) {
											trackObjectMap
													.setDelayExposures(delayExposureUrls);
										}
									}
								}

								// Same pattern as delay_exp. video_valid_play_duration becomes the
								// duration and defaults to 0 when absent.
								if (trackObjectMapJO.has("valid")) {
									JSONArray validArray = trackObjectMapJO
											.getJSONArray("valid");
									if (validArray != null) {
										List<ValidPlay> validUrls = new ArrayList<ValidPlay>();
										for (int j = 0; j < validArray.length(); j++) {
											JSONObject jobj = validArray
													.getJSONObject(j);
											ValidPlay validPlay = new ValidPlay();
											validPlay.url = jobj
													.optString("url");
											validPlay.duration = jobj
													.optInt("video_valid_play_duration");
											validUrls.add(validPlay);
										}

										if (validUrls.size() > 0) {
											trackObjectMap
													.setValidPlays(validUrls);
										}
									}
								}

								// Entries that are not JSON objects make getJSONObject throw
								// before the null check can run. Missing minShowSec, needClick or
								// minStaySec values read as 0.
								if (trackObjectMapJO.has("reward")) {
									JSONArray rewardArray = trackObjectMapJO
											.getJSONArray("reward");
									if (rewardArray != null) {
										List<Reward> rewardUrls = new ArrayList<Reward>();
										for (int j = 0; j < rewardArray
												.length(); j++) {
											JSONObject jobj = rewardArray
													.getJSONObject(j);
											if (jobj != null) {
												Reward reward = new Reward();
												reward.url = jobj
														.optString("url");
												reward.minShowSec = jobj
														.optInt("minShowSec");
												reward.needClick = jobj
														.optInt("needClick");

												reward.minStaySec = jobj
														.optInt("minStaySec");
												rewardUrls.add(reward);
											}

										}
										
										if (rewardUrls.size() > 0) {
											trackObjectMap.setRewards(rewardUrls);
										}
									}
								}
								
								// Only element 0 is read and the other elements are ignored.
								// toJson writes a one-element array, so this shape round-trips.
								if (trackObjectMapJO.has("rewardInfo")) {
									JSONArray rewardInfoArray = trackObjectMapJO
											.getJSONArray("rewardInfo");
									if (rewardInfoArray != null && rewardInfoArray.length() > 0) {
										JSONObject jobj = rewardInfoArray.getJSONObject(0);
										if (jobj != null) {
											RewardInfo rewardInfo = new RewardInfo();
											rewardInfo.url = jobj
													.optString("url");
											trackObjectMap.setRewardInfo(rewardInfo);
										} 
									}
								}

							}
						} 

						trackItem.setTrackObjectMap(trackObjectMap);

						// Same null and type rules as trackObjectMap: a non-object trackMap throws
						// and ends the pass.
						if (jo.has("trackMap") && !jo.isNull("trackMap")) {
							JSONObject trackMapJO = jo.getJSONObject("trackMap");
							if (trackMapJO != null) {
								// Each tracker array is copied as strings, and getString turns
								// numbers into text. Every list from here to
								// dptrackers_open_fallback is set only when it has at least one
								// entry.
								if (trackMapJO.has("dptrackers_try")) {
									JSONArray closeArray = trackMapJO
											.getJSONArray("dptrackers_try");
									if (closeArray != null) {
										List<String> closeUrls = new ArrayList<String>();
										for (int j = 0; j < closeArray.length(); j++) {
											closeUrls.add(closeArray.getString(j));
										}
										if (closeUrls.size() > 0) {
											trackMap.setDptrackersTryUrls(closeUrls);
										}
									}
								}

								if (trackMapJO.has("dptrackers")) {
									JSONArray skipArray = trackMapJO
											.getJSONArray("dptrackers");
									if (skipArray != null) {
										List<String> skipUrls = new ArrayList<String>();
										for (int j = 0; j < skipArray.length(); j++) {
											skipUrls.add(skipArray.getString(j));
										}
										if (skipUrls.size() > 0) {
											trackMap.setDptrackersUrls(skipUrls);
										}
									}
								}

								if (trackMapJO.has("dptrackers_ng")) {
									JSONArray errorArray = trackMapJO
											.getJSONArray("dptrackers_ng");
									if (errorArray != null) {
										List<String> errorUrls = new ArrayList<String>();
										for (int j = 0; j < errorArray.length(); j++) {
											errorUrls.add(errorArray.getString(j));
										}
										if (errorUrls.size() > 0) {
											trackMap.setDptrackersNgUrls(errorUrls);
										}
									}
								}

								if (trackMapJO.has("conversion")) {
									JSONArray startArray = trackMapJO
											.getJSONArray("conversion");
									if (startArray != null) {
										List<String> startUrls = new ArrayList<String>();
										for (int j = 0; j < startArray.length(); j++) {
											startUrls.add(startArray.getString(j));
										}
										if (startUrls.size() > 0) {
											trackMap.setConversionUrls(startUrls);
										}
									}
								}

								if (trackMapJO.has("downstart")) {
									JSONArray pauseArray = trackMapJO
											.getJSONArray("downstart");
									if (pauseArray != null) {
										List<String> pauseUrls = new ArrayList<String>();
										for (int j = 0; j < pauseArray.length(); j++) {
											pauseUrls.add(pauseArray.getString(j));
										}
										if (pauseUrls.size() > 0) {
											trackMap.setDownStartUrls(pauseUrls);
										}
									}
								}

								if (trackMapJO.has("downfinish")) {
									JSONArray resumeArray = trackMapJO
											.getJSONArray("downfinish");
									if (resumeArray != null) {
										List<String> resumeUrls = new ArrayList<String>();
										for (int j = 0; j < resumeArray.length(); j++) {
											resumeUrls.add(resumeArray
													.getString(j));
										}
										if (resumeUrls.size() > 0) {
											trackMap.setDownFinishUrls(resumeUrls);
										}
									}
								}

								if (trackMapJO.has("downappexists")) {
									JSONArray muteArray = trackMapJO
											.getJSONArray("downappexists");
									if (muteArray != null) {
										List<String> muteUrls = new ArrayList<String>();
										for (int j = 0; j < muteArray.length(); j++) {
											muteUrls.add(muteArray.getString(j));
										}
										if (muteUrls.size() > 0) {
											trackMap.setDownAppExistsUrls(muteUrls);
										}
									}
								}

								if (trackMapJO.has("downopen")) {
									JSONArray unmuteArray = trackMapJO
											.getJSONArray("downopen");
									if (unmuteArray != null) {
										List<String> unmuteUrls = new ArrayList<String>();
										for (int j = 0; j < unmuteArray.length(); j++) {
											unmuteUrls.add(unmuteArray
													.getString(j));
										}
										if (unmuteUrls.size() > 0) {
											trackMap.setDownOpenUrls(unmuteUrls);
										}
									}
								}

								if (trackMapJO.has("installstart")) {
									JSONArray fullscreenArray = trackMapJO
											.getJSONArray("installstart");
									if (fullscreenArray != null) {
										List<String> fullscreenUrls = new ArrayList<String>();
										for (int j = 0; j < fullscreenArray
												.length(); j++) {
											fullscreenUrls.add(fullscreenArray
													.getString(j));
										}
										if (fullscreenUrls.size() > 0) {
											trackMap.setInstallStartUrls(fullscreenUrls);
										}
									}
								}

								if (trackMapJO.has("installfinish")) {
									JSONArray exitFullscreenArray = trackMapJO
											.getJSONArray("installfinish");
									if (exitFullscreenArray != null) {
										List<String> exitFullscreenUrls = new ArrayList<String>();
										for (int j = 0; j < exitFullscreenArray
												.length(); j++) {
											exitFullscreenUrls
													.add(exitFullscreenArray
															.getString(j));
										}
										if (exitFullscreenUrls.size() > 0) {
											trackMap.setInstallFinishUrls(exitFullscreenUrls);
										}
									}
								}

								if (trackMapJO.has("close")) {
									JSONArray replayArray = trackMapJO
											.getJSONArray("close");
									if (replayArray != null) {
										List<String> replayUrls = new ArrayList<String>();
										for (int j = 0; j < replayArray.length(); j++) {
											replayUrls.add(replayArray.getString(j));
										}
										if (replayUrls.size() > 0) {
											trackMap.setCloseUrls(replayUrls);
										}
									}
								}

								if (trackMapJO.has("click_form")) {
									JSONArray downloadArray = trackMapJO
											.getJSONArray("click_form");
									if (downloadArray != null) {
										List<String> downloadUrls = new ArrayList<String>();
										for (int j = 0; j < downloadArray.length(); j++) {
											downloadUrls.add(downloadArray
													.getString(j));
										}
										if (downloadUrls.size() > 0) {
											trackMap.setClickFormUrls(downloadUrls);
										}
									}
								}

								if (trackMapJO.has("call_app")) {
									JSONArray landingArray = trackMapJO
											.getJSONArray("call_app");
									if (landingArray != null) {
										List<String> landingUrls = new ArrayList<String>();
										for (int j = 0; j < landingArray.length(); j++) {
											landingUrls.add(landingArray
													.getString(j));
										}

										if (landingUrls.size() > 0) {
											trackMap.setCallAppUrls(landingUrls);
										}
									}
								}

								if (trackMapJO.has("bid_win")) {
									JSONArray deeplinkArray = trackMapJO
											.getJSONArray("bid_win");
									if (deeplinkArray != null) {
										List<String> deeplinkUrls = new ArrayList<String>();
										for (int j = 0; j < deeplinkArray.length(); j++) {
											deeplinkUrls.add(deeplinkArray
													.getString(j));
										}
										if (deeplinkUrls.size() > 0) {
											trackMap.setBidWinUrls(deeplinkUrls);
										}
									}
								}

								if (trackMapJO.has("bid_loss")) {
									JSONArray viewableArray = trackMapJO
											.getJSONArray("bid_loss");
									if (viewableArray != null) {
										List<String> viewableUrls = new ArrayList<String>();
										for (int j = 0; j < viewableArray.length(); j++) {
											viewableUrls.add(viewableArray
													.getString(j));
										}
										if (viewableUrls.size() > 0) {
											trackMap.setBidLossUrls(viewableUrls);
										}
									}
								}

								if (trackMapJO
										.has("dptrackers_check_installed")) {
									JSONArray clickArray = trackMapJO
											.getJSONArray("dptrackers_check_installed");
									if (clickArray != null) {
										List<String> clickUrls = new ArrayList<String>();
										for (int j = 0; j < clickArray.length(); j++) {
											clickUrls.add(clickArray
													.getString(j));
										}

										if (clickUrls.size() > 0) {
											trackMap.setDptrackersCheckInstalledUrls(clickUrls);
										}
									}
								}

								if (trackMapJO.has("dptrackers_open_fallback")) {
									JSONArray impressionArray = trackMapJO
											.getJSONArray("dptrackers_open_fallback");
									if (impressionArray != null) {
										List<String> impressionUrls = new ArrayList<String>();
										for (int j = 0; j < impressionArray.length(); j++) {
											impressionUrls.add(impressionArray
													.getString(j));
										}
										if (impressionUrls.size() > 0) {
											trackMap.setDptrackersOpenFallbackUrls(impressionUrls);
										}
									}
								}

								// The video-progress keys from here on use optJSONArray and
								// SdkUtil.toStringList, and they set the result unconditionally.
								// An empty array, or a non-array value for which optJSONArray
								// yields null, still reaches the setter as whatever toStringList
								// returns.
								if (trackMapJO.has("start")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("start");
									List<String> impressionUrls = SdkUtil.toStringList(trackerArray);
									trackMap.setStartUrls(impressionUrls);
								}
								if (trackMapJO.has("pause")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("pause");
									List<String> impressiontrackers = SdkUtil.toStringList(trackerArray);
									trackMap.setPauseUrls(impressiontrackers);
								}
								if (trackMapJO.has("resume")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("resume");
									List<String> impressiontrackers = SdkUtil.toStringList(trackerArray);
									trackMap.setResumeUrls(impressiontrackers);
								}
								if (trackMapJO.has("endUrls")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("endUrls");
									List<String> impressiontrackers = SdkUtil.toStringList(trackerArray);
									trackMap.setEndUrls(impressiontrackers);
								}
								if (trackMapJO.has("complete")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("complete");
									List<String> completes = SdkUtil.toStringList(trackerArray);
									trackMap.setCompleteUrls(completes);
								}
								if (trackMapJO.has("firstQuartile")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("firstQuartile");
									List<String> completes = SdkUtil.toStringList(trackerArray);
									trackMap.setFirstQuartileUrls(completes);
								}
								if (trackMapJO.has("thirdQuartile")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("thirdQuartile");
									List<String> completes = SdkUtil.toStringList(trackerArray);
									trackMap.setThirdQuartileUrls(completes);
								}
								if (trackMapJO.has("midpoint")) {
									JSONArray trackerArray = trackMapJO.optJSONArray("midpoint");
									List<String> completes = SdkUtil.toStringList(trackerArray);
									trackMap.setMidpointUrls(completes);
								}

							}

						}

						// Both maps are attached to the item even when no tracker keys were found.
						trackItem.setTrackMap(trackMap);

						trackItems.add(trackItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The list is set even when the array was empty or parsing stopped early, so the
				// item then holds an empty or partial list.
				adItem.setEventTrackItems(trackItems);
			}

			// content, ad_loc, ad_type, ad_source and expired_time use throwing getters, so a
			// wrong type on any of them makes fromJson return null.
			if (jsonObject.has("content")) {
				adItem.setContent(jsonObject.getString("content"));
			}
			if (jsonObject.has("ad_loc")) {
				adItem.setAdLoc(jsonObject.getInt("ad_loc"));
			}
			if (jsonObject.has("ad_type")) {
				adItem.setAdType(jsonObject.getInt("ad_type"));
			}
			if (jsonObject.has("ad_source")) {
				adItem.setAdSource(jsonObject.getInt("ad_source"));
			}

			if (jsonObject.has("expired_time")) {
				adItem.setExpireTime(jsonObject.getLong("expired_time"));
			}

			// Always set: optInt gives 0 when supportCache is missing or not numeric.
			adItem.setSupportCache(jsonObject.optInt("supportCache"));

			if (jsonObject.has("loop_time")) {
				adItem.setLoopTime(jsonObject.optInt("loop_time"));
			}
			if (jsonObject.has("video_url")) {
				adItem.setVideoURL(jsonObject.getString("video_url"));
			}
			if (jsonObject.has("detail_title")) {
				adItem.setDetailTitle(jsonObject.getString("detail_title"));
			}

			// optString returns "" for a missing key, so these fields end up as empty strings
			// rather than null after fromJson.
			adItem.setDownloadUrl(jsonObject.optString("download_url"));
			adItem.setGifUrl(jsonObject.optString("gif_url"));
			adItem.setSponsor(jsonObject.optString("sponsor"));
			adItem.setSponsorAvatar(jsonObject.optString("sponsor_avatar"));
			adItem.setSponsorName(jsonObject.optString("sponsor_name"));
			adItem.setCoverUrl(jsonObject.optString("cover_url"));
			adItem.setCoverSize(jsonObject.optString("cover_size"));
			adItem.setWenmanType(jsonObject.optBoolean("wenmanType"));
			adItem.setWenmanExt(jsonObject.optString("wenmanExt"));
			// The key names come from AdResponse constants, and toJson uses the same constants, so
			// they must stay aligned.
			adItem.setReqUid(jsonObject.optString(AdResponse.reqUidKey));
			adItem.setReqId(jsonObject.optString(AdResponse.reqIdKey));
			adItem.setPreload(jsonObject.optInt(AdResponse.preloadKey));
			adItem.setSlotId(jsonObject.optString("slotId"));
			adItem.setSlotType(jsonObject.optInt("slotIdType"));

			adItem.setBidPriority(jsonObject.optInt("bidPriority"));

			// The explicit fallback of 0 matches optInt's own default, so a missing groupNum and
			// an explicit 0 look the same.
			adItem.setGroupNum(jsonObject.optInt("groupNum", 0));

			adItem.setAdAmbiance(jsonObject.optJSONObject("adAmbiance"));
			adItem.setAdPromotional(jsonObject.optJSONObject("adPromotional"));

			// optString also turns a numeric value into text, so 3 becomes "3" and then 3.00.
			// Rounding is toward negative infinity: "12.345" gives 12.34 and "-1.005" gives -1.01.
			// Unparseable text throws NumberFormatException, which is swallowed, leaving bidPrice
			// unset.
			String bidPrice = jsonObject.optString("bidPrice");
			if (!TextUtils.isEmpty(bidPrice)) {
				try {
					adItem.setBidPrice((new BigDecimal(bidPrice)).setScale(2, RoundingMode.FLOOR));
				} catch (Exception e) {

				}
			}

			String bidFactor = jsonObject.optString("bidFactor");

			// bidFactor is never left unset. A missing or unparseable value becomes 1 (scale 0,
			// written back as "1"), and a parsed one is floored to two places, for example "0.999"
			// gives 0.99.
			if (TextUtils.isEmpty(bidFactor)) {
				adItem.setBidFactor(BigDecimal.valueOf(1));
			} else {
				try {
					adItem.setBidFactor((new BigDecimal(bidFactor)).setScale(2, RoundingMode.FLOOR));
				} catch (Exception e) {
					adItem.setBidFactor(BigDecimal.valueOf(1));
				}
			}

			// optInt gives 0 when bidMode is absent.
			adItem.setBidMode(jsonObject.optInt("bidMode"));

			String bidFloor = jsonObject.optString("bidFloor");
			// Same handling as bidPrice: floored to two decimals and left unset on empty or bad
			// input.
			if (!TextUtils.isEmpty(bidFloor)) {
				try {
					adItem.setBidFloor((new BigDecimal(bidFloor)).setScale(2, RoundingMode.FLOOR));
				} catch (Exception e) {

				}
			}
			// The video monitor at index i is stored under the key AdResponse.vdCodes[i]. toJson
			// walks the same array by index, so reordering vdCodes changes which index each key
			// maps to.
			for (int i = 0; i < AdResponse.vdCodes.length; i++) {
				if (jsonObject.has(AdResponse.vdCodes[i]))
					adItem.setVideoMonitor(i,
							jsonObject.getString(AdResponse.vdCodes[i]));
			}
			// A failing element stops the loop, but the elements read so far are still stored. The
			// list is set even when it is empty.
			if (jsonObject.has("res_url_detail")) {
				List<DetailElement> resUrlDetail = new ArrayList<DetailElement>();
				try {
					JSONArray detailArray = jsonObject
							.getJSONArray("res_url_detail");
					for (int i = 0; i < detailArray.length(); i++) {
						JSONObject jo = detailArray.getJSONObject(i);
						DetailElement element = new DetailElement();
						element.setImg(jo.optString("img"));
						element.setImgMd5(jo.optString("imgMd5"));
						element.setImgSize(jo.optString("imgSize"));
						element.setSize(jo.optString("size"));
						resUrlDetail.add(element);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adItem.setResUrlDetail(resUrlDetail);
			}
			// getJSONArray throws when res_url is not an array, which ends the whole parse.
			// Example: ["a","b"] sets imgURL "a" and allImageUrl {"a","b"}. An empty array sets
			// neither.
			if (jsonObject.has("res_url")) {
				JSONArray imgArray = jsonObject.getJSONArray("res_url");

				if (imgArray != null && imgArray.length() > 0) {
					String[] allImgArray = new String[imgArray.length()];
					int length = imgArray.length();
					for (int i = 0; i < length; i++) {

						String imgUrl = imgArray.optString(i);
						if (i == 0) {
							adItem.setImgURL(imgUrl);
						}
						allImgArray[i] = imgUrl;
					}

					adItem.setAllImageUrl(allImgArray);
				}
			}

			// A non-object extra_data throws and makes fromJson return null. getJSONObject throws
			// rather than return null here.
			if (jsonObject.has("extra_data")) {
				JSONObject jo2 = jsonObject.getJSONObject("extra_data");
				if (jo2 != null) {
					ExtraData ed = new ExtraData();
					ed.setAdformId(jo2
							.optString("adform_id"));
					ed.setSponsorAdId(jo2
							.optString("sponsor_ad_id"));
					ed.setSponsorName(jo2
							.optString("sponsor_name"));

					ed.setTrackParamKey(jo2
							.optString("track_param_key"));

					ed.setTrackParamValue(jo2
							.optString("track_param_value"));

					ed.setShowAdFlag(jo2.optInt("showAdFlag"));
					ed.setNonFullScreen(jo2.optInt("non_full_screen"));
					ed.setExposureLimit(jo2.optInt("exposure_limit"));
					// Kept only when the array has exactly two entries. Example: [9,16] becomes
					// {9,16}, while [9] or [1,2,3] are ignored. A non-numeric entry makes getInt
					// throw, and the whole parse then fails.
					if (jo2.has("scale_limit")) {
						JSONArray arr = jo2.getJSONArray("scale_limit");
						if (arr.length() == 2)
							ed.setScaleLimit(new int[] { arr.getInt(0), arr.getInt(1) });
					}

					ed.setBootImgXMode(jo2.optInt("boot_img_x_mode"));
					ed.setAdSourceName(jo2.optString("ad_source_name"));
					ed.setLockClickArea(jo2.optInt("lock_click_area"));
					ed.setUpslideRange(jo2.optInt("upslide_range"));
					ed.setPos(jo2.optString("pos"));
					ed.setShowCreativity(jo2.optInt("show_creativity"));
					ed.setCanClose(jo2.optInt("canClose"));
					// The explicit false default makes a missing canReward read as false.
					ed.setCanReward(jo2.optBoolean("canReward", false));
					ed.setShakeSpeedThreshold(jo2.optInt("shake_speed_threshold"));
					ed.setShakeTimerInterval(jo2.optInt("shake_timer_interval"));
					ed.setRockSpeed(jo2.optInt("rock_speed"));
					ed.setRockCount(jo2.optInt("rock_count"));
					ed.setRockAngle(jo2.optInt("rock_angle"));
					ed.setSwingAngle(jo2.optInt("swing_angle"));
					ed.setAdvertiserType(jo2.optString("advertiser_type"));
					ed.setUseTemplate(jo2.optInt("useTemplate"));

					// Created and attached even without a reward key, so getRewardSetting is
					// non-null for every ExtraData built here, holding RewardSetting's defaults in
					// that case.
					RewardSetting rewardSetting = new RewardSetting();
					if (jo2.has("reward")) {
						JSONObject rewardJo = jo2.optJSONObject("reward");
						if (rewardJo != null) {
							rewardSetting.setMinSkipSec(rewardJo
									.optInt("minSkipSec"));
							rewardSetting.setSilentMode(rewardJo
									.optInt("silentMode"));
						}
					}

					ed.setRewardSetting(rewardSetting);

					ed.setYlhToken(jo2.optString("ylhToken"));

					// Same pattern as bidPrice, but floored to four places. Example: "0.123456"
					// gives 0.1234. A bad value leaves apiMaxPrice unset.
					String apiMaxPrice = jo2.optString("apiMaxPrice");
					if (!TextUtils.isEmpty(apiMaxPrice)) {
						try {
							ed.setApiMaxPrice((new BigDecimal(apiMaxPrice)).setScale(4, RoundingMode.FLOOR));
						} catch (Exception e) {

						}
					}

					ed.setApiMaxPriceType(jo2.optInt("apiMaxPriceType"));

					ed.setCsjToken(jo2.optString("csjToken"));
					ed.setCsjAdm(jo2.optString("csjAdm"));

					// The list is always attached and is empty when targetScenes is missing. A
					// failure partway through keeps the scenes read before it.
					List<String> targetScenes = new ArrayList<>();
					try {
						JSONArray jsonArray = jo2.optJSONArray("targetScenes");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								targetScenes.add(jsonArray.getString(i));
							}
						}
					} catch (Exception e) {
					}
					ed.setTargetScenes(targetScenes);

					adItem.setExtraData(ed);
				}
			}

			// Unlike the first pass, this needs eventTrack to be a real JSON array. A string
			// holding array text makes getJSONArray throw here, and the whole item is then
			// dropped. A non-object element does the same.
			if (jsonObject.has("eventTrack")) {
				JSONArray jsonArray = jsonObject.getJSONArray("eventTrack");

				if (null != jsonArray && jsonArray.length() > 0) {
					List<VideoMonitor> list = new ArrayList<VideoMonitor>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						VideoMonitor monitor = new VideoMonitor();

						monitor.setMonitor(jsonObject2
								.optString("monitor"));

						// optJSONObject passes null when an entry has no trackMap object, and
						// VideoTrackMap.fromJson decides what that produces.
						monitor.setTrackMap(VideoTrackMap.fromJson(jsonObject2
								.optJSONObject("trackMap")));

						list.add(monitor);
					}

					adItem.setVideoMonitors(list);
				}
			}

			// Cleared so the map holds only parameters from this JSON.
			adItem.getActionParams().clear();

			// The action and its parameters share one try. A missing or non-numeric action skips
			// all parameters. A missing action_params keeps the action but adds no parameters. An
			// empty action_params object makes names() return null, and the resulting exception
			// lands here. Each case only logs, and the item is still returned.
			try {
				adItem.setAction(jsonObject.getInt("action"));
				JSONObject param_json = jsonObject.getJSONObject("action_params");
				for (int i = 0; i < param_json.names().length(); i++) {
					String key = param_json.names().get(i).toString();
					// getString renders a JSON null as text rather than returning null, so the
					// isNull check is what maps null parameters to an empty string.
					String value = param_json.getString(key);
					if (value != null && !param_json.isNull(key)) {
						// String.replace swaps every literal occurrence of the placeholder for
						// Tools.sha1 of the device id.
						value = value.replace("[netease||id]",
								Tools.sha1(DeviceInfo.getDeviceId()));

						// The host is matched with indexOf greater than 0, so the name must appear
						// after the first character. Example: "v.admaster.com.cn" gives index 2
						// and is rewritten, while "admaster.com" gives index 0 and is not. A URI
						// that fails to parse, or a relative one whose null host throws on
						// toLowerCase, leaves the value unchanged.
						if (adItem.getAction() == AdItem.ACTION_OPEN_URL) {
							try {
								URI uri = new URI(value);
								String host = uri.getHost();
								if (host.toLowerCase().indexOf("admaster") > 0) {
									value = MMATracking.replaceAdmasterParams(value);
								} else if (host.toLowerCase().indexOf("miaozhen") > 0) {
									value = MMATracking.replaceMiaozhenParams(value);
								} 
							} catch (Exception e) {
							}
						}

					} else {
						value = "";
					}
					// Each name from action_params is stored, including ones whose URL rewrite
					// failed. Those keep their value after the placeholder step.
					adItem.getActionParams().put(key, value);
				}
			} catch (Exception e1) {
				Log.e("fromJSON", "e: " + e1);
			}

			// A wrongly typed callback is ignored here instead of failing the parse.
			if (jsonObject.has("callback")) {
				try {

					adItem.setCallback(jsonObject.getString("callback"));
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			// Reached only by JSONExceptions that no inner catch handles, such as type mismatches
			// on the throwing getters above.
			return null;
		}

		return adItem;
	}


	/**
	 * 将广告实例转换为json字符串
	 * 
	 * @param adItem
	 *            广告实例
	 * @return 性成的json字符串
	 */
	public static String toJson(AdItem adItem) {
		// On a JSONException the output is not null: the catch at the end prints it and returns
		// whatever keys were added so far. For example, a NaN or infinite ratio makes put throw,
		// and the output then holds only the keys added before it.
		JSONObject jo = new JSONObject();
		try {
			// Putting a null value removes the key rather than writing JSON null, so null string
			// fields are absent from the output and fromJson then sees them as missing.
			jo.put("id", adItem.getId());
			jo.put("ad_id", adItem.getAdId());
			jo.put("flight_id", adItem.getFlightId());
			jo.put("ratio", adItem.getRate());
			jo.put("style", adItem.getStyle());
			jo.put("main_title", adItem.getTitle1());
			jo.put("button_title", adItem.getButtonTitle());
			jo.put("sub_title", adItem.getTitle2());

			jo.put("location", adItem.getLocation());
			jo.put("customLocation", adItem.getCustomLocation());

			jo.put("show_num", adItem.getShowNum());
			jo.put("show_time", adItem.getShowTime());
			jo.put("ad_loc", adItem.getAdLoc());
			jo.put("ad_type", adItem.getAdType());

			jo.put("ad_source", adItem.getAdSource());
			jo.put("expired_time", adItem.getExpireTime());
			jo.put("supportCache", adItem.getSupportCache());

			jo.put("video_url", adItem.getVideoURL());

			jo.put("loop_time", adItem.getLoopTime());

			jo.put("download_url", adItem.getDownloadUrl());
			jo.put("gif_url", adItem.getGifUrl());

			jo.put("content", adItem.getContent());

			// Written as a nested array. fromJson reads it through getString and reparses it,
			// which accepts that form.
			List<Monitor> list = adItem.getMonitorList();
			if (list != null && list.size() > 0) {
				JSONArray ja = new JSONArray();
				for (Monitor m : list) {
					JSONObject jobj = new JSONObject();
					jobj.put("monitor", m.monitor);
					jobj.put("monitorShowUrl", m.monitorShowUrl);
					jobj.put("monitorClickUrl", m.monitorClickUrl);

					ja.put(jobj);
				}
				jo.put("monitorList", ja);
			}
			
			
			// The array is created even when there are no track items, so video monitors can still
			// be appended to it further down.
			List<EventTrackItem> trackItems = adItem.getEventTrackItems();
			
			JSONArray eventTrackArray = new JSONArray();
			
			if (trackItems != null && trackItems.size() > 0) {
				for (int i = 0; i < trackItems.size(); i++) {
					EventTrackItem trackItem = trackItems.get(i);
					JSONObject etItem = new JSONObject();
					etItem.put("monitor", trackItem.getMonitor());
					
					// Items parsed by fromJson always have both maps, so this branch normally
					// runs. An item built elsewhere may skip it.
					if (trackItem.getTrackObjectMap() != null) {
						JSONObject trackObjectMap = new JSONObject();
						TrackObjectMap objectMap = trackItem.getTrackObjectMap();
						List<DelayExposure> delayExposures = objectMap.getDelayExposures();
						
						
						if (delayExposures != null) {
							JSONArray delayarrays = new JSONArray();
							for (int j = 0; j < delayExposures.size(); j++) {
								DelayExposure delayExposure = delayExposures.get(j);
								JSONObject jobj = new JSONObject();
								// The null url is replaced inside the item itself, not only in the
								// output, because putting null would drop the url key.
								if (delayExposure.url == null) {
									delayExposure.url = "";
								}
								jobj.put("url", delayExposure.url);
								jobj.put("event_interval", delayExposure.delay);
								delayarrays.put(j, jobj);
							}
							trackObjectMap.put("delay_exp", delayarrays);
						}
						
						
						List<ValidPlay> validPlays = objectMap.getValidPlays();
						
						if (validPlays != null) {
							JSONArray validarrays = new JSONArray();
							for (int j = 0; j < validPlays.size(); j++) {
								ValidPlay validPlay = validPlays.get(j);
								JSONObject jobj = new JSONObject();
								if (validPlay.url == null) {
									validPlay.url = "";
								}
								jobj.put("url", validPlay.url);
								jobj.put("video_valid_play_duration", validPlay.duration);
								validarrays.put(j, jobj);
							}
							trackObjectMap.put("valid", validarrays);
						}
						
						
						List<Reward> rewards = objectMap.getRewards();
						
						if (rewards != null) {
							JSONArray rewardArrays = new JSONArray();
							for (int j = 0; j < rewards.size(); j++) {
								Reward reward = rewards.get(j);
								JSONObject jobj = new JSONObject();
								if (reward.url == null) {
									reward.url = "";
								}
								jobj.put("url", reward.url);
								jobj.put("minShowSec", reward.minShowSec);
								jobj.put("needClick", reward.needClick);
								jobj.put("minStaySec", reward.minStaySec);
								rewardArrays.put(j, jobj);
							}
							trackObjectMap.put("reward", rewardArrays);
						}
						
						RewardInfo rewardInfo = objectMap.getRewardInfo();
						
						// Written as a one-element array because fromJson reads only element 0 of
						// rewardInfo.
						if (rewardInfo != null) {
							JSONArray rewardInfoArrays = new JSONArray();
							JSONObject jobj = new JSONObject();
							if (rewardInfo.url == null) {
								rewardInfo.url = "";
							}
							jobj.put("url", rewardInfo.url);
							rewardInfoArrays.put(0, jobj);
							trackObjectMap.put("rewardInfo", rewardInfoArrays);
						}
						
						etItem.put("trackObjectMap", trackObjectMap);
					}
					
					if (trackItem.getTrackMap() != null) {
						
						JSONObject trackMapJO = new JSONObject();
						TrackMap trackMap = trackItem.getTrackMap();
						// Each list is written whenever it is non-null, including empty lists.
						// fromJson never sets an empty list for these keys, so an empty array
						// reads back as the TrackMap default.
						List<String> closeUrls = trackMap.getDptrackersTryUrls();
						if (null != closeUrls) {
							JSONArray closeArray = new JSONArray();
							for (int i2 = 0; i2 < closeUrls.size(); i2++) {
								closeArray.put(i2, closeUrls.get(i2));
							}
							
							trackMapJO.put("dptrackers_try", closeArray);
						}

						List<String> skipUrls = trackMap.getDptrackersUrls();

						if (null != skipUrls) {
							JSONArray skipArray = new JSONArray();
							for (int i2 = 0; i2 < skipUrls.size(); i2++) {
								skipArray.put(i2, skipUrls.get(i2));
							}

							trackMapJO.put("dptrackers", skipArray);
						}

						List<String> errorUrls = trackMap.getDptrackersNgUrls();
						if (null != errorUrls) {
							JSONArray errorArray = new JSONArray();
							for (int i2 = 0; i2 < errorUrls.size(); i2++) {
								errorArray.put(i2, errorUrls.get(i2));
							}
							trackMapJO.put("dptrackers_ng", errorArray);
						}

						List<String> startUrls = trackMap.getConversionUrls();
						if (null != startUrls) {
							JSONArray startArray = new JSONArray();
							for (int i2 = 0; i2 < startUrls.size(); i2++) {
								startArray.put(i2, startUrls.get(i2));
							}

							trackMapJO.put("conversion", startArray);
						}
						List<String> pauseUrls = trackMap.getDownStartUrls();
						if (null != pauseUrls) {
							JSONArray pauseArray = new JSONArray();
							for (int i2 = 0; i2 < pauseUrls.size(); i2++) {
								pauseArray.put(i2, pauseUrls.get(i2));
							}

							trackMapJO.put("downstart", pauseArray);
						}

						List<String> resumeUrls = trackMap.getDownFinishUrls();
						if (null != resumeUrls) {
							JSONArray resumeArray = new JSONArray();
							for (int i2 = 0; i2 < resumeUrls.size(); i2++) {
								resumeArray.put(i2, resumeUrls.get(i2));
							}
							trackMapJO.put("downfinish", resumeArray);
						}

						List<String> muteUrls = trackMap.getDownAppExistsUrls();
						if (null != muteUrls) {
							JSONArray muteArray = new JSONArray();
							for (int i2 = 0; i2 < muteUrls.size(); i2++) {
								muteArray.put(i2, muteUrls.get(i2));
							}

							trackMapJO.put("downappexists", muteArray);
						}

						List<String> unmuteUrls = trackMap.getDownOpenUrls();
						if (null != unmuteUrls) {
							JSONArray unmuteArray = new JSONArray();
							for (int i2 = 0; i2 < unmuteUrls.size(); i2++) {
								unmuteArray.put(i2, unmuteUrls.get(i2));
							}
							trackMapJO.put("downopen", unmuteArray);
						}

						List<String> fullscreenUrls = trackMap.getInstallStartUrls();
						if (null != fullscreenUrls) {
							JSONArray fullscreenArray = new JSONArray();
							for (int i2 = 0; i2 < fullscreenUrls.size(); i2++) {
								fullscreenArray.put(i2, fullscreenUrls.get(i2));
							}
							trackMapJO.put("installstart", fullscreenArray);
						}

						List<String> exitFullscreenUrls = trackMap.getInstallFinishUrls();
						if (null != exitFullscreenUrls) {
							JSONArray exitFullscreenArray = new JSONArray();
							for (int i2 = 0; i2 < exitFullscreenUrls.size(); i2++) {
								exitFullscreenArray.put(i2, exitFullscreenUrls.get(i2));
							}

							trackMapJO.put("installfinish", exitFullscreenArray);
						}

						List<String> replayUrls = trackMap.getCloseUrls();
						if (null != replayUrls) {
							JSONArray replayArray = new JSONArray();
							for (int i2 = 0; i2 < replayUrls.size(); i2++) {
								replayArray.put(i2, replayUrls.get(i2));
							}
							trackMapJO.put("close", replayArray);
						}

						List<String> downloadUrls = trackMap.getClickFormUrls();
						if (null != downloadUrls) {
							JSONArray downloadArray = new JSONArray();
							for (int i2 = 0; i2 < downloadUrls.size(); i2++) {
								downloadArray.put(i2, downloadUrls.get(i2));
							}
							trackMapJO.put("click_form", downloadArray);
						}

						List<String> landingUrls = trackMap.getCallAppUrls();
						if (null != landingUrls) {
							JSONArray landingArray = new JSONArray();
							for (int i2 = 0; i2 < landingUrls.size(); i2++) {
								landingArray.put(i2, landingUrls.get(i2));
							}

							trackMapJO.put("call_app", landingArray);
						}

						List<String> deeplinkUrls = trackMap.getBidWinUrls();
						if (null != deeplinkUrls) {
							JSONArray deeplinkArray = new JSONArray();
							for (int i2 = 0; i2 < deeplinkUrls.size(); i2++) {
								deeplinkArray.put(i2, deeplinkUrls.get(i2));
							}

							trackMapJO.put("bid_win", deeplinkArray);
						}

						List<String> viewableUrls = trackMap.getBidLossUrls();
						if (null != viewableUrls) {
							JSONArray viewableArray = new JSONArray();
							for (int i2 = 0; i2 < viewableUrls.size(); i2++) {
								viewableArray.put(i2, viewableUrls.get(i2));
							}

							trackMapJO.put("bid_loss", viewableArray);
						}
						List<String> clickUrls = trackMap.getDptrackersCheckInstalledUrls();
						if (null != clickUrls) {
							JSONArray clickArray = new JSONArray();
							for (int i2 = 0; i2 < clickUrls.size(); i2++) {
								clickArray.put(i2, clickUrls.get(i2));
							}
							trackMapJO
									.put("dptrackers_check_installed", clickArray);
						}
						List<String> impressionUrls = trackMap.getDptrackersOpenFallbackUrls();
						if (null != impressionUrls) {
							JSONArray impressionArray = new JSONArray();
							for (int i2 = 0; i2 < impressionUrls.size(); i2++) {
								impressionArray.put(i2, impressionUrls.get(i2));
							}

							trackMapJO.put("dptrackers_open_fallback",
									impressionArray);
						}
						// The video-progress lists are converted with SdkUtil.toJsonArray and are
						// written only when non-null.
						List<String> impressionURLs = trackMap.getStartUrls();
						if (null != impressionURLs) {
							trackMapJO.put("start", SdkUtil.toJsonArray(impressionURLs));
						}

						List<String> cpmURLs = trackMap.getPauseUrls();
						if (null != cpmURLs) {
							trackMapJO.put("pause", SdkUtil.toJsonArray(cpmURLs));
						}
						
						List<String> renders = trackMap.getResumeUrls();
						if (null != renders) {
							trackMapJO.put("resume", SdkUtil.toJsonArray(renders));
						}
						
						List<String> completes = trackMap.getCompleteUrls();
						if (null != completes) {
							trackMapJO.put("complete", SdkUtil.toJsonArray(completes));
						}
						List<String> queryid = trackMap.getEndUrls();
						if (null != queryid) {
							trackMapJO.put("endUrls", SdkUtil.toJsonArray(queryid));
						}
						
						List<String> quartiles = trackMap.getFirstQuartileUrls();
						if (null != quartiles) {
							trackMapJO.put("firstQuartile", SdkUtil.toJsonArray(quartiles));
						} 
						
						List<String> centers = trackMap.getThirdQuartileUrls();
						if (null != centers) {
							trackMapJO.put("thirdQuartile", SdkUtil.toJsonArray(centers));
						} 
						
						List<String> threes = trackMap.getMidpointUrls();
						if (null != threes) {
							trackMapJO.put("midpoint", SdkUtil.toJsonArray(threes));
						} 
						
						
						etItem.put("trackMap", trackMapJO);
					}
						
					eventTrackArray.put(i, etItem);
				}
				jo.put("eventTrack", eventTrackArray);
			}
			
			
			// Only non-null monitors with a track map are converted, and they are appended after
			// the track items in the same eventTrack array. Example: two track items and one
			// qualifying monitor give three entries, and fromJson then parses all three in both of
			// its passes.
			List<VideoMonitor> monitors = adItem.getVideoMonitors();
			if (monitors != null && monitors.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < monitors.size(); i++) {
					if (monitors.get(i) != null && monitors.get(i).hasTrackMap()) {
						jsonArray.put(VideoMonitor.toJson(monitors.get(i)));
					}
				}
				if (jsonArray.length() > 0) {
					for (int j = 0; j < jsonArray.length(); j++) {
						eventTrackArray.put(jsonArray.getJSONObject(j));
					}
					// Re-putting the same array object is needed when there were no track items,
					// because eventTrack was not added to the output in that case.
					jo.put("eventTrack", eventTrackArray);
				}
			}

			// After fromJson these three are empty strings, since their values were moved into
			// monitorList.
			jo.put("monitor", adItem.getMonitor());
			jo.put("monitorClickUrl", adItem.getMonitorClickUrl());
			jo.put("monitorShowUrl", adItem.getMonitorShowUrl());

			jo.put("detail_title", adItem.getDetailTitle());

			jo.put("sponsor", adItem.getSponsor());
			jo.put("sponsor_avatar", adItem.getSponsorAvatar());
			jo.put("sponsor_name", adItem.getSponsorName());
			jo.put("cover_url", adItem.getCoverUrl());
			jo.put("cover_size", adItem.getCoverSize());
			jo.put("wenmanType", adItem.isWenmanType());
			jo.put("wenmanExt", adItem.getWenmanExt());

			jo.put(AdResponse.reqUidKey, adItem.getReqUid());
			jo.put(AdResponse.reqIdKey, adItem.getReqId());
			jo.put(AdResponse.preloadKey, adItem.getPreload());
			String slotId = adItem.getSlotId();
			// A null slotId is left out, so it reads back as "" through optString.
			if (slotId != null) {
				jo.put("slotId", slotId);
			}
			jo.put("slotIdType", adItem.getSlotType());
			jo.put("bidPriority", adItem.getBidPriority());
			// Written as decimal text so fromJson can parse it with new BigDecimal. Example: 12.34
			// is written as "12.34".
			if (adItem.getBidPrice() != null) {
				jo.put("bidPrice", adItem.getBidPrice().toString());
			}
			if (adItem.getBidFactor() != null) {
				jo.put("bidFactor", adItem.getBidFactor().toString());
			}

			jo.put("bidMode", adItem.getBidMode());
			if (adItem.getBidFloor() != null) {
				jo.put("bidFloor", adItem.getBidFloor().toString());
			}

			// Walks vdCodes in the same order as fromJson. Indexes with no monitor URL are
			// skipped.
			for (int i = 0; i < AdResponse.vdCodes.length; i++) {
				String url3 = adItem.getVideoMonitor(i);
				if (url3 != null) {
					jo.put(AdResponse.vdCodes[i], url3);
				}
			}

			String[] arr = adItem.getAllImageUrl();

			// Element order is kept, so on re-read the first entry becomes imgURL again.
			if (arr != null && arr.length > 0) {
				JSONArray ja = new JSONArray();

				for (String s : arr) {
					ja.put(s);
				}
				jo.put("res_url", ja);
			}

			List<DetailElement> resUrlDetailList = adItem.getResUrlDetail();
			if (resUrlDetailList != null && resUrlDetailList.size() > 0) {
				JSONArray detailArray = new JSONArray();
				for (DetailElement e : resUrlDetailList) {
					JSONObject detailObject = new JSONObject();
					detailObject.put("img", e.getImg());
					detailObject.put("imgMd5", e.getImgMd5());
					detailObject.put("imgSize", e.getImgSize());
					detailObject.put("size", e.getSize());
					detailArray.put(detailObject);
				}
				jo.put("res_url_detail", detailArray);
			}

			ExtraData ed = adItem.getExtraData();
			if (ed != null) {
				JSONObject jo2 = new JSONObject();
				jo2.put("adform_id", ed.getAdformId());

				jo2.put("sponsor_ad_id", ed.getSponsorAdId());
				jo2.put("sponsor_name", ed.getSponsorName());
				jo2.put("track_param_key", ed.getTrackParamKey());
				jo2.put("track_param_value", ed.getTrackParamValue());

				jo2.put("showAdFlag", ed.getShowAdFlag());

				jo2.put("non_full_screen", ed.getNonFullScreen());
				jo2.put("exposure_limit", ed.getExposureLimit());

				int[] limit = ed.getScaleLimit();
				// Written only for exactly two entries, matching the rule fromJson applies when
				// reading scale_limit.
				if (limit != null && limit.length == 2) {
					JSONArray ja2 = new JSONArray();
					ja2.put(0, limit[0]);
					ja2.put(1, limit[1]);
					jo2.put("scale_limit", ja2);
				}

				jo2.put("boot_img_x_mode", ed.getBootImgXMode());
				jo2.put("ad_source_name", ed.getAdSourceName());
				jo2.put("lock_click_area", ed.getLockClickArea());
				jo2.put("upslide_range", ed.getUpslideRange());
				// A null or empty pos is written as "", so the key is always present in
				// extra_data.
				jo2.put("pos", TextUtils.isEmpty(ed.getPos()) ? "" : ed.getPos());
				jo2.put("show_creativity", ed.getShowCreativity());
				jo2.put("canClose", ed.getCanClose());
				jo2.put("canReward", ed.isCanReward());
				jo2.put("shake_speed_threshold", ed.getShakeSpeedThreshold());
				jo2.put("shake_timer_interval", ed.getShakeTimerInterval());
				jo2.put("rock_speed", ed.getRockSpeed());
				jo2.put("rock_count", ed.getRockCount());
				jo2.put("rock_angle", ed.getRockAngle());
				jo2.put("swing_angle", ed.getSwingAngle());
				jo2.put("advertiser_type", ed.getAdvertiserType());

				jo2.put("ylhToken", ed.getYlhToken());

				if (ed.getApiMaxPrice() != null) {
					jo2.put("apiMaxPrice", ed.getApiMaxPrice().toString());
				}

				jo2.put("apiMaxPriceType", ed.getApiMaxPriceType());

				jo2.put("csjToken", ed.getCsjToken());
				jo2.put("csjAdm", ed.getCsjAdm());

				jo2.put("useTemplate", ed.getUseTemplate());

				// fromJson always attaches a RewardSetting, so the reward object is normally
				// written.
				if (ed.getRewardSetting() != null) {
					JSONObject jo3 = new JSONObject();
					jo3.put("minSkipSec", ed.getRewardSetting().getMinSkipSec());
					jo3.put("silentMode", ed.getRewardSetting().getSilentMode());
					jo2.put("reward", jo3);
				}

				// Scenes are written at the top level under AdResponse.targetScenesKey, not inside
				// extra_data where fromJson reads "targetScenes". Null scenes are skipped, and the
				// key is written only when at least one scene was added.
				List<String> targetScenes = ed.getTargetScenes();
				if (targetScenes != null) {
					JSONArray jsonArray = new JSONArray();
					for (int i = 0; i < targetScenes.size(); i++) {
						String targetScene = targetScenes.get(i);
						if (targetScene != null) {
							jsonArray.put(i, targetScene);
						}
					}
					if (jsonArray.length() > 0) {
						jo.put(AdResponse.targetScenesKey, jsonArray);
					}
				}

				jo.put("extra_data", jo2);
			}

			// Written as a plain int, so fromJson's getInt reads it back.
			jo.put("action", adItem.getAction());

			JSONObject param = new JSONObject();

			// Each stored parameter is copied as is. Values from fromJson already have the
			// device-id placeholder replaced and the tracking URLs rewritten.
			Iterator<String> it = adItem.getActionParams().keySet().iterator();

			while (it.hasNext()) {
				String key = it.next();
				Object value = adItem.getActionParams().get(key);
				param.put(key, value);
			}

			jo.put("action_params", param);

			// The null check plus the inner catch keep a bad callback from failing the rest of the
			// output.
			if (adItem.getCallback() != null) {
				try {
					jo.put("callback", adItem.getCallback());
				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			// Printed only. The partially filled object is still returned below.
			e.printStackTrace();
		}

		// Compact JSON text with no indentation. Key order follows the JSONObject implementation,
		// not the order of the put calls.
		return jo.toString();
	}

}
