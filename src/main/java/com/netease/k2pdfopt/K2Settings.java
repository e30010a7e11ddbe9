/*
 * Process-wide static reflow settings and the paths of the reflow's temporary files.
 */
package com.netease.k2pdfopt;

import com.netease.http.cache.CacheManagerEx;

public class K2Settings {
	public static int screenWidth = 1080;
    public static int rowCount;
    public static int columnCount;
    public static int densityDpi;
    public static int fontLevel = 100;
    public static float margin = 0;
    public static int pageLimit;

    public static String getTempDirectory() {
        // Nothing is inserted between root and ".pdf_tmp", so a subdirectory results only when the
        // root ends with a separator.
        return CacheManagerEx.getPreferredRoot() + ".pdf_tmp";
    }

    public static String getOutputBitmapPath() {
        return getTempDirectory() + "/k2pdfopt_output.bmp";
    }

}
