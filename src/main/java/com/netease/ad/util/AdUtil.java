/*
 * Static helpers for the ad SDK that verify the host app's manifest (permissions and the
 * AdActivity entry), load packaged images, build a NinePatch from a hand-made chunk, and convert
 * AdItem to and from JSON. fromJSON and toJson form a pair: toJson writes mostly the same keys
 * fromJSON reads, so an item can be stored as a string and rebuilt later. fromJSON folds the
 * standalone monitor fields into the monitor list and blanks them, which keeps a round trip from
 * adding duplicate monitors. Both conversions swallow JSON errors: fromJSON returns null for a
 * JSONException reaching its outer handler, and toJson returns whatever it had written before the
 * failure.
 */
package com.netease.ad.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ad.AdActivity;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.DetailElement;
import com.netease.ad.document.EventTrackItem;
import com.netease.ad.document.ExtraData;
import com.netease.ad.document.MMATracking;
import com.netease.ad.document.Monitor;
import com.netease.ad.document.TrackMap;
import com.netease.ad.document.VideoMonitor;
import com.netease.ad.document.VideoTrackMap;
import com.netease.ad.response.AdResponse;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtil {

	/**
	 * Tag passed to AppLog for the manifest-check errors below; it is public and not final, so
	 * other code can change it at run time.
	 */
	public static String LOG_TAG = "ad_log";
	
	/**
	 * Platform API level, read once when the class is loaded.
	 */
	public static int API_LEVEL = Build.VERSION.SDK_INT;
	
	/**
	 * 检查广告权限
	 * @param context
	 * @return
	 */
	public static boolean checkPrmission(Context context){
		// Checks INTERNET, ACCESS_NETWORK_STATE, READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE in
		// that order. The else-if chain stops at the first denied one, so only that permission is
		// logged even when several are missing, and true comes back only when all four are
		// granted.
		boolean result = false;
		
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		
		if (pm.checkPermission(android.Manifest.permission.INTERNET, packageName) == PackageManager.PERMISSION_DENIED) {
			AppLog.error(LOG_TAG, "INTERNET permissions must be enabled in AndroidManifest.xml.");
		}else if(pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, packageName) == PackageManager.PERMISSION_DENIED){
			AppLog.error(LOG_TAG, "ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml.");
		}else if(pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE, packageName) == PackageManager.PERMISSION_DENIED){
			AppLog.error(LOG_TAG, "READ_PHONE_STATE permissions must be enabled in AndroidManifest.xml.");
		}else if(pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE , packageName) == PackageManager.PERMISSION_DENIED){
			AppLog.error(LOG_TAG, "WRITE_EXTERNAL_STORAGE permissions must be enabled in AndroidManifest.xml.");
		}else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 検查AdActivity权限
	 * @param context
	 * @return
	 */
	public static boolean checkAdActivity(Context context){
		// Resolves an explicit Intent for AdActivity to read its manifest entry, then requires
		// configChanges to include keyboard, keyboardHidden and orientation. Unlike the permission
		// check, each flag is tested separately, so every missing flag is logged before false is
		// returned; an unresolved activity gives false with a single log line.
		boolean result = true;
		
		PackageManager pm = context.getPackageManager();
		ResolveInfo adActivityInfo = pm.resolveActivity(
				new Intent(context, AdActivity.class), PackageManager.MATCH_DEFAULT_ONLY);
		if (adActivityInfo != null && adActivityInfo.activityInfo != null) {
			// configChanges is a bit mask; a zero AND result means that flag is absent.
			if ((adActivityInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD) == 0) {
				AppLog.error(LOG_TAG, "The android:configChanges value of the com.google.ads.AdActivity must include keyboard.");
				result = false;
			}
			if ((adActivityInfo.activityInfo.configChanges & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) == 0) {
				AppLog.error(LOG_TAG, "The android:configChanges value of the com.google.ads.AdActivity must include keyboardHidden.");
				result = false;
			}
			if ((adActivityInfo.activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) == 0) {
				AppLog.error(LOG_TAG, "The android:configChanges value of the com.google.ads.AdActivity must include orientation.");
				result = false;
			}
		} else {
			AppLog.error(LOG_TAG, "Could not find com.netease.ad.AdActivity, please make sure it is registered in AndroidManifest.xml.");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Loads an image packaged as a classpath resource under /com/netease/ad/res/. Returns null
	 * when the resource is not found or cannot be decoded; the finally block closes the stream
	 * whether or not decoding succeeds.
	 */
	public static Bitmap getPackageBitmap(String path){
		Bitmap bitmap = null;
		InputStream is = AdUtil.class.getResourceAsStream("/com/netease/ad/res/"+path);
		if(is != null){
			try {
				// decodeStream returns null rather than throwing for data it cannot decode, so a
				// null result can also come from here.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	
	/**
	 * Writes value into buffer[offset..offset+3], least significant byte first. Example: 10 gives
	 * 0x0A, 0x00, 0x00, 0x00, and 0x01020304 gives 0x04, 0x03, 0x02, 0x01. The caller must leave
	 * four bytes of room after offset.
	 */
	static void putInt(byte [] buffer, int offset, int value) { 
        buffer[offset] = (byte) (value & 0xFF); 
        value = value >> 8; 
        buffer[offset+1] = (byte) (value & 0xFF); 
        value = value >> 8; 
        buffer[offset+2] = (byte) (value & 0xFF); 
        value = value >> 8; 
        buffer[offset+3] = (byte) (value & 0xFF); 
    } 
 
    /**
     * 获取9-patch图
     * @param bitmap
     * @param dx
     * @param dy
     * @return
     */
    public static NinePatch getNinePatch1(Bitmap bitmap,int[] dx,int[] dy){
    	// Builds a NinePatch from a hand-assembled chunk: a 32-byte header followed by four bytes
    	// per x div, y div and color. Only dx[0], dx[1], dy[0] and dy[1] are written, so each
    	// array needs at least two entries, and the colors start at byte 48, right after those
    	// four divs. With two entries each, numColors is 3*3 = 9 and the chunk is 32 + (2+2+9)*4 =
    	// 84 bytes, which the colors fill exactly from 48 to 83.
    	byte numXDivs = (byte)dx.length;
    	byte numYDivs = (byte)dy.length;
    	// One color entry per patch region, (x divs + 1) times (y divs + 1); the product is stored
    	// in a byte.
    	byte numColors = (byte) ((numXDivs + 1) * (numYDivs + 1));;
    	byte[] ninePatchChunk = new byte[32 + (numXDivs + numYDivs + numColors) * 4];

        // Byte 0 is zero, and bytes 1 to 3 carry the three counts.
        ninePatchChunk[0] = 0; 
        ninePatchChunk[1] = numXDivs; 
        ninePatchChunk[2] = numYDivs; 
        ninePatchChunk[3] = numColors;

        // Bytes 4 to 11 stay zero; the new array is already zero-filled, so these writes leave the
        // bytes unchanged.
        ninePatchChunk[4] = 0; 
        ninePatchChunk[5] = 0; 
        ninePatchChunk[6] = 0; 
        ninePatchChunk[7] = 0; 

        ninePatchChunk[8] = 0; 
        ninePatchChunk[9] = 0; 
        ninePatchChunk[10] = 0; 
        ninePatchChunk[11] = 0; 

        // set the padding
        int offset = 12;
        // Four 4-byte values of 10 fill bytes 12 to 27; bytes 28 to 31 are left zero.
        for (int ii=0;ii < 4; ++ii) {
            putInt(ninePatchChunk, offset, 10); 
            offset += 4;
        }

        // set the x & y divs
        putInt(ninePatchChunk, 32, dx[0]);
        // Each div is one little-endian int: x divs at 32 and 36, y divs at 40 and 44.
        putInt(ninePatchChunk, 36, dx[1]);
        putInt(ninePatchChunk, 40, dy[0]);
        putInt(ninePatchChunk, 44, dy[1]);

        offset = 48;
		int offset_inc = 16777185 / numColors;
		// Each of the numColors slots gets the int 1, four bytes apiece from byte 48.
		for (int ii=0; ii < numColors; ++ii) {
			// save the color in the array
			putInt(ninePatchChunk, offset, 1);

			// move the offset for next color
			offset += 4;
		}

        // The chunk goes to NinePatch with a null source name.
        return new NinePatch(bitmap, ninePatchChunk, null);
    } 
	
	/**
	 * JSON字符串转AdItem
	 * 
	 * @param json
	 * @return
	 */
	public static AdItem fromJSON(String json) {
		// Parses the string and delegates to the JSONObject overload; malformed JSON is swallowed
		// and gives null, the same result the other overload gives on a JSONException.
		AdItem item = null;
		try {
			item = fromJSON(new JSONObject(json));
		} catch (JSONException e) {
		}
		return item;
	}
  
	/**
	 * JSONObject转AdItem
	 * 
	 * @param jObj
	 * @return
	 */
	public static AdItem fromJSON(JSONObject jObj) {
		// Builds an AdItem field by field. Most scalar keys are read only when present, so absent
		// keys keep AdItem's defaults, while opt* keys are always set, to "", 0 or false when
		// missing. A JSONException reaching the outer catch, such as a non-numeric "ad_loc" or a
		// "res_url" that is not an array, discards the whole item. The monitorList, first
		// eventTrack pass, res_url_detail and action blocks have their own handlers and fail
		// without losing the item.
		AdItem item = null;
		try {
			item = new AdItem();

			// style may arrive as a number or a string; toString lets both parse, so 3 and "3"
			// both give 3. A missing key leaves styleObj null, and that NullPointerException, like
			// a non-numeric value, is swallowed so style stays 0.
			Object styleObj = jObj.has("style") ? jObj.get("style") : null;
			int style = 0;
			try {
				style = Integer.parseInt(styleObj.toString());
			} catch (Exception e) {
			}
			item.setStyle(style);
			if (jObj.has("ratio"))
				item.setRate((float) jObj.getDouble("ratio"));
			if (jObj.has("id"))
				item.setId(jObj.getString("id"));
			if (jObj.has("ad_id"))
				item.setAdId(jObj.getString("ad_id"));
			if (jObj.has("flight_id"))
				item.setFlightId(jObj.getString("flight_id"));
			if (jObj.has("show_time"))
				item.setShowTime(jObj.getString("show_time"));
			if (jObj.has("button_title"))
				item.setButtonTitle(jObj.getString("button_title"));
			if (jObj.has("main_title"))
				item.setTitle1(jObj.getString("main_title"));
			if (jObj.has("sub_title"))
				item.setTitle2(jObj.getString("sub_title"));
			if (jObj.has("location"))
				item.setLocation(jObj.getString("location"));
			if (jObj.has("customLocation"))
				item.setCustomLocation(jObj.getString("customLocation"));
			if (jObj.has("category"))
				item.setCategory(jObj.getString("category"));
			if (jObj.has("show_num"))
				item.setShowNum(jObj.getInt("show_num"));
			
			if (jObj.has("monitor"))
				item.setMonitor(jObj.optString("monitor"));
			if (jObj.has("monitorShowUrl"))
				item.setMonitorShowUrl(jObj.optString("monitorShowUrl"));
			if (jObj.has("monitorClickUrl"))
				item.setMonitorClickUrl(jObj.optString("monitorClickUrl"));
			// getString plus new JSONArray accepts the list either as a real array or as a string
			// holding one, since getString turns an array into its JSON text. Each element becomes
			// a Monitor with missing fields as ""; a bad element stops the loop but keeps the
			// monitors already added.
			if (jObj.has("monitorList")) {
				try {
					String monitorTrack = jObj.getString("monitorList");
					JSONArray array = new JSONArray(monitorTrack);
					for (int index = 0; index < array.length(); index++) {
						JSONObject monitorObj = array.getJSONObject(index);
						Monitor monitor = new Monitor();
						monitor.monitor = monitorObj.optString("monitor");
						monitor.monitorShowUrl = monitorObj.optString("monitorShowUrl");
						monitor.monitorClickUrl = monitorObj.optString("monitorClickUrl");
						item.addMonitor(monitor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 单独的监测字段合并到监测列表中
			if (!TextUtils.isEmpty(item.getMonitor()) || !TextUtils.isEmpty(item.getMonitorShowUrl()) || !TextUtils.isEmpty(item.getMonitorClickUrl())) {
				Monitor monitor = new Monitor();
				monitor.monitor = item.getMonitor();
				monitor.monitorShowUrl = item.getMonitorShowUrl();
				monitor.monitorClickUrl = item.getMonitorClickUrl();
				item.addMonitor(monitor);
				item.setMonitor("");
				item.setMonitorShowUrl("");
				item.setMonitorClickUrl("");
			}
			
			// The same eventTrack array is read twice: here into EventTrackItems with a local
			// catch, and again below into VideoMonitors. The list is set on the item even when
			// parsing fails partway, holding the items finished before the failure; a trackMap
			// without dptrackers or conversion leaves those lists unset on its TrackMap.
			if (jObj.has("eventTrack")) {
				List<EventTrackItem> eventTrackItems = new ArrayList<EventTrackItem>();
				try {
					String eventTrack = jObj.getString("eventTrack");
					JSONArray array = new JSONArray(eventTrack);
					for (int index = 0; index < array.length(); index++) {
						TrackMap trackMap = new TrackMap();
						JSONObject eventTrackObj = array.getJSONObject(index);
						EventTrackItem etrackItem = new EventTrackItem();
						etrackItem.setMonitor(eventTrackObj.optString("monitor"));
						if (eventTrackObj.has("trackMap")) {
							JSONObject trackMapObj = eventTrackObj.getJSONObject("trackMap");
							if (trackMapObj != null) {
								if (trackMapObj.has("dptrackers")) {
									JSONArray dptrackers = trackMapObj.getJSONArray("dptrackers");
									if (dptrackers != null) {
										List<String> dpList = new ArrayList<String>();
										for (int j = 0; j < dptrackers.length(); j++) {
											dpList.add(dptrackers.getString(j));
										}
										trackMap.setDptrackers(dpList);
									}
								}
								
								if (trackMapObj.has("conversion")) {
									JSONArray conversions = trackMapObj.getJSONArray("conversion");
									if (conversions != null) {
										List<String> conversionList = new ArrayList<String>();
										for (int j = 0; j < conversions.length(); j++) {
											conversionList.add(conversions.getString(j));
										}
										trackMap.setConversion(conversionList);
									}
								}
							}
						}
						etrackItem.setTrackMap(trackMap);
						
						eventTrackItems.add(etrackItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				item.setEventTrackItems(eventTrackItems);
			}

			if (jObj.has("content"))
				item.setContent(jObj.getString("content"));
			if (jObj.has("ad_loc"))
				item.setAdLoc(jObj.getInt("ad_loc"));
			if (jObj.has("ad_type"))
				item.setAdType(jObj.getInt("ad_type"));
			if (jObj.has("ad_source"))
				item.setAdSource(jObj.getInt("ad_source"));
			if (jObj.has("expired_time"))
				item.setExpireTime(jObj.getLong("expired_time"));

			// 视频广告
			if (jObj.has("loop_time"))
				item.setLoopTime(jObj.optInt("loop_time"));
			if (jObj.has("video_url"))
				item.setVideoURL(jObj.getString("video_url"));
			if (jObj.has("detail_title"))
				item.setDetailTitle(jObj.getString("detail_title"));
			// From here opt* calls set the value even when the key is missing, so these fields
			// become "" (false for wenmanType) instead of keeping AdItem's defaults.
			item.setDownloadUrl(jObj.optString("download_url"));
			item.setGifUrl(jObj.optString("gif_url"));

			item.setSponsor(jObj.optString("sponsor"));
			item.setSponsorAvatar(jObj.optString("sponsor_avatar"));
			item.setSponsorName(jObj.optString("sponsor_name"));

			item.setCoverUrl(jObj.optString("cover_url"));
			item.setCoverSize(jObj.optString("cover_size"));

			item.setWenmanType(jObj.optBoolean("wenmanType"));
			item.setWenmanExt(jObj.optString("wenmanExt"));

			item.setReqUid(jObj.optString(AdResponse.TAG_REQ_UID));
			// 视频监测
			for (int index = 0; index < AdResponse.TAG_VIDEO_MONITOR.length; index++) {
				if (jObj.has(AdResponse.TAG_VIDEO_MONITOR[index])) {
					item.setVideoMonitor(index, jObj.getString(AdResponse.TAG_VIDEO_MONITOR[index]));
				}
			}

			// 加载开屏详情中的模块
			if (jObj.has("res_url_detail")) {
				// Elements parsed before a failure are kept, and the list is set on the item even
				// when empty or partial.
				List<DetailElement> details = new ArrayList<DetailElement>();
				try {
					JSONArray detailArray = jObj.getJSONArray("res_url_detail");
					for (int j = 0; j < detailArray.length(); j++) {
						JSONObject detailObj = detailArray.getJSONObject(j);
						DetailElement detail = new DetailElement();
						detail.setImg(detailObj.optString("img"));
						detail.setImgMd5(detailObj.optString("imgMd5"));
						detail.setImgSize(detailObj.optString("imgSize"));
						detail.setSize(detailObj.optString("size"));
						details.add(detail);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				item.setResUrlDetail(details);
			}

			// The first URL doubles as the main image, and all of them, in order, fill
			// allImageUrl; ["a", "b"] gives imgURL "a" and {"a", "b"}. An empty array sets
			// neither.
			if (jObj.has("res_url")) {
				JSONArray jsonArr = jObj.getJSONArray("res_url");
				if (jsonArr != null && jsonArr.length() > 0) {
					String url;
					String[] allImgUrls = new String[jsonArr.length()];
					int len = jsonArr.length();
					for (int i = 0; i < len; i++) {
						url = jsonArr.optString(i);
						if (i == 0)
							item.setImgURL(url);
						allImgUrls[i] = url;
					}
					item.setAllImageUrl(allImgUrls);
				}
			}

			// getJSONObject throws on a non-object value, which sends the item to the outer catch.
			if (jObj.has("extra_data")) {
				JSONObject extraDataObj = jObj.getJSONObject("extra_data");
				if (extraDataObj != null) {
					ExtraData extraData = new ExtraData();
					extraData.setAdformId(extraDataObj.optString("adform_id"));
					extraData.setSponsorAdId(extraDataObj.optString("sponsor_ad_id"));
					extraData.setSponsorName(extraDataObj.optString("sponsor_name"));
					extraData.setTrackParamKey(extraDataObj.optString("track_param_key"));
					extraData.setTrackParamValue(extraDataObj.optString("track_param_value"));
					extraData.setShowAdFlag(extraDataObj.optInt("showAdFlag"));
					extraData.setNonFullScreen(extraDataObj.optInt("non_full_screen"));
					extraData.setExposureLimit(extraDataObj.optInt("exposure_limit"));
					if (extraDataObj.has("scale_limit")) {
						JSONArray jarray = extraDataObj.getJSONArray("scale_limit");
						// Only a two-element array is kept, e.g. [2, 3] gives {2, 3}; any other
						// length leaves scaleLimit unset.
						if (jarray.length() == 2) {
							int[] scaleLimits = new int[] { jarray.getInt(0), jarray.getInt(1) };
							extraData.setScaleLimit(scaleLimits);
						}
					}
					extraData.setBoot_img_x_mode(extraDataObj.optInt("boot_img_x_mode"));
					extraData.setAd_source_name(extraDataObj.optString("ad_source_name"));

					item.setExtraData(extraData);
				}
			}
			
			//videoMonitor
			if (jObj.has("eventTrack")) {
				// Unlike the first pass, this read has no local catch: a non-array eventTrack or a
				// non-object element throws a JSONException that makes fromJSON return null.
				// optJSONObject passes null to VideoTrackMap.parseJson when an element has no
				// trackMap object.
				JSONArray eventTracks = jObj.getJSONArray("eventTrack");
				if (eventTracks != null && eventTracks.length() > 0) {
					List<VideoMonitor> videoMonitorList = new ArrayList<VideoMonitor>();
					for (int i = 0; i < eventTracks.length(); i++) {
						JSONObject videoMonitorObj = eventTracks.getJSONObject(i);
						VideoMonitor videoMonitor = new VideoMonitor();
						videoMonitor.setMonitor(videoMonitorObj.optString("monitor"));
						VideoTrackMap videoTrackMap = VideoTrackMap.parseJson(videoMonitorObj.optJSONObject("trackMap"));
						videoMonitor.setTrackMap(videoTrackMap);
						videoMonitorList.add(videoMonitor);
					}
					item.setVideoMonitors(videoMonitorList);
				}
			}

			// The map is emptied first so only keys from this JSON end up in it. A missing or
			// non-integer "action", a missing "action_params", or an empty one (names() is then
			// null) ends the block through the catch below, leaving no parameters while the item
			// is still returned; an error partway through keeps the keys already put.
			item.getActionParams().clear();
			try {
				item.setAction(jObj.getInt("action"));
				JSONObject action_paramsObj = jObj.getJSONObject("action_params");
				for (int i = 0; i < action_paramsObj.names().length(); i++) {
					String key = action_paramsObj.names().get(i).toString();
					String value = action_paramsObj.getString(key);
					// getString renders a JSON null as a non-null string, so isNull is what
					// detects it; such entries are stored as "".
					if (value != null && !action_paramsObj.isNull(key)) {
						// Every occurrence of the literal placeholder [netease||id] is replaced
						// with Tools.getSHA1 applied to DeviceInfo.getIMEI().
						value = value.replace("[netease||id]", Tools.getSHA1(DeviceInfo.getIMEI()));

						// Only for open-URL actions, values whose host contains admaster or
						// miaozhen are rewritten by MMATracking; indexOf > 0 needs the name after
						// the host's first character, e.g. "v.admaster.com" matches. A value that
						// is not a URI, or has no host, hits the catch and is kept unchanged.
						if (item.getAction() == AdItem.ACTION_OPEN_URL) {
							try {
								URI uri = new URI(value);
								String host = uri.getHost();
								if (host.toLowerCase().indexOf("admaster") > 0) {
									value = MMATracking.replaceADMasterURL(value);
								} else if (host.toLowerCase().indexOf("miaozhen") > 0) {
									value = MMATracking.replaceMiaoZhenURL(value);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						value = "";
					}
					item.getActionParams().put(key, value);
				}
                
            } catch (Exception e) {
                Log.e("fromJSON", "e: " + e);
			}

		} catch (JSONException e) {
			// Any JSONException not handled by an inner block lands here and drops the partly
			// built item.
			item = null;
		}
		return item;
	}
	/**
	 * 配置项转json
	 * 
	 * @param item
	 * @return
	 */
	public static String toJson(AdItem item) {
		// Writes the item back with mostly the same keys fromJSON reads. Scalar getters are put
		// unconditionally, but with this org.json a null value removes the key, so null fields are
		// simply absent; list fields are written only when non-empty. item must not be null, since
		// that NullPointerException is not caught.
		JSONObject jObj = new JSONObject();

		try {
			jObj.put("id", item.getId());
			jObj.put("ad_id", item.getAdId());
			jObj.put("flight_id", item.getFlightId());
			jObj.put("ratio", item.getRate());
			jObj.put("style", item.getStyle());
			jObj.put("main_title", item.getTitle1());
			jObj.put("button_title", item.getButtonTitle());
			jObj.put("sub_title", item.getTitle2());

			jObj.put("location", item.getLocation());
			jObj.put("customLocation", item.getCustomLocation());

			jObj.put("show_num", item.getShowNum());
			jObj.put("show_time", item.getShowTime());
			jObj.put("ad_loc", item.getAdLoc());
			jObj.put("ad_type", item.getAdType());
			jObj.put("ad_source", item.getAdSource());
			jObj.put("expired_time", item.getExpireTime());
			jObj.put("video_url", item.getVideoURL());
			jObj.put("loop_time", item.getLoopTime());
			jObj.put("download_url", item.getDownloadUrl());
			jObj.put("gif_url", item.getGifUrl());
			jObj.put("content", item.getContent());

			// Every Monitor is written, including the one fromJSON built from the standalone
			// fields.
			List<Monitor> list = item.getMonitorList();
			if (list != null && list.size() > 0) {
				JSONArray array = new JSONArray();
				for (Monitor monitor : list) {
					JSONObject monitorObj = new JSONObject();
					monitorObj.put("monitor", monitor.monitor);
					monitorObj.put("monitorShowUrl", monitor.monitorShowUrl);
					monitorObj.put("monitorClickUrl", monitor.monitorClickUrl);
					array.put(monitorObj);
				}
				jObj.put("monitorList", array);
			}
			
			// An EventTrackItem without a TrackMap is written with only its monitor; empty
			// dptrackers or conversion lists still go out as empty arrays, while null ones are
			// omitted.
			List<EventTrackItem> eventTrackItems = item.getEventTrackItems();
			if (eventTrackItems != null && eventTrackItems.size() > 0) {
				JSONArray eventTrackArray = new JSONArray();
				for (int i = 0; i < eventTrackItems.size(); i++) {
					EventTrackItem eventTrackItem = eventTrackItems.get(i);
					JSONObject eventTrackObj = new JSONObject();
					eventTrackObj.put("monitor", eventTrackItem.getMonitor());
					if (eventTrackItem.getTrackMap() != null) {
						JSONObject trackMapObj = new JSONObject();
						TrackMap trackMap = eventTrackItem.getTrackMap();
						
						if (trackMap.getDptrackers() != null) {
							JSONArray dptrackersArray = new JSONArray();
							for (int j = 0; j < trackMap.getDptrackers().size(); j++) {
								dptrackersArray.put(j, trackMap.getDptrackers().get(j));
							}
							trackMapObj.put("dptrackers", dptrackersArray);
						}
						
						if (trackMap.getConversion() != null) {
							JSONArray conversionasArray = new JSONArray();
							for (int j = 0; j < trackMap.getConversion().size(); j++) {
								conversionasArray.put(j, trackMap.getConversion().get(j));
							}
							trackMapObj.put("conversion", conversionasArray);
						}
						eventTrackObj.put("trackMap", trackMapObj);
					}
					eventTrackArray.put(i, eventTrackObj);
				}
				jObj.put("eventTrack", eventTrackArray);
			}
			
			// For an item built by fromJSON these are "" after the merge into the monitor list.
			jObj.put("monitor", item.getMonitor());
			jObj.put("monitorClickUrl", item.getMonitorClickUrl());
			jObj.put("monitorShowUrl", item.getMonitorShowUrl());
			jObj.put("detail_title", item.getDetailTitle());
			jObj.put("sponsor", item.getSponsor());
			jObj.put("sponsor_avatar", item.getSponsorAvatar());
			jObj.put("sponsor_name", item.getSponsorName());
			jObj.put("cover_url", item.getCoverUrl());
			jObj.put("cover_size", item.getCoverSize());
			jObj.put("wenmanType", item.isWenmanType());
			jObj.put("wenmanExt", item.getWenmanExt());
			jObj.put(AdResponse.TAG_REQ_UID, item.getReqUid());

			// Only non-null slots are written, each under the tag at the same index it was read
			// from.
			for (int i = 0; i < AdResponse.TAG_VIDEO_MONITOR.length; i++) {
				String videoMonitor = item.getVideoMonitor(i);
				if (videoMonitor != null) {
					jObj.put(AdResponse.TAG_VIDEO_MONITOR[i], videoMonitor);
				}
			}

			// res_url keeps the array order, so the first URL is again taken as the main image by
			// the next fromJSON.
			String[] allImgUrls = item.getAllImageUrl();
			if (allImgUrls != null && allImgUrls.length > 0) {
				JSONArray array = new JSONArray();
				for (String url : allImgUrls) {
					array.put(url);
				}
				jObj.put("res_url", array);
			}

			List<DetailElement> resUrlDetails = item.getResUrlDetail();
			if (resUrlDetails != null && resUrlDetails.size() > 0) {
				JSONArray array = new JSONArray();
				for (DetailElement detailElement : resUrlDetails) {
					JSONObject obj = new JSONObject();
					obj.put("img", detailElement.getImg());
					obj.put("imgMd5", detailElement.getImgMd5());
					obj.put("imgSize", detailElement.getImgSize());
					obj.put("size", detailElement.getSize());
					array.put(obj);
				}
				jObj.put("res_url_detail", array);
			}

			ExtraData extraData = item.getExtraData();
			if (extraData != null) {
				JSONObject extraDataObj = new JSONObject();
				extraDataObj.put("adform_id", extraData.getAdformId());
				extraDataObj.put("sponsor_ad_id", extraData.getSponsorAdId());
				extraDataObj.put("sponsor_name", extraData.getSponsorName());
				extraDataObj.put("track_param_key", extraData.getTrackParamKey());
				extraDataObj.put("track_param_value", extraData.getTrackParamValue());
				extraDataObj.put("showAdFlag", extraData.getShowAdFlag());
				extraDataObj.put("non_full_screen", extraData.getNonFullScreen());
				extraDataObj.put("exposure_limit", extraData.getExposureLimit());
				// scale_limit is written only with exactly two entries, the only length fromJSON
				// accepts.
				if (extraData.getScaleLimit() != null && extraData.getScaleLimit().length == 2) {
					JSONArray scaleLimitObj = new JSONArray();
					scaleLimitObj.put(0, extraData.getScaleLimit()[0]);
					scaleLimitObj.put(1, extraData.getScaleLimit()[1]);
					extraDataObj.put("scale_limit", scaleLimitObj);
				}
				extraDataObj.put("boot_img_x_mode", extraData.getBoot_img_x_mode());
				extraDataObj.put("ad_source_name", extraData.getAd_source_name());

				jObj.put("extra_data", extraDataObj);
			}
			
			// This reuses the "eventTrack" key: when video monitors exist, put replaces the array
			// written from eventTrackItems above, so the stored JSON carries the VideoMonitor
			// form.
			List<VideoMonitor> videoMonitors = item.getVideoMonitors();
			if (videoMonitors != null && videoMonitors.size() > 0) {
				JSONArray videoMonitorArray = new JSONArray();
				for (int i = 0; i < videoMonitors.size(); i++) {
					VideoMonitor videoMonitor = videoMonitors.get(i);
					videoMonitorArray.put(i, VideoMonitor.toJSONObject(videoMonitor));
				}
				jObj.put("eventTrack", videoMonitorArray);
			}

			// 设置项之跳转与动作
			jObj.put("action", item.getAction());
			JSONObject action_paramsObj = new JSONObject();
			// Each action parameter is copied as it is; placeholders and tracking hosts were
			// already handled by fromJSON, so nothing is rewritten here.
			Iterator<String> iter = item.getActionParams().keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = item.getActionParams().get(key);
				action_paramsObj.put(key, value);
			}
			jObj.put("action_params", action_paramsObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returned even after a JSONException, holding only the keys written before it.
		return jObj.toString();
	}

}
