/*
 * Gives the app and package names: DebugConstant's custom values on a custom build, else fixed
 * defaults.
 */
package com.netease.pal.cache;

import com.netease.pris.DebugConstant;

public interface CacheConstants {

    String appName = DebugConstant.isCustomBuild ? DebugConstant.customAppName : "pris";
    String packageName = DebugConstant.isCustomBuild ? DebugConstant.customPackageName : "com.netease.pris";
}
