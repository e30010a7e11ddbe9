/*
 * Resolves storage folders under the app's external files directory and passes ad APK downloads to
 * ApkResumeDownloadService.
 */
package com.netease.yq.common.adsdk.tools;

import android.content.Context;

import com.netease.yq.common.adsdk.ad.AdInfo;
import com.netease.yq.common.adsdk.tools.download.ApkResumeDownloadService;

import java.io.File;

public class LofterHelper {

    public static void startApkDownload(Context context, String url, AdInfo advtisement){
        // advtisement must be non-null, since its app name and ad id are read here.
        ApkResumeDownloadService.start(context,url,null,
                advtisement.getAppName(),advtisement.getAdId(),null,advtisement);
    }
    private static String cachePath;

    /** Where downloaded APKs are kept: the app's external files, folder "download". */
    public static String getDownloadDir() {
        File dir = new File(ContextHelper.getApplication().getExternalFilesDir(null), "download");
        // mkdirs returns false when the folder already exists, so its result is not checked and
        // the path is returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }


    public static  String getCachePath(){
        // Computed once and cached in a static field; the "others" folder itself is not created
        // here.
        if(cachePath == null){
            File file = ContextHelper.getApplication().getExternalFilesDir(null);
            file = new File(file,"others");
            cachePath = file.getAbsolutePath();
        }
        return cachePath;
    }
}
