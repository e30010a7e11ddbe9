/*
 * Wraps one AdItem for callers and adds accessors, lookups in the action parameters, tracking
 * calls, media requests and JSON conversion. The style is copied from the item at construction and
 * can then be set independently; almost every other getter reads the item directly. Click, show,
 * download and gif events are counted in the AdCounter singleton, keyed by item id and flight id,
 * and reported to MMATracking through the item's monitor lists. Static toAdInfo and toAdInfoList
 * parse JSON through AdUtil.fromJSON and return null rather than throwing. The strategy questions
 * near the end are answered by IAdStrategy.impl.
 */
package com.netease.ad;

import android.text.TextUtils;

import com.netease.ad.document.AdAction;
import com.netease.ad.document.AdCounter;
import com.netease.ad.document.AdItem;
import com.netease.ad.document.AdMonitorParam;
import com.netease.ad.document.DetailElement;
import com.netease.ad.document.ExtraData;
import com.netease.ad.document.ImageManager;
import com.netease.ad.document.MMATracking;
import com.netease.ad.listener.RequestImageListener;
import com.netease.ad.listener.RequestVideoListener;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.AdUtil;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdInfo {

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Values compared against getTargetAction.
	 */
	public static final int TARGET_ACTION_OPEN_URL = 1;
	public static final int TARGET_ACTION_DOWNLOAD_APK = 2;

	public static final int AD_SOURCE_MEDIA_163 = 1012;
	public static final int AD_SOURCE_YOUDAO = 1002;
	public static final int AD_SOURCE_WANGMAI = 1010;
	public static final int AD_SOURCE_CHARGED = 1;
	public static final int AD_SOURCE_FREE = 2;
	public static final int AD_SOURCE_GDT = 1003;
	public static final int AD_SOURCE_RG = 1004;
	public static final int AD_SOURCE_VIVO = 1005;
	public static final int AD_SOURCE_XUNFEI = 1006;
	public static final int AD_SOURCE_INMOBI = 1000;
	public static final int AD_SOURCE_JINGZHUNTONG = 1011;
	/**
	 * Starts as the item's style and may diverge from it after setStyle; getVideoReq reads this
	 * copy.
	 */
	private int style;
	private AdItem adItem;
	public static final int STYLE_BANNER_TEXT = 0;
	public static final int STYLE_BANNER_PIC = 1;
	public static final int STYLE_FULL_SCREEN = 2;
	public static final int STYLE_BLOCK_PIC = 3;

	/**
	 * Matches the -2 default in AdController.getAd, where the item is chosen by rate.
	 */
	public static final int INDEX_INVALID = -2;

	/**
	 * In AdController.getAdItem, -1 picks a uniformly random index among the matching items.
	 */
	public static final int INDEX_RANDOM = -1;

	/**
	 * Joins id, category and location with underscores, e.g. "7_news_top"; a null part appears as
	 * "null".
	 */
	public String getAppUniqueAdId() {
		StringBuilder sb = new StringBuilder();
		sb.append(getId()).append("_").append(getCategory()).append("_")
				.append(getLocation());
		return sb.toString();
	}

	public String getVideoURL() {
		return adItem.getVideoURL();
	}

	public String getCategory() {
		return adItem.getCategory();
	}

	public String getLocation() {
		return adItem.getLocation();
	}

	/**
	 * 以广告条目创建广告信息，样式取自该条目
	 * 
	 * @param adObject
	 */
	public AdInfo(AdItem adObject) {
		adItem = adObject;
		setStyle(adObject.getStyle());
	}

	/**
	 * 获取广告图片url
	 * 
	 * @return 广告图片url
	 */
	public String getResUrl() {
		return adItem.getImgURL();
	}

	/**
	 * 获取全部广告图片url
	 * 
	 * @return 广告图片url
	 */
	public String[] getAllResUrls() {
		return adItem.getAllImageUrl();
	}

	/**
	 * 获得广告素材详情
	 * 
	 * @return 广告素材详情
	 */
	public List<DetailElement> getResUrlDetail() {
		return adItem.getResUrlDetail();
	}

	/**
	 * 获取广告在界面上的显示时间
	 * 
	 * @return 时间(毫秒)
	 */
	public long getShowMills() {
		// The show time is a string of seconds: "3.5" gives 3500 ms. Any result of 10 ms or less,
		// such as "0" or "0.005", becomes 2000. A string that is not a number throws from
		// Float.parseFloat.
		long showMills = (long) (1000 * Float.parseFloat(adItem.getShowTime()));
		if (showMills <= 10) {
			AppLog.w("AdSpashActivity show mills error, showMills:"
					+ showMills);
			showMills = 2000;
		}
		return showMills;
	}
	
	/**
	 * 获取广告图片url
	 *
	 * @return 广告图片url
	 */
	public String getImgUrl() {
		return adItem.getImgURL();
	}

	/**
	 * 获取全部广告图片url
	 *
	 * @return 广告图片url
	 */
	public String[] getAllImgUrls() {
		return adItem.getAllImageUrl();
	}
	/**
	 * 获取广告动作类型
	 * 
	 * @return 广告动作类型
	 */

	public int getActionType() {
		return adItem.getAction();
	}

	public AdItem getAdItem() {
		return adItem;
	}

	public String getId() {
		return adItem.getId();
	}

	public String getAdId() {
		return adItem.getAdId();
	}

	// 获取广告内容连接
	public String getActionUrl() {
		// Missing keys give null; present values are turned into text with toString.
		Object obj = adItem.getActionParams().get("link_url");
		if (obj != null)
			return obj.toString();
		else
			return null;
	}

	// 获取deeplink
	public String getDeeplink() {
		Object obj = adItem.getActionParams().get("deeplink");
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	// 获取app包名
	public String getAppPackageName() {
		Object obj = adItem.getActionParams().get("app_package_name");
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	// 获取app名称
	public String getProductName() {
		Object obj = adItem.getActionParams().get("product_name");
		if (obj != null) {
			return obj.toString();
		} else {
			return null;
		}
	}

	// 获取点击后触发的行为
	public int getTargetAction() {
		// Returns 0 when the key is absent or its value is not an integer; "2" maps to
		// TARGET_ACTION_DOWNLOAD_APK.
		Object obj = adItem.getActionParams().get("target_action");
		if (obj != null) {
			try {
				return Integer.parseInt(obj.toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	// 判断点击后是否是打开一个url
	public boolean isTargetActionOpenUrl() {
		return getTargetAction() == TARGET_ACTION_OPEN_URL;
	}

	// 判断点击后是否是下载apk
	public boolean isTargetActionDownloadApk() {
		return getTargetAction() == TARGET_ACTION_DOWNLOAD_APK;
	}

	// 通过广告内容的key获取value
	public String getActionParam(String key) {
		Object obj = adItem.getActionParams().get(key);
		if (obj != null)
			return obj.toString();
		else
			return null;
	}

	/**
	 * 广告JSON化
	 * 
	 * @return String形式的AdObject
	 */
	public String getJSON() {
		return AdUtil.toJson(adItem);
	}

	/**
	 * 获取广告标题
	 * 
	 * @return 广告标题
	 */
	@Deprecated
	public String getDesc() {
		return adItem.getMainTitle();
	}
	
	public String getMainTitle() {
		return adItem.getMainTitle();
	}

	public String getSubTitle() {
		return adItem.getSubTitle();
	}

	public String getButtonTitle() {
		return adItem.getButtonTitle();
	}

	public String getContent() {
		return adItem.getContent();
	}

	public String getDownloadUrl() {
		return Tools.getString(adItem.getDownloadUrl());
	}

	public String getDetailTitle() {
		return adItem.getDetailTitle();
	}

	public String getGifUrl() {
		return Tools.getString(adItem.getGifUrl());
	}

	public String getSponsor() {
		return adItem.getSponsor();
	}

	public String getSponsorAvatar() {
		return adItem.getSponsorAvatar();
	}

	/**
	 * Prefers the item's own sponsor name, then the extra data's, and returns "" when there is no
	 * extra data.
	 */
	public String getSponsorName() {
		String name = "";
		if(!TextUtils.isEmpty(adItem.getSponsorName())) {
			name = adItem.getSponsorName();
		} else {
			ExtraData data = adItem.getExtraData();
			if(data != null) {
				name = data.getSponsorName();
			}
		}
		return name;
	}

	public String getCoverUrl() {
		return adItem.getCoverUrl();
	}

	public String getCoverSize() {
		return adItem.getCoverSize();
	}

	public int getAdType() {
		return adItem.getAdType();
	}

	public int getAdSource() {
		return adItem.getAdSource();
	}

	public String getFlightId() {
		return adItem.getFlightId();
	}

	public boolean isWenmanType() {
		return adItem.isWenmanType();
	}

	public String getWenmanExt() {
		return adItem.getWenmanExt();
	}

	public void videoPlayOnStart() {
		MMATracking.reportVideoPlayStart(adItem.getVideoMonitors());
	}

	public void videoPlayOnFirstQuartile() {
		MMATracking.reportVideoPlayFirstQuartile(adItem.getVideoMonitors());
	}

	public void videoPlayOnMidPoint() {
		MMATracking.reportVideoPlayMidPoint(adItem.getVideoMonitors());
	}

	public void videoPlayOnThirdQuartile() {
		MMATracking.reportVideoPlayThirdQuartile(adItem.getVideoMonitors());
	}

	/**
	 * Completion sends both the complete event and the end URLs.
	 */
	public void videoPlayOnComplete() {
		MMATracking.reportVideoPlayComplete(adItem.getVideoMonitors());
		MMATracking.reportVideoPlayEndUrls(adItem.getVideoMonitors());
	}

	public void videoPlayOnPause() {
		MMATracking.reportVideoPlayPause(adItem.getVideoMonitors());
	}

	public void videoPlayOnResume() {
		MMATracking.reportVideoPlayResume(adItem.getVideoMonitors());
	}

	public void OnPlayStart() {
		// The "neteasy" start monitor is reported first; the third-party monitor then goes through
		// OnExpose when it is "mmaMonitor" and through doOthers otherwise.
		MMATracking.doOthers("neteasy",
				adItem.getVideoMonitor(AdItem.START_EASY_MONITOR), null);
		// 其他三方监测
		String monitor = adItem.getMonitor();
		if (monitor.equals("mmaMonitor")) {
			MMATracking.OnExpose(monitor,
					adItem.getVideoMonitor(AdItem.START_THIRD_MONITOR));
		} else {
			MMATracking.doOthers(monitor,
					adItem.getVideoMonitor(AdItem.START_THIRD_MONITOR));
		}
	}

	/**
	 * Same order as OnPlayStart, using the end monitors.
	 */
	public void OnPlayEnd() {
		MMATracking.doOthers("neteasy",
				adItem.getVideoMonitor(AdItem.END_EASY_MONITOR));
		// 其他三方监测
		String monitor = adItem.getMonitor();
		if (monitor.equals("mmaMonitor")) {
			MMATracking.OnExpose(monitor,
					adItem.getVideoMonitor(AdItem.END_THIRD_MONITOR));
		} else {
			MMATracking.doOthers(monitor,
					adItem.getVideoMonitor(AdItem.END_THIRD_MONITOR));
		}
	}

	/**
	 * 上报deeplink转化
	 */
	public void onClickDeeplink(boolean isInternal) {
		MMATracking.onClickDeeplink(adItem.getEventTrackItems());
	}

	public void onClick(boolean action) {
		onClick(action, null, null);
	}

	public void onClick(boolean action, AdMonitorParam param) {
		onClick(action, param, null);
	}

	/**
	 * Created on the first click with isDo true and reused for later clicks.
	 */
	AdAction action;

	/**
	 * When isDo is true the AdAction runs and no local click is counted; otherwise only the
	 * AdCounter click is recorded. In both cases the monitor list is reported with a param
	 * carrying this AdInfo, and a fresh AdMonitorParam is used when none is given.
	 */
	public void onClick(boolean isDo, AdMonitorParam param,
			MMATracking.OnClickMonitor onClickMonitor) {
		if (isDo) {
			if (null == action) {
				action = new AdAction(adItem);
			}
			action.doAction(null);
		} else {
			AdCounter.getInstance().AddEvent(adItem.getId(),
					adItem.getFlightId(), AdCounter.CLICK_INDEX);
		}

		if (null == param) {
			param = new AdMonitorParam();
		}

		param.setAdInfo(this);
		MMATracking.OnClickList(adItem.getMonitorList(), param, onClickMonitor);
	}

	public void addShow() {

		// Counts the show locally, then sends exposure to every monitor in the item's list.
		AdCounter.getInstance().AddEvent(adItem.getId(), adItem.getFlightId(),
				AdCounter.SHOW_INDEX);
		MMATracking.OnExposeList(adItem.getMonitorList());
	}

	public void onDownload() {
		AdCounter.getInstance().AddEvent(adItem.getId(), adItem.getFlightId(),
				AdCounter.DOWNLOAD_INDEX);
	}

	public void onGifPlayStart() {
		AdCounter.getInstance().AddEvent(adItem.getId(), adItem.getFlightId(),
				AdCounter.STARTP_INDEX);
	}

	@Deprecated
	public String getHtml() {
		// Registers the item with Js4Ad before building markup whose onClick calls JSAD.onclick
		// with the item id. Text-style items become a link around the main title; all other styles
		// become an img tag with the image URL.
		Js4Ad.putAdItem(adItem);
		StringBuffer sbHtml = new StringBuffer();
		if (adItem.getStyle() == AdItem.STYLE_TEXT) {
			sbHtml.append("<a href=\"javascript:void(0)\"");
			try {
				String title = new String(adItem.getMainTitle().getBytes("utf-8"), "utf-8");
				sbHtml.append(" onClick=\"javascript:JSAD.onclick('"
						+ adItem.getId() + "')\"" + ">" + title + "</a>");
			} catch (UnsupportedEncodingException e) {

			}

		} else {
			sbHtml.append("<img src=\"");
			sbHtml.append(adItem.getImgURL()
					+ "\" onClick=\"javascript:JSAD.onclick('"
					+ adItem.getId() + "')\" />");
		}
		return sbHtml.toString();
	}

	public void getImgReqEx(RequestImageListener callBack, boolean isNetImg) {
		ImageManager.getImageEx(getImgUrl(), callBack, isNetImg);
	}

	/**
	 * 获取广告候选图图片
	 * 
	 * @param callBack
	 *            图片请求回调
	 */
	public void getImgReq(RequestImageListener callBack) {
		ImageManager.getImage(getImgUrl(), callBack);
	}

	public void getVideoReq(RequestVideoListener callBack) {
		int style = getStyle();
		// For video style, an "android" agent uses the second image URL when it is present and
		// non-empty. Video-info style fetches getVideoURL. Any other style requests nothing, so
		// the callback is not called.
		if (style == AdItem.STYLE_VIDEO) {
			String imgurl = getImgUrl();
			if (DeviceInfo.getAgentType().equals("android")) {
				String[] imageUrl = adItem.getAllImageUrl();
				if (imageUrl.length >= 2 && imageUrl[1].length() > 0) {
					AppLog.i("phone use the second video url");
					imgurl = imageUrl[1]; // 移动端使用二级 视频链接
				}
			}
			ImageManager.getImage(imgurl, callBack);
		} else if (style == AdItem.STYLE_VIDEO_INFO) {
			ImageManager.getImage(getVideoURL(), callBack);
		}
	}

	/**
	 * 获取广告过期时间
	 * 
	 * @return Date 过期时间
	 */
	public Date getExpireTime() {
		// A value of 0 or less gives null; the formatter is used only for the log line.
		long ltime = adItem.getExpireTime();
		Date date = null;
		if (ltime > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			date = new Date(ltime);
			AppLog.i("AD ID:" + getId() + ".Maintitle : " + getMainTitle()
					+ ".ExpireTime date:" + sdf.format(date));
		} else {
			AppLog.w("getExpireTime ltime is 0.");
		}
		return date;
	}

	public long getExpireTimeInMillis() {
		return adItem.getExpireTime();
	}

	/**
	 * json转adinfo
	 * 
	 * @param json
	 */
	public static AdInfo toAdInfo(JSONObject json) {
		// Returns null for null input or when AdUtil.fromJSON throws.
		AdInfo adInfo = null;
		if (null != json) {
			try {
				adInfo = new AdInfo(AdUtil.fromJSON(json));
			} catch (Exception e) {
				AppLog.e("toAdInfo JSONObject exception.", e);
			}
		}
		return adInfo;
	}

	/**
	 * json string to adinfo
	 * 
	 * @param json
	 */
	public static AdInfo toAdInfo(String json) {
		AdInfo adInfo = null;
		if (null != json) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				adInfo = toAdInfo(jsonObject);
			} catch (Exception e) {
				AppLog.e("toAdInfo String exception.", e);
			}
		}
		return adInfo;
	}

	/**
	 * json array to adinfo list
	 * 
	 * @param json
	 */
	public static List<AdInfo> toAdInfoList(JSONArray json) {
		List<AdInfo> list = null;
		// Returns null for a null or empty array. Elements that fail conversion are skipped, so
		// three elements with one bad one give a list of two. An exception from getString discards
		// the whole list.
		if (null != json && json.length() != 0) {
			try {
				list = new ArrayList<AdInfo>();
				for (int i = 0; i < json.length(); i++) {
					String str = json.getString(i);
					AdInfo ad = toAdInfo(str);
					if (null != ad) {
						list.add(ad);
					}
				}
			} catch (Exception e) {
				AppLog.e("toAdInfoList JSONArray list exception.", e);
				list = null;
			}
		}
		return list;
	}

	/**
	 * string to AdInfo list
	 * 
	 * @param json
	 */
	public static List<AdInfo> toAdInfoList(String json) {
		// Input that cannot be parsed as an array is caught and gives null.
		List<AdInfo> list = null;
		try {
			JSONArray jsonArray = new JSONArray(json);
			list = toAdInfoList(jsonArray);
		} catch (Exception e) {
			AppLog.e("toAdInfoList String to list exception.", e);
		}

		return list;
	}

	/**
	 * 判断落地页是否是H5下载
	 */
	public boolean shouldMonitoringDownloadInHtml5() {
		return IAdStrategy.impl.shouldReportDownloadInHtml5(this);
	}

	/**
	 * 判断deeplink转化是否需要SDK中埋点
	 */
	@Deprecated
	public boolean shouldMonitorDeeplinkConvert() {
		return IAdStrategy.impl.shouldReportDeepLinkConvert(this);
	}

	/**
	 * 判断下载转化是否需要SDK中埋点
	 */
	@Deprecated
	public boolean shouldMonitorDownloadConvert() {
		return IAdStrategy.impl.shouldReportDownloadConvert(this);
	}

	/**
	 * 判断是否需要解析外链
	 * 
	 * @return true if it need
	 */
	public boolean shouldHandleClickResponse() {
		// True if the strategy says the destination link should be extracted from either the
		// monitor URL or the landing page.
		return IAdStrategy.impl.shouldExtractDstLinkFromMonitorUrl(this)
				|| IAdStrategy.impl.shouldExtractDstLinkFromLandingPage(this);
	}
}
