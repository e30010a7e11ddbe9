/*
 * Holds the outcome of an ad request together with the shared string keys and numeric codes used
 * around it. A response carries a kind code in type, an optional exception, and a result code in
 * iResult. isSuccess reads only iResult, and none of the three constructors sets it, so whoever
 * fills the response must assign it. The string constants are fixed key names. The int constants
 * fall into image style codes, response kind codes and result codes.
 */
package com.netease.ad.response;

public class AdResponse {

	/**
	 * TRACK_MAP and TAG_TRACK_MAP hold the same string, as do TAG_EVENT_TRACK and EVENT_TRACK, so
	 * either name of a pair matches the same key.
	 */
	public static final String TRACK_MAP = "trackMap";
	public static final String TRACK_PARAM_KEY = "track_param_key";
	public static final String TRACK_PARAM_VALUE = "track_param_value";

	public static final String COMPLETE = "complete";
	public static final String FIRST_QUARTILE = "firstQuartile";
	public static final String MID_POINT = "midpoint";
	public static final String PAUSE = "pause";
	public static final String RESUME = "resume";
	public static final String START = "start";
	public static final String THIRD_QUARTILE = "thirdQuartile";

	/**
	 * Four key strings are grouped in one array instead of separate constants; final fixes only
	 * the array reference, not its slots.
	 */
	public static final String[] TAG_VIDEO_MONITOR = new String[] { "vdog", "vdot", "vdeg", "vdet" };
	public static final String TAG_AD_LOC = "ad_loc";
	public static final String TAG_FLIGHT_ID = "flight_id";
	public final static String TAG_CUSTOM_LOCATION = "customLocation";
	public final static String WENMAN_EXT = "wenmanExt";
	public final static String WENMAN_TYPE = "wenmanType";
	public final static String BOOT_IMG_X_MODE = "boot_img_x_mode";
	public final static String SCALE_LIMIT = "scale_limit";

	public static final String TAG_RESULT = "result";
	public static final String TAG_ADS = "ads";
	public static final String TAG_ACTION_PARAMS = "action_params";
	public static final String TAG_LOOPTIME = "loop_time";

	public static final String TAG_NEXT_REQ = "next_req";
	public static final String TAG_ACTION = "action";
	public static final String TAG_LOCATION = "location";
	public static final String AD_SOURCE_NAME = "ad_source_name";

	public static final String TAG_ID = "id";
	public static final String TAG_ERROR = "error";
	public static final String TAG_AD_ID = "ad_id";
	public static final String TAG_EXPIREDTIME = "expired_time";
	public static final String TAG_STYLE = "style";
	public static final String TAG_ADTYPE = "ad_type";
	public static final String TAG_SHOW_NUM = "show_num";
	public static final String TAG_SHOW_TIME = "show_time";
	public static final String TAG_DP_TRACKERS = "dptrackers";
	public static final String TAG_CONVERSION = "conversion";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_CATEGORY = "category";

	public static final String TAG_MONITOR = "monitor";
	public static final String TAG_MONITOR_SHOW_URL = "monitorShowUrl";
	public static final String TAG_MONITOR_CLICK_URL = "monitorClickUrl";
	public static final String TAG_MONITOR_LIST = "monitorList";
	public static final String TAG_EVENT_TRACK = "eventTrack";
	public static final String EVENT_TRACK = "eventTrack";

	// ad图片样式定义
	public static final int TAG_STYLE_ICON = 0;
	/**
	 * Style codes run from 0 to 4 and are plain ints, so nothing here rejects a value outside that
	 * range.
	 */
	public static final int TAG_STYLE_PIC = 1;
	public static final int TAG_STYLE_SPOT_PIC = 2;
	public static final int TAG_STYLE_BLOCK_PIG = 3;
	public static final int TAG_STYLE_TEXT = 4;

	public static final String TAG_IMG_URL = "image_url";
	public static final String TAG_MAIN_TITLE = "main_title";
	public static final String DETAIL_TITLE = "detail_title";
	public static final String TAG_SUB_TITLE = "sub_title";
	public static final String TAG_BUTTON_TITLE = "button_title";
	public static final String TAG_AD_SOURCE = "ad_source";

	public static final String TAG_RATIO = "ratio";
	public static final String TAG_RES_URL = "res_url";
	public static final String TAG_RES_URL_DETAIL = "res_url_detail";
	public static final String TAG_RES_URL_DETAIL_SIZE = "size";
	public static final String TAG_RES_URL_DETAIL_IMG = "img";
	public static final String TAG_RES_URL_DETAIL_IMG_MD5 = "imgMd5";
	public static final String TAG_RES_URL_DETAIL_IMG_SIZE = "imgSize";
	public static final String TAG_VIDEO_URL = "video_url";
	public static final String TAG_GIF_URL = "gif_url";
	public static final String TAG_DOWN_URL = "download_url";
	public static final String COVER_URL = "cover_url";
	public static final String COVER_SIZE = "cover_size";
	public static final String END_URLS = "endUrls";

	public static final String SPONSOR_NAME = "sponsor_name";
	public static final String SPONSOR_AVATAR = "sponsor_avatar";
	public static String TAG_REQ_UID = "req_uid";
	public static final String SPONSOR_AD_ID = "sponsor_ad_id";
	public static final String SPONSOR = "sponsor";
	public static final String NON_FULL_SCREEN = "non_full_screen";
	public static final String ADFORM_ID = "adform_id";

	// 是否显示广告标签
	public static final String SHOW_AD_FLAG = "showAdFlag";
	public static final String TAG_TRACK_MAP = "trackMap";
	public static final String EXTRA_DATA = "extra_data";

	public static final String TAG_ROLLS = "rolls";

	public static final String EXPOSURE_LIMIT = "exposure_limit";

	/**
	 * Response kind codes are stored in type; the Error and Exception constructors leave type at
	 * 0, which is EAdResponse.
	 */
	public static final int EAdResponse = 0;
	public static final int EGetAdResponse = 1;

	public static final int ESendInfoResponse = 2;
	public static final int EDownLoadResponse = 3;
	public static final int EFULLPICDownLoadResponse = 4;
	public static final int EImangeResponse = 5;
	public static final int EGetCityResponse = 6;

	/**
	 * Result codes are for iResult: ESuccess (0) is the only value isSuccess accepts, so 2 and 3
	 * count as non-success, and the negative values mark failure kinds.
	 */
	public static final int ESuccess = 0;
	public static final int EAdExpired = 2;
	public static final int EServerNoAd = 3;

	public static final int ENetworkError = -2;
	public static final int EParseError = -3;

	public static final int ERemoteError = -4;
	public static final int EOnlyWifiError = -5;

	public static final int EExceptionError = -7;
	public static final int ENetTimeOutError = -6;
	public static final int EError = -8;
	/**
	 * EBeforeRequest equals iResult's initial value, so a freshly built response reports this code
	 * and isSuccess returns false.
	 */
	public static final int EBeforeRequest = -1;


	/**
	 * Holds a response kind code; it stays 0 unless the int constructor sets it.
	 */
	int type = 0;

	/**
	 * Stays null for responses built from a type code until setException is called.
	 */
	Exception exception = null;

	/**
	 * Keeps only the error's localized message; the Error's class and stack trace are not carried
	 * into the new Exception.
	 */
	public AdResponse(Error error) {
		this.exception = new Exception(error.getLocalizedMessage());
	}

	public AdResponse(Exception exception) {
		this.exception = exception;
	}

	public AdResponse(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * Returns true only when iResult is exactly 0; a response whose iResult was never assigned
	 * returns false.
	 */
	public boolean isSuccess() {
		return iResult == 0;
	}

	/**
	 * Public and mutable; the result code is written here directly, since no setter or constructor
	 * touches it.
	 */
	public int iResult = -1;

}
