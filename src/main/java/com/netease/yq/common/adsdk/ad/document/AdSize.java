/*
 * Holds the ad size as global static values that start at 320 by 50.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.tool.Tools;

public class AdSize {

    /**
     * 广告尺寸,如为320*50, width就写320, height就写50.
     */
    public static int    width         = 320;
    public static int    height        = 50;
    private static boolean           useDefaultSize = true;
    private static float density = 1.0f;
    

    /**
     * Whatever w is, height becomes Tools.dipToPx of 50 for AdManager's context, and density is
     * that height divided by 50, so 150 gives 3.0.
     */
    public static void setWidth(int w) {
        AdSize.useDefaultSize = false;
        AdSize.width = w;
        AdSize.height = Tools.dipToPx(AdManager.getInstance().getContext(), 50);
        AdSize.density = height / 50.0f;
    }

}
