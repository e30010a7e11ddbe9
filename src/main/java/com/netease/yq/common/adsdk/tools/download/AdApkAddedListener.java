/*
 * Reacts when a package downloaded for an ad is installed. It reports the install, then, only
 * while the SDK is in the foreground, opens the ad's deeplink or, failing that, launches the
 * installed app, and reports whichever one opened. ApkDownloadService registers one listener per
 * downloaded package with AppChangeManager.
 */
package com.netease.yq.common.adsdk.tools.download;

import android.text.TextUtils;

import com.netease.yq.common.adsdk.YQAdSdk;
import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.ad.AdInfoConvertTools;
import com.netease.yq.common.adsdk.ad.document.MMATracking;
import com.netease.yq.common.adsdk.tools.AndroidHelper;
import com.netease.yq.common.adsdk.tools.ContextHelper;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.system.AppChangeManager;
import com.netease.yq.common.adsdk.tools.utils.JumpUtil;
import com.netease.yq.common.adsdk.track.AdTracker;

import java.util.HashMap;

public class AdApkAddedListener implements AppChangeManager.PackageAddedListener {


    /**
     * May be null, in which case installs are ignored and getAdId returns null.
     */
    private AdInfo adInfo;

    public AdApkAddedListener(AdInfo advtisement) {
        this.adInfo = advtisement;
    }



    @Override
    public void onPackageAdded(String packageName) {
        if(adInfo != null) {
            AdInfoConvertTools.trackInstalled(adInfo, MMATracking.getVendorName(adInfo.getAdSource()));
            // A background install is still tracked above but starts no activity.
            if (YQAdSdk.foreground) {
                // The deeplink is tried first; the app is launched only when the deeplink is empty
                // or JumpUtil reports it could not open it.
                if(!TextUtils.isEmpty(adInfo.getDeeplink()) &&
                        JumpUtil.openDeeplink(ContextHelper.getApplicationContext(),adInfo.getDeeplink())){
                    HashMap eventMap = new HashMap<>();
                    eventMap.put("adId", adInfo.getAdId());
                    eventMap.put("adCategory", adInfo.getAdCategory());
                    eventMap.put("location", adInfo.getAdSlot().getLocation());
                    eventMap.put("deeplink",adInfo.getDeeplink());
                    // Concatenated with an empty string so the source is stored as a string.
                    eventMap.put("ad_source",adInfo.getAdSource() + "");
                    AdTracker.trackEvent("ad-33",
                            eventMap);

                    AdInfoConvertTools.trackDeeplinkOpened(adInfo,MMATracking.getVendorName(adInfo.getAdSource()));
                }else {
                    // launchApp returns false when the package has no launch intent, and then no
                    // open is tracked.
                    if (AndroidHelper.launchApp(ContextHelper.getApplicationContext(), packageName)) {
                        AdInfoConvertTools.trackAppOpened(adInfo, MMATracking.getVendorName(adInfo.getAdSource()));
                    }
                }
            }
            AdLog.debug( "AdApkAddedListener","onPackageAdded foreground:" + YQAdSdk.foreground +" packageName:" + packageName);
        }
    }

    @Override
    public String getAdId() {
       return adInfo!= null ? adInfo.getAdId() : null;
    }
}
