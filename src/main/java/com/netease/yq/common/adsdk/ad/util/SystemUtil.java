/*
 * Derives an app-store version and a system name from the RomUtils checks and caches both in
 * static fields under the class lock.
 */
package com.netease.yq.common.adsdk.ad.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class SystemUtil {
	
	private static int appStoreVersion = 0;
	
	private static String systemName;
	
	
	
	
	
    /**
     * Checks isVivoRom before isOppoRom. Any non-zero result is cached, including -1 for a missing
     * store package, while 0 (neither matched) is recomputed on each call.
     */
    public synchronized static int getAppStoreVersion(Context context){
    	
    	if (appStoreVersion == 0) {
	   	if (RomUtils.isVivoRom()){
	   		appStoreVersion = getBbkAppStoreVersion(context);
	   		
	   	} else if (RomUtils.isOppoRom()){
	   		appStoreVersion = getDefaultAppStoreVersion(context);
	   	}
    	}
    	
    	return appStoreVersion;
    }
    
    /**
     * Checks the ROMs in the reverse order of getAppStoreVersion. Returns null when neither
     * matches, and keeps retrying until a non-empty name is found.
     */
    public synchronized static String getSystemName() {
    	
    	if (TextUtils.isEmpty(systemName)) {
        	if (RomUtils.isOppoRom()) {
        		systemName =  RomUtils.getOppoRomVersion();
        	} else if (RomUtils.isVivoRom()) {
        		systemName =  RomUtils.getVivoOsVersion();
        	}
    	}
    	

    	return systemName;
    }
    
    public static int getBbkAppStoreVersion(Context context) {
		int versionCode = -1;
		try {
			String pkName = "com.bbk.appstore";
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkName, 0);
			if (packageInfo != null) {
				versionCode = packageInfo.versionCode;
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

    /**
     * Returns the same fixed value whatever the context.
     */
    public static int getDefaultAppStoreVersion(Context context) {
        return 5500;
    }
    


	
}
