package com.netease.ad.convert.wangmai;

import android.text.TextUtils;

import com.netease.ad.AdInfo;
import com.netease.ad.convert.BaseConvertFactory;
import com.netease.ad.convert.ConvertType;
import com.netease.ad.net.FBHttpRequester;

import java.util.List;

/**
 * Conversions for the "wangmai" monitor: the ad's event-track URLs of the step are called as they
 * are.
 */
public class WangMaiConvertFactory extends BaseConvertFactory {

    @Override
    public boolean convert(AdInfo adInfo, ConvertType convertType, String monitorName) {
        if (adInfo == null || convertType == null || TextUtils.isEmpty(monitorName)) {
            return false;
        }
        List<String> urls;
        switch (convertType) {
            case DOWNLOAD_START:
                urls = getDownLoadStartUrls(adInfo, monitorName);
                break;
            case DOWNLOAD_END:
                urls = getDownLoadFinishUrls(adInfo, monitorName);
                break;
            case DOWNLOAD_APP_EXIST:
                urls = getDownLoadAppExistUrls(adInfo, monitorName);
                break;
            case INSTALL_START:
                urls = getInstallStartUrls(adInfo, monitorName);
                break;
            case INSTALL_END:
                urls = getInstallFinishUrls(adInfo, monitorName);
                break;
            case DEEPLINK_OPEN_START:
                urls = getDpTracksTryUrls(adInfo, monitorName);
                break;
            case DEEPLINK_OPEN_SUCCESS:
            case DEEPLINK_OPEN_END:
                urls = getDpTracksSuccessUrls(adInfo, monitorName);
                break;
            case DEEPLINK_OPEN_FAIL:
                urls = getDpTracksNGUrls(adInfo, monitorName);
                break;
            case CLOSE_AD:
                urls = getCloseUrls(adInfo, monitorName);
                break;
            default:
                urls = null;
                break;
        }
        if (urls == null || urls.isEmpty()) {
            return false;
        }
        for (String url : urls) {
            FBHttpRequester requester = new FBHttpRequester(url);
            requester.setReportMonitorUrl(true);
            requester.StartRequest(null);
        }
        return true;
    }
}
