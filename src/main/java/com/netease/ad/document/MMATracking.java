/*
 * Sends ad monitoring reports, both impression and click pings, and a set of video progress
 * events, to one tracking endpoint per monitor. Calls with the MMAMonitor name go to the Countly
 * shared instance, and only when the CPU check allows it. Every other monitor goes through
 * doOthers, which fills device and context values into placeholders in the URL. It then sends the
 * URL one of three ways: a one-shot request when there is no type, a callback request that reads a
 * destination link from the response, or a request whose failures are saved for later retry. The
 * static flags bTracking and bHasFailed are shared by every entry point, and bTracking must be set
 * true before anything is sent.
 */
package com.netease.ad.document;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import cn.com.mma.mobile.tracking.api.Countly;
import cn.com.mma.mobile.tracking.util.CommonUtil;
import cn.com.mma.mobile.tracking.util.DeviceInfoUtil;
import cn.com.mma.mobile.tracking.util.LocationUtil;
import cn.com.mma.mobile.tracking.util.Reflection;

import com.netease.ad.AdInfo;
import com.netease.ad.AdManager;
import com.netease.ad.IAdStrategy;
import com.netease.ad.convert.MonitorConvertParam;
import com.netease.ad.convert.gdt.ConvertController;
import com.netease.ad.db.RetryAd;
import com.netease.ad.net.AbstractAdRequester;
import com.netease.ad.net.FBHttpRequester;
import com.netease.ad.net.RetryAdHttpRequester;
import com.netease.ad.net.WithCallbackRetryAdHttpRequester;
import com.netease.ad.tool.AdLog;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.util.SdkUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * All members are static, so the tracking switch, the init guard, the CPU flag and the failure
 * flag are global to the process.
 */
public class MMATracking {
	public static final String TAG = "MMATracking";
	/**
	 * Monitor name that sends events to Countly instead of to doOthers; OnClick and OnExpose
	 * compare it with equals, so the match is case-sensitive.
	 */
	public final static String MMAMonitor = "mmaMonitor";
	private final static String CONFIG_URL = "http://mma-config.example/special/newsclient/mmaconfig.xml";

	// 监测方
	public final static String ADMasterMonitor = "admaster";
	/**
	 * doOthers compares these names with equalsIgnoreCase, so a monitor string of "MIAOZHEN" still
	 * selects the matching placeholder rewrite.
	 */
	public final static String MiaoZhenMonitor = "miaozhen";
	public final static String YTGMonitor = "ytg.inter";
	public final static String AliMonitor = "ali";
	public final static String AdxMonitor = "adx.inter";
	public final static String InmobiMonitor = "inmobi";
	public final static String EASYMonitor = "neteasy";
    public final static String GDTMonitor = "gdt";
	public final static String WangMaiMonitor = "wangmai";
	public final static String RGYunMonitor = "rgyun";
	public final static String Media163Monitor = "media_163";
	public final static String LofterMonitor = "lofter";

	// 广告来源对应的事件监测方
	public final static SparseArray<String> eventTrackMonitorMap = new SparseArray<String>();
	static {
        // Keys are AdInfo ad-source constants; any source not put here makes
        // getEventTrackMonitorByAdSource return null.
        eventTrackMonitorMap.put(AdInfo.AD_SOURCE_GDT, "gdt");
        eventTrackMonitorMap.put(AdInfo.AD_SOURCE_WANGMAI, "wangmai");
    }

	/**
	 * Master switch, false by default: OnClick, OnExpose, the list and video report methods, and
	 * onClickDeeplink all return at once while it is false, but doOthers and uploadRetryAds do not
	 * check it.
	 */
	public static boolean bTracking = false;
	/**
	 * Set when a new report first fails and is stored for retry; the next successful report clears
	 * it and calls AdManager.startRetry, so stored items are only replayed after the network has
	 * worked again.
	 */
	private static boolean bHasFailed = false;

	public static String getEventTrackMonitorByAdSource(int adSource) {
		return eventTrackMonitorMap.get(adSource);
	}

	/**
	 * Guards InitTrackManager so Countly init runs at most once per process, even when the CPU
	 * check refuses MMA.
	 */
	private static boolean bMMAInit = false;
	/**
	 * Synchronized so two threads cannot both pass the bMMAInit check; it does nothing while
	 * bTracking is still false, so tracking must be switched on first.
	 */
	private static synchronized void InitTrackManager(String configUrl) {
		if (!bMMAInit && bTracking) {
			// cpuLabel must be filled before canEnableMMA runs below, since that check reads it.
			cpuLabel = DeviceInfo.getCPUType();
			// Set before the CPU check, so a refused CPU type is not checked again on later calls.
			bMMAInit = true;
			if (canEnableMMA()) {
				// A null config address falls back to CONFIG_URL; any non-null value, including an
				// empty one, is passed to Countly as given.
				if(configUrl==null)
					configUrl = CONFIG_URL;
				Countly.sharedInstance().init(AdManager.getInstance().getContent(),
						configUrl);

				// Countly logging is only turned on when the app log level is 2 or higher.
				if( AppLog.log_level>=2 ){
					Countly.sharedInstance().setLogState(true);
				}
			}
		}
	}
	/**
	 * Empty until InitTrackManager runs; canEnableMMA treats an empty or unknown label as arm.
	 */
	private static String cpuLabel = "";
	/**
	 * Bit mask of CPU types allowed to use MMA; the default 1 allows only arm.
	 */
	private static int CPUTYPE_Flag = 0x0001;
	
	/**
	 * Invoked by the destination-link click path in doOthers with the redirect or download link, a
	 * code of 1 for an open-URL 302 response or 2 for a download JSON response, the ad's deeplink
	 * and the monitor name.
	 */
	public static interface OnClickMonitor {
	    public void onClickResponse(String redirectUrl, int httpCode, String deeplink, String monitorName);
    }

	/**
	 * 设置允许启用MMA的cpu类型位标志：arm为1，x86为2，mips为4
	 * @param flag cpu类型位标志
	 */
	public static void setCPUFlag(int flag) {
		// Flags combine: 3 allows arm and x86, and 0 refuses every CPU type, so Countly is never
		// called.
		CPUTYPE_Flag = flag;
        AppLog.i("set cpu flag type:"+CPUTYPE_Flag);
	}
	
	/**
	 * Maps cpuLabel to a single bit and tests it against CPUTYPE_Flag; for example "x86_64" gives
	 * 2, and 2 & 1 is 0, so with the default flag this returns false.
	 */
	protected static boolean canEnableMMA() {
		// 位标志：arm为1，x86为2，mips为4，未知按arm处理
		int cpuType = 1;
		try {
			// The arm test comes first, so a label holding both "arm" and "x86" counts as arm.
			if (cpuLabel.contains("arm")) {
				cpuType = 1;
			} else if (cpuLabel.contains("x86")) {
				cpuType = 2;
			} else if (cpuLabel.contains("mips")) {
				cpuType = 4;
			} else {
				cpuType = 1;
			}
		} catch (Exception e) {
		}
		// Only a bitwise AND of zero refuses MMA; any shared bit allows it.
		if ((cpuType & CPUTYPE_Flag) == 0) {
			return false;
		}
		return true;
	}

	@SuppressWarnings("unused")
	private static String replaceURL(String url) {
		String mac = DeviceInfo.getIMEI();
		if (TextUtils.isEmpty(mac)) {
			mac = "random_" + new Random().nextInt(999999999);
		}
		url = url.replace("[M_ADIP]", "127.0.0.1");
		url = url.replace("[M_MAC]", mac);
		return url;
	}

	/** 仅针对mma
	 * 开启或者关闭,默认为关闭
	 * @param tracking true开启，false关闭
	 */
	public static void setTracking(boolean tracking, String app){
		
		// Only the boolean is stored; the app argument is not read here.
		bTracking = tracking;
	}
	
    /**
     * Each video report method walks every VideoMonitor and sends each URL of one progress list
     * through the two-argument OnExpose. Because that passes a null type, non-MMA URLs go out as
     * one-shot requests that are not stored for retry.
     */
    public static void reportVideoPlayStart(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        // Null or empty input is ignored; a VideoMonitor with no track map or an empty list is
        // skipped without stopping the loop.
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getStart();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

    /**
     * Same walk as reportVideoPlayStart, reading the first-quartile list.
     */
    public static void reportVideoPlayFirstQuartile(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getFirstQuartile();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

    /**
     * Same walk, reading the midpoint list.
     */
    public static void reportVideoPlayMidPoint(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getMidpoint();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

    /**
     * Same walk, reading the third-quartile list.
     */
    public static void reportVideoPlayThirdQuartile(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getThirdQuartile();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

    /**
     * Same walk, reading the completion list.
     */
    public static void reportVideoPlayComplete(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getComplete();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

	/**
	 * Same walk, reading the end URL list.
	 */
	public static void reportVideoPlayEndUrls(List<VideoMonitor> vms) {
		if (!bTracking)
			return;
		if (vms == null || vms.size() == 0) {
			return;
		}
		for (VideoMonitor vm : vms) {
			if (vm.getTrackMap() != null) {
				List<String> ls = vm.getTrackMap().getEndUrls();
				if (ls != null && ls.size() > 0) {
					for (String url : ls) {
						OnExpose(vm.getMonitor(), url);
					}
				}
			}
		}
	}

	/**
	 * Same walk, reading the resume list.
	 */
	public static void reportVideoPlayResume(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getResume();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }

    /**
     * Same walk, reading the pause list.
     */
    public static void reportVideoPlayPause(List<VideoMonitor> vms) {
        if (!bTracking)
            return;
        if (vms == null || vms.size() == 0) {
            return;
        }
        for (VideoMonitor vm : vms) {
            if (vm.getTrackMap() != null) {
                List<String> ls = vm.getTrackMap().getPause();
                if (ls != null && ls.size() > 0) {
                    for (String url : ls) {
                        OnExpose(vm.getMonitor(), url);
                    }
                }
            }
        }
    }
    
    /**
     * Sends each deeplink tracker URL as a "click" with no AdMonitorParam and no callback; if the
     * monitor takes the destination-link branch in doOthers, the null param makes that branch log
     * and return without a request.
     */
    public static void onClickDeeplink(List<EventTrackItem> items) {
        if (!bTracking)
            return;
        if (items == null || items.size() == 0) return;
        for (EventTrackItem item : items) {
            TrackMap tm = item.getTrackMap();
            // Items with no track map or no deeplink trackers are skipped; a null item in the list
            // would throw here.
            if (tm != null && tm.getDptrackers() != null && tm.getDptrackers().size() > 0) {
                for (String url : tm.getDptrackers()) {
                    OnClick(item.getMonitor(), url, "click", null, null);
                }
            }
        }
    }

	/**
	 * Convenience form with no click geometry and no callback.
	 */
	public static void OnClickList(List<Monitor> list) {
		OnClickList(list, null, null);
	}
	
	/**
	 * Every Monitor entry's click URL is sent with type "click", so non-MMA entries use the typed
	 * paths in doOthers and can be stored for retry or answer through the callback.
	 */
	public static void OnClickList(List<Monitor> list, AdMonitorParam amp, OnClickMonitor callback){
		if (!bTracking)
			return;
		if( list==null || list.size()==0 ){
			return;
		}
		
		for( Monitor me: list ){
            OnClick(me.monitor, me.monitorClickUrl, "click", amp, callback);
		}
	}
	
	/**
	 * Entry for one click; the callback is only reachable through doOthers, so MMA clicks never
	 * invoke it.
	 */
	public static void OnClick(String monitor, String url, String type, AdMonitorParam amp, OnClickMonitor callback ){
		if( !bTracking ) return ;
		// Null values and strings of length 0 or 1 are dropped without logging.
		if(monitor==null||monitor.length()<=1||url==null||url.length()<=1)
			return;
		
		AppLog.i("OnClick : "+monitor+ " : "+url);

		// MMA clicks stop here whether or not the CPU check passes, so they never reach doOthers.
		if( monitor.equals(MMAMonitor) ){
			if( canEnableMMA() ){
				Countly.sharedInstance().onClick(url);
			}
			return;
		}else{
			doOthers(monitor, url, type, null, amp, callback);
		}

	}
	
	
	/**
	 * Uses each entry's show URL with type "expose", which makes failed non-MMA impressions
	 * eligible for the stored retry path.
	 */
	public static void OnExposeList(List<Monitor> list){
		if (!bTracking)
			return;
		if( list==null || list.size()==0 ){
			return;
		}
		
		for( Monitor me: list ){
			OnExpose(me.monitor, me.monitorShowUrl, "expose");
		}
	}
	
	public static void OnExpose(String monitor,String url){
		// A null type makes non-MMA impressions one-shot requests with no retry.
		OnExpose(monitor, url, null);

	}

	/**
	 * Same filtering as OnClick; the type is passed on unchanged to doOthers and decides how the
	 * request is sent.
	 */
	public static void OnExpose(String monitor, String url, String type) {
		if (!bTracking)
			return;
		if (monitor == null || monitor.length() <= 1 || url == null
				|| url.length() <= 1)
			return;
		
		AppLog.i("OnExpose : "+monitor+ " : "+url);
		
		// MMA impressions go only to Countly and, like clicks, are dropped without notice when the
		// CPU check fails.
		if(monitor.equals(MMAMonitor)){
			if( canEnableMMA() ){
				Countly.sharedInstance().onExpose( url );
			}
			return;
		}else{
			
			// The four-argument doOthers is called without click geometry or callback, which the
			// destination-link click branch needs.
			doOthers(monitor, url, type);
		}
	}
	
    /**
     * Form with no timestamp, click geometry or callback.
     */
    public static void doOthers(String monitor, String url, String type) {
        doOthers(monitor, url, type, null, null, null);
    }

    /**
     * A null type sends the URL once with no retry.
     */
    public static void doOthers(String monitor, String url) {
        doOthers(monitor, url, null, null, null, null);
    }

    public static void doOthers(RetryAd item) {
        final String firstFailTimestamp = item.getFirstFailTimestamp();
        // Passing the stored first-failure timestamp marks the report as already saved, so success
        // deletes the stored row and failure does not add a second copy.
        doOthers(item.getMonitor(), item.getUrl(), item.getType(), firstFailTimestamp, null, null);
    }

    /**
     * Rewrites placeholders for the named monitor, then picks the send path from type and from
     * IAdStrategy.impl. The three paths are: an empty type sends once; a monitor needing a
     * destination link uses a callback request that may repeat itself; anything else uses a
     * request whose first failure is stored with a timestamp for later retry. Requests are started
     * here and answer asynchronously through their listeners.
     */
    public static void doOthers(final String monitor, String url, final String type, final String firstFailTimestamp, AdMonitorParam adMonitorParam, OnClickMonitor monitorCallback) {
        if (Tools.isEmpty(monitor) || Tools.isEmpty(url)) {
            return;
        }
        String urlStr = url;
        // A monitor matching none of these names is sent with its URL unchanged.
        if (monitor.equalsIgnoreCase(ADMasterMonitor)) {
            urlStr = replaceADMasterURL(urlStr);
        } else if (monitor.equalsIgnoreCase(EASYMonitor)) {
            urlStr = replaceEasyMonitorURL(urlStr);
        } else if (monitor.equalsIgnoreCase(MiaoZhenMonitor)) {
            urlStr = replaceMiaoZhenURL(urlStr);
        } else if (monitor.equalsIgnoreCase(YTGMonitor)) {
            urlStr = replaceYTGURL(urlStr);
        } else if (monitor.equalsIgnoreCase(AliMonitor)) {
            urlStr = replaceAliURL(urlStr);
        } else if (monitor.equalsIgnoreCase(AdxMonitor)) {
            urlStr = replaceAdxURL(urlStr);
        } else if (monitor.equalsIgnoreCase(InmobiMonitor)) {
            urlStr = replaceInmobiURL(urlStr);
        } else if (monitor.equalsIgnoreCase(GDTMonitor)) {
            urlStr = replaceGDTURL(urlStr, type, adMonitorParam);
        } else if (monitor.equalsIgnoreCase(LofterMonitor)) {
            urlStr = replaceLofterURL(urlStr, type, adMonitorParam);
        } else if (monitor.equalsIgnoreCase(Media163Monitor)) {
            urlStr = replaceLofterURL(urlStr, type, adMonitorParam);
        }

        if (TextUtils.isEmpty(type)) {  // 无类型，直接上报，不做失败重试
            // FBHttpRequester gets no listener here, so the result of this request is not
            // observed.
            AbstractAdRequester httpRequester = new FBHttpRequester(urlStr);
            httpRequester.setReportMonitorUrl(true);
            httpRequester.StartRequest(null);
        } else {
            // Within this branch only "click" and "expose" send anything; any other type returns
            // without a request.
            if (IAdStrategy.impl.isMonitorNeedsExtractDstLink(monitor, adMonitorParam)) {   // 需要从响应中获取目标地址
                if ("click".equalsIgnoreCase(type)) {
                    // A click needs a valid AdMonitorParam because its AdInfo decides how the
                    // response is read.
                    if (adMonitorParam == null || !adMonitorParam.isValid()) {
                        AdLog.log("GDT doOthers", "invalid adMonitorParam");
                        return;
                    }
                    final AdInfo adInfo = adMonitorParam.getAdInfo();
                    // The same requester instance is restarted from inside its own callback;
                    // hasRetryBalance and decreaseRetryCount on it limit how many times that can
                    // happen.
                    WithCallbackRetryAdHttpRequester gdtParamReporter = new WithCallbackRetryAdHttpRequester(urlStr, 1);
                    gdtParamReporter.setOnResponseCallback(new AbstractAdRequester.OnResponseCallback() {
                        @Override
                        public void onResponse(int httpCode, String response, Map<String, String> headers) {
                            AdLog.log("GDT doOthers", "click url" + ", type: " + type + ", httpCode: " + httpCode + ", response: " + response);

                            // Open-URL ads expect a 302 redirect, while download ads expect a 200
                            // JSON body; an ad that is neither has its response logged and
                            // otherwise ignored.
                            if (adInfo.isTargetActionOpenUrl()) {    // target action OPEN_URL
                                // Any status other than 302, including 200, counts as failure here
                                // and uses the retry balance.
                                if (httpCode == 302) {
                                    AdLog.log("GDT doOthers", "click url(open) success");
                                    String dstLink = null;
                                    if (headers != null && headers.size() > 0) {
                                        for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                                            // Header names are compared case-insensitively; each
                                            // matching header runs the block below and fires the
                                            // callback once.
                                            if ("Location".equalsIgnoreCase(headerEntry.getKey())) {
                                                dstLink = headerEntry.getValue();

                                                // 如果是DEEPLINK，更新内存中的GDT转化参数
                                                if (!TextUtils.isEmpty(adInfo.getDeeplink())) {
                                                    // The convert parameter is first reset to one built
                                                    // from null, so a Location without qz_gdt does not
                                                    // leave an older value in place.
                                                    MonitorConvertParam monitorConvertParam = new MonitorConvertParam(null);
                                                    ConvertController.updateConvertParam(adInfo.getAppUniqueAdId(), monitorConvertParam);
                                                    // 尝试从location中提取参数
                                                    try {
                                                        // A Location that is relative or unparsable throws
                                                        // here; the exception is printed and the reset value
                                                        // from above stays.
                                                        URL tempURL = new URL(dstLink);
                                                        Map<String, String> tempParamMap = SdkUtil.convertQuery2Map(tempURL.getQuery());
                                                        // For example, a Location query of "a=1&qz_gdt=xyz"
                                                        // gives a map with key qz_gdt, and "xyz" becomes the
                                                        // stored convert parameter for this ad.
                                                        if (tempParamMap.containsKey("qz_gdt")) {
                                                            MonitorConvertParam tempMonitorConvertParam = new MonitorConvertParam(tempParamMap.get("qz_gdt"));
                                                            ConvertController.updateConvertParam(adInfo.getAppUniqueAdId(), tempMonitorConvertParam);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // The callback fires even when the ad has no
                                                // deeplink, with httpCode given as 1 rather than the
                                                // real 302.
                                                if (monitorCallback != null) {
                                                    monitorCallback.onClickResponse(dstLink, 1, adInfo.getDeeplink(), monitor);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The retry is only started from the callback, so when the
                                    // balance is spent the failure is dropped without being
                                    // stored.
                                    if (gdtParamReporter.hasRetryBalance()) {
                                        gdtParamReporter.decreaseRetryCount();
                                        gdtParamReporter.StartRequest(null);
                                    }
                                }
                            } else if (adInfo.isTargetActionDownloadApk()) {    // target action DW_URL
                                // The body must be JSON with integer ret; ret 0 means success and
                                // any other value is ignored without a retry.
                                if (httpCode == 200) {
                                    try {
                                        // getInt, getJSONObject and getString throw when a field
                                        // is missing, so a success body lacking data, dstlink or
                                        // clickid is logged and the callback does not fire.
                                        JSONObject resultObject = new JSONObject(response);
                                        int retCode = resultObject.getInt("ret");
                                        if (retCode == 0) {
                                            AdLog.log("GDT doOthers", "click url(download) success");
                                            JSONObject dataObject = resultObject.getJSONObject("data");
                                            String dstLink = dataObject.getString("dstlink");
                                            String clickId = dataObject.getString("clickid");
                                            // 更新内存中的GDT转化参数
                                            if (!TextUtils.isEmpty(adInfo.getId())) {
                                                // The click id from the response becomes the convert
                                                // parameter, keyed by the ad's app-unique id; it is
                                                // skipped when the AdInfo id is empty.
                                                MonitorConvertParam monitorConvertParam = new MonitorConvertParam(clickId);
                                                ConvertController.updateConvertParam(adInfo.getAppUniqueAdId(), monitorConvertParam);
                                            }
                                            // Code 2 tells the callback the link came from a
                                            // download response.
                                            if (monitorCallback != null) {
                                                monitorCallback.onClickResponse(dstLink, 2, adInfo.getDeeplink(), monitor);
                                            }
                                        }
                                    } catch (Exception e) {
                                        AdLog.log("GDT doOthers", "click url(download) exception: " + e);
                                    }
                                } else {
                                    // Download failures use the same single retry balance as the
                                    // open-URL case.
                                    if (gdtParamReporter.hasRetryBalance()) {
                                        gdtParamReporter.decreaseRetryCount();
                                        gdtParamReporter.StartRequest(null);
                                    }
                                }
                            }
                        }
                    });
                    // Request settings are applied before StartRequest, and the callback is
                    // attached before the first send so the first response is not missed.
                    gdtParamReporter.setReportMonitorUrl(true);
                    gdtParamReporter.StartRequest(null);
                } else if ("expose".equalsIgnoreCase(type)) {
                    // Impression path: only a 200 with ret 0 is logged as success; other codes
                    // restart the request while the balance lasts, and nothing is reported back to
                    // the caller.
                    WithCallbackRetryAdHttpRequester gdtParamReporter = new WithCallbackRetryAdHttpRequester(urlStr, 1);
                    gdtParamReporter.setOnResponseCallback(new AbstractAdRequester.OnResponseCallback() {
                        @Override
                        public void onResponse(int httpCode, String response, Map<String, String> headers) {
                            AdLog.log("GDT doOthers", "expose url" + ", type: " + type + ", httpCode: " + httpCode + ", response: " + response);
                            // A 200 whose body is not valid JSON is logged as an exception and not
                            // retried.
                            if (httpCode == 200) {
                                try {
                                    JSONObject resultObject = new JSONObject(response);
                                    int retCode = resultObject.getInt("ret");
                                    if (retCode == 0) {
                                        AdLog.log("GDT doOthers", "expose url success");
                                    }
                                } catch (Exception e) {
                                    AdLog.log("GDT doOthers", "expose url exception: " + e);
                                }
                            } else {
                                // Retry follows the same rule as clicks: one restart of the same
                                // requester per remaining balance.
                                if (gdtParamReporter.hasRetryBalance()) {
                                    gdtParamReporter.decreaseRetryCount();
                                    gdtParamReporter.StartRequest(null);
                                }
                            }
                        }
                    });
                    gdtParamReporter.setReportMonitorUrl(true);
                    gdtParamReporter.StartRequest(null);
                }
            } else {    // 无需从响应中获取目标地址
                // The listener keeps the retry store in step with the result: rows are only added
                // on a first failure and only deleted on a later success.
                RetryAdHttpRequester.RequestCompleteListener listener = new RetryAdHttpRequester.RequestCompleteListener() {
                    @Override
                    public void onRequestSuccess(RetryAd retryAd) {
                        // A non-empty timestamp means the item came from the store, so the row is
                        // deleted once it is finally sent.
                        if (!TextUtils.isEmpty(retryAd.getFirstFailTimestamp())) {
                            AdManager.getInstance().getRetryAdController().getDao().deleteItem(retryAd);
                        }

                        //检查，是否已经出现网络失败的情况
                        if (bHasFailed) {
                            // Cleared before startRetry so a burst of successes triggers the
                            // replay only once per failure episode.
                            bHasFailed = false;
                            AdManager.getInstance().startRetry();
                        }
                        AppLog.i("onRequestSuccess: " + retryAd);
                    }

                    @Override
                    public void onRequestFailure(RetryAd retryAd) {
                        // Only a report that has never failed is stored; a report already being
                        // retried keeps its single row and original timestamp.
                        if (TextUtils.isEmpty(retryAd.getFirstFailTimestamp())) {
                            // The timestamp is epoch milliseconds written as a string, for example
                            // "1700000000000".
                            retryAd.setFirstFailTimestamp("" + System.currentTimeMillis());
                            AdManager.getInstance().getRetryAdController().getDao().addItem(retryAd);
                            // 状态更新
                            bHasFailed = true;
                        }
                        AppLog.i("onRequestFailure: " + retryAd);
                    }
                };
                // The RetryAd carries the rewritten URL, so a stored retry replays the filled
                // values rather than fresh ones.
                RetryAd retryAd = new RetryAd(monitor, urlStr, type, firstFailTimestamp);
                AbstractAdRequester httpRequester = new RetryAdHttpRequester(urlStr, retryAd, false, listener);
                httpRequester.setReportMonitorUrl(true);
                httpRequester.StartRequest(null);
            }
        }
    }
    
    /**
     * Replays one stored item; success removes it from the store and clears bHasFailed, while
     * failure only logs, so the row stays for a later attempt.
     */
    public static void uploadRetryAds(final RetryAd item) {
        RetryAdHttpRequester.RequestCompleteListener listener = new RetryAdHttpRequester.RequestCompleteListener() {
            @Override
            public void onRequestSuccess(RetryAd retryAd) {
                // Items from the store always carry a timestamp, so on success this normally
                // deletes the row.
                if (!TextUtils.isEmpty(retryAd.getFirstFailTimestamp())) {
                    AdManager.getInstance().getRetryAdController().getDao().deleteItem(retryAd);
                }
                // 重置网络失败状态
                bHasFailed = false;
                AppLog.i("onRequestSuccess: " + retryAd);
            }

            @Override
            public void onRequestFailure(RetryAd retryAd) {
                // No new row is added and bHasFailed is not set here; the stored timestamp still
                // marks when the item first failed.
                AppLog.i("onRequestFailure: " + retryAd);
            }
        };
        // The item itself is passed, so the listener gets back the same object whose row is to be
        // deleted.
        AbstractAdRequester httpRequester = new RetryAdHttpRequester(item.getUrl(), item, true, listener);
        httpRequester.StartRequest(null);
    }

    /**
     * Returns a new map holding only entries whose value is non-null and non-empty; the input map
     * is left as it was.
     */
    private static Map<String, String> filterEmptyValue(Map<String, String> paramMap) {
        Map<String, String> filterMap = new HashMap<String, String>();
        Set<String> keys = paramMap.keySet();
        for (String key : keys) {
            String value = paramMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                filterMap.put(key, value);
            }
        }
        return filterMap;
    }

    // EasyMonitor
    public static String replaceEasyMonitorURL(String url) {
        // Fills only network type and current time; on any exception the URL is returned as far as
        // it had been rewritten.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("NWS", DeviceInfo.getWifi(context) ? "wifi" : "wwan");  // 正常
            paramMap.put("TIMESTAMP", "" + System.currentTimeMillis());  // 正常
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                // "(?i)" turns on case-insensitive matching for the rest of the pattern, so
                // "__nws__" and "__NWS__" both match key NWS.
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // ADMaster监测服务
    public static String replaceADMasterURL(String url) {
        // Starts from the hashed device map of getTrackingInfo and blanks several keys, so their
        // placeholders become empty strings.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();
            
            // This map is the same object fulfillTrackingInfo stored in
            // DeviceInfoUtil.deviceParams, so the puts below also change that shared map.
            Map<String, String> paramMap = getTrackingInfo(context);
            // Putting "" still replaces the placeholder, which removes "__DUID__" from the URL
            // rather than leaving it in place.
            paramMap.put("DUID", "");
            paramMap.put("OUID", "");
            paramMap.put("IDFA", "");
            paramMap.put("IDFAmd5", "");
            paramMap.put("TS", "");
            paramMap.put("ANAME", "");
            paramMap.put("IP", DeviceInfo.getIp());  // 正常
            
            // Run before the loop because the Uri.encode of a null value and the replaceAll of a
            // null replacement would fail and abandon the rewrite.
            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                // Uri.encode escapes "$" and "\", so the encoded value is taken literally by
                // replaceAll rather than as a group reference.
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // 秒针监测服务
    public static String replaceMiaoZhenURL(String url) {
        // Adds the IP, raw Android id and MAC under the suffixed names ANDROIDID1 and MAC1 next to
        // the hashed MAC and IMEI from getTrackingInfo, and blanks the unused keys.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();

            Map<String, String> paramMap = getTrackingInfo(context);
            paramMap.put("IP", DeviceInfo.getIp());  // 正常
            paramMap.put("IDFA", "");
            paramMap.put("OPENUDID", "");
            // These keys are left unhashed; only MAC and IMEI were hashed inside getTrackingInfo.
            paramMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context)); // 字段名必须是ANDROIDID1, 否则被认为无效, 正常
            paramMap.put("MAC1", DeviceInfo.getMacAddress()); // 字段名必须是MAC1, 否则被认为无效, 正常
            paramMap.put("DUID", "");
            paramMap.put("APP", AdConfig.getMMATrackingApp());  // 正常
            paramMap.put("IESID", "");
            paramMap.put("DRA", "");
            paramMap.put("POS", "");    // 秒针不用
            paramMap.put("AAID", "");  // 保留字段，空缺


            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // YTG监测服务
    public static String replaceYTGURL(String url) {
        // Same base map with a fixed OS1 of "1", network type, SIM operator and current time
        // added; the unused keys are blanked.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();

            Map<String, String> paramMap = getTrackingInfo(context);
            paramMap.put("IP", DeviceInfo.getIp());  // 正常
            paramMap.put("AAID", "");
            paramMap.put("IDFA", "");
            paramMap.put("OPENUDID", "");
            paramMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context)); // 字段名必须是ANDROIDID1, 否则被认为无效, 正常
            paramMap.put("MAC1", DeviceInfo.getMacAddress()); // 字段名必须是MAC1, 否则被认为无效, 正常
            paramMap.put("DUID", "");
            paramMap.put("APP", AdConfig.getMMATrackingApp());  // 正常
            paramMap.put("URS", "");    // ytg不用
            paramMap.put("MURS", "");    // ytg不用
            paramMap.put("OS1", "1");  // 正常
            paramMap.put("NWS", DeviceInfo.getWifi(context) ? "wifi" : "wwan");  // 正常
            paramMap.put("OP", DeviceInfo.getSimOperator(context));  // 正常
            paramMap.put("TIME", "" + System.currentTimeMillis());  // 正常

            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // ADX监测服务
    public static String replaceAdxURL(String url) {
        // Hashes ANDROIDID and MAC1 when present; if getMacAddress returns null, the toUpperCase
        // call throws and the original URL is returned unchanged.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();
            Map<String, String> paramMap = getTrackingInfo(context);

            // This raw value is placed under ANDROIDID1 and is not hashed, while the ANDROIDID
            // value from getTrackingInfo is hashed below.
            paramMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context)); // 字段名必须是ANDROIDID1, 否则被认为无效, 正常; 无论是否为空或无效，均上传解析
            paramMap.put("MAC1", DeviceInfo.getMacAddress().toUpperCase()); // 字段名必须是MAC1, 否则被认为无效, 正常; 无论是否为空或无效，均上传解析
            // 对于ANDROIDID, MAC1, 如果不为空，需做md5处理
            String[] makeMD5Keys = new String[] {"ANDROIDID", "MAC1"};
            // Empty values are kept as they are rather than hashed, so an empty MAC1 still clears
            // its placeholder.
            for (String key : makeMD5Keys) {
                String value = paramMap.get(key);
                if (!TextUtils.isEmpty(value)) {
                    value = CommonUtil.md5(value);
                    paramMap.put(key, value);
                }
            }

            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                // Keys here overlap as prefixes, such as ANDROIDID and ANDROIDID1, but the
                // trailing "__" keeps "__ANDROIDID__" from matching "__ANDROIDID1__".
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // Inmobi监测服务
    public static String replaceInmobiURL(String url) {
        // Uses a different placeholder form, "$" followed by the key, and fills only TS with the
        // current milliseconds.
        String urlStr = url;
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("TS", "" + System.currentTimeMillis());  // 正常, 当前时间毫秒数
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                // The escaped "$" matches a literal dollar sign; with no end marker, "$TS" would
                // also match the start of a longer token such as "$TSX".
                String regex = "\\$" + key;
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // 阿里互动监测服务
    public static String replaceAliURL(String url) {
        // Adds only the raw Android id to the hashed base map.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();

            Map<String, String> paramMap = getTrackingInfo(context);
            // Overwrites the ANDROIDID value from getTrackingInfo with the same id from a
            // different helper.
            paramMap.put("ANDROIDID", DeviceInfo.getAndroidId(context)); // 字段名必须是ANDROIDID, 否则被认为无效, 正常

            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // 广点通GDT监测服务
    public static String replaceGDTURL(String url, String type, AdMonitorParam adMonitorParam) {
        // Click geometry is only filled for "click"; a null param writes "0" for every size and
        // position key.
        String urlStr = url;
        try {
            Context context = AdManager.getInstance().getContent();

            Map<String, String> paramMap = getTrackingInfo(context);
            // For an impression, these placeholders are left in the URL because no key for them is
            // put.
            if ("click".equalsIgnoreCase(type)) {
                paramMap.put("WIDTH", adMonitorParam != null ? "" + adMonitorParam.getViewWidth() : "0");
                paramMap.put("HEIGHT", adMonitorParam != null ? "" + adMonitorParam.getViewHeight() : "0");
                paramMap.put("DOWN_X", adMonitorParam != null ? "" + adMonitorParam.getDownX() : "0");
                paramMap.put("DOWN_Y", adMonitorParam != null ? "" + adMonitorParam.getDownY() : "0");
                paramMap.put("UP_X", adMonitorParam != null ? "" + adMonitorParam.getUpX() : "0");
                paramMap.put("UP_Y", adMonitorParam != null ? "" + adMonitorParam.getUpY() : "0");
            }

            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }

    // Lofter监测服务
    public static String replaceLofterURL(String url, String type, AdMonitorParam adMonitorParam) {
        // Builds its own map with LOFTER_-prefixed keys and does not use the shared device map, so
        // no device identifiers are filled in.
        String urlStr = url;
        try {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("LOFTER_TIME", "" + System.currentTimeMillis());
            paramMap.put("LOFTER_IP", DeviceInfo.getIp());
            // Same click geometry rule as replaceGDTURL, with null param values falling back to
            // "0".
            if ("click".equalsIgnoreCase(type)) {
                paramMap.put("LOFTER_WIDTH", adMonitorParam != null ? "" + adMonitorParam.getViewWidth() : "0");
                paramMap.put("LOFTER_HEIGHT", adMonitorParam != null ? "" + adMonitorParam.getViewHeight() : "0");
                paramMap.put("LOFTER_DOWN_X", adMonitorParam != null ? "" + adMonitorParam.getDownX() : "0");
                paramMap.put("LOFTER_DOWN_Y", adMonitorParam != null ? "" + adMonitorParam.getDownY() : "0");
                paramMap.put("LOFTER_UP_X", adMonitorParam != null ? "" + adMonitorParam.getUpX() : "0");
                paramMap.put("LOFTER_UP_Y", adMonitorParam != null ? "" + adMonitorParam.getUpY() : "0");
            }

            SdkUtil.ensureValueNotNull(paramMap);
            Set<String> keys = paramMap.keySet();
            for (String key : keys) {
                String regex = "__(?i)" + key + "__";
                String value = paramMap.get(key);
                // android的Uri编码空格会被编码成%20，ios的Uri编码空格会被编码成“+”(空格)，替换后最好统一.
                urlStr = urlStr.replaceAll(regex, Uri.encode(value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return urlStr;
    }
    
    /**
     * 获取通用跟踪参数
     */
    public static Map<String, String> getCommonTrackingInfo() {
        // Starts from the hashed device map and adds the raw Android id and MAC under ANDROIDID
        // and MAC1; if a step throws, the entries added so far are kept.
        Map<String, String> commonMap = new HashMap<String, String>();
        try {
            Context context = AdManager.getInstance().getContent();
            // Replacing the local map here makes the puts below go into the shared map from
            // fulfillTrackingInfo as well.
            commonMap = getTrackingInfo(context);
            commonMap.put("ANDROIDID", DeviceInfo.getAndroidId(context));
            commonMap.put("MAC1", DeviceInfo.getMacAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 过滤掉map中值为空或null的项
        commonMap = filterEmptyValue(commonMap);
        
        // After filtering, a device with no MAC simply has no MAC1 key, rather than an empty one.
        return commonMap;
    }

    /**
     * Raw, unhashed identifiers for callers that fill their own URLs; an exception stops the puts,
     * and the partly filled map is still returned.
     */
    public static Map<String, String> getSimpleTrackingInfo() {
        Map<String, String> paramMap = new HashMap<>();
        try {
            Context context = AdManager.getInstance().getContent();
            paramMap.put("MAC1", DeviceInfo.getMacAddress());
            paramMap.put("ANDROIDID1", DeviceInfo.getAndroidId(context));
            paramMap.put("IP", DeviceInfo.getIp());  // 正常
            paramMap.put("NWS", DeviceInfo.getWifi(context) ? "wifi" : "wwan");
            paramMap.put("DEVICEID", DeviceInfo.getDeviceId());  // 正常
            paramMap.put("OAID", DeviceInfo.getOaid());  // 正常
            paramMap.put("VAID", DeviceInfo.getVaid());  // 正常
            paramMap.put("AAID", DeviceInfo.getAaid());  // 正常
            // String concatenation turns a null operator name into the text "null" instead of
            // leaving the value empty.
            paramMap.put("CARRIER", DeviceInfo.getOperatorNameForOppo() + "");
            paramMap.put("NET_TYPE", DeviceInfo.getNetworkTypeForOppo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramMap;
    }

    /**
     * Collects the base device values and stores the same map in DeviceInfoUtil.deviceParams, so
     * later changes by callers show up there too. It has no try block, so an exception from any
     * helper reaches the caller.
     */
    public static Map<String, String> fulfillTrackingInfo(Context context) {
        Map<String, String> map = new HashMap<String, String>();//([M_MAC],[M_ANDROIDID],[M_LBS],[M_OSVS],[M_TERM],[M_OS],[M_SCWH],[M_IMEI],[M_IDFA],[M_IDFAmd5],[M_OPENUDID],[M_TS],[M_WIFI],[M_ANAME],[M_AKEY],[M_AKEYmd5],[M_VER])
        map.put("LBS", LocationUtil.getInstance(context).getLocation());
        String mac = DeviceInfo.getMacAddress();
        // With a null MAC, the MAC key is left out; otherwise colons are removed and letters
        // upper-cased, so "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
        if(mac!=null){
            mac = mac.replaceAll(":", "");
            map.put("MAC", mac.toUpperCase());
        }
        map.put("ANDROIDID", DeviceInfoUtil.getAndroidId(context));
        map.put("OSVS", DeviceInfoUtil.getOSVersion());
        map.put("TERM", DeviceInfoUtil.getDevice());
        map.put("WIFI", DeviceInfoUtil.isWifi(context) ? "1" : "0");
        map.put("ANAME", DeviceInfoUtil.getAppName(context));
        map.put("AKEY", DeviceInfoUtil.getPackageName(context));
        map.put("OS", "0");
        map.put("SCWH", DeviceInfoUtil.getResolution(context));
        map.put("IMEI", DeviceInfo.getIMEI());
        map.put("SDKVS", "1.3.1");
        map.put("AAID", Reflection.getPlayAdId(context));
        // Assigned after every put, so the shared field is only set when the whole map was built
        // without an exception.
        DeviceInfoUtil.deviceParams = map;
        return map;
    }

    /**
     * Returns the base map with MAC normalised and then MD5-hashed and IMEI MD5-hashed. If
     * fulfillTrackingInfo throws, the result holds only the MAC and IMEI entries added here.
     */
    public static Map<String, String> getTrackingInfo(Context context) {
        Map<String, String> paramMap = new HashMap<String, String>();
        try {
            // On success this is the same map object as DeviceInfoUtil.deviceParams, so the
            // hashing below also changes that shared map.
            paramMap = fulfillTrackingInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The MAC is fetched again and normalised the same way as in fulfillTrackingInfo; an empty
        // MAC leaves the existing entry as it was.
        String macAddress = DeviceInfo.getMacAddress();
        if (!TextUtils.isEmpty(macAddress)) {
            paramMap.remove("MAC");
            macAddress = macAddress.replaceAll(":", "");
            paramMap.put("MAC", macAddress.toUpperCase());
        }
        paramMap.put("IMEI", DeviceInfo.getIMEI());
        // Empty or null values are not hashed, so they stay empty and clear their placeholders
        // when filled into URLs.
        String[] makeMD5Keys = new String[] {"MAC", "IMEI"};
        for (String key : makeMD5Keys) {
            String value = paramMap.get(key);
            if (!TextUtils.isEmpty(value)) {
                value = CommonUtil.md5(value);
                paramMap.put(key, value);
            }
        }
        return paramMap;
    }

}
