/*
 * Static helpers for activity lifecycle checks, http/https URL validation, null checks, and
 * measuring and formatting folder sizes in bytes.
 */
package imageloader.core.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class Utils {

	public static boolean isActivityDestroyed(Activity activity) {

		// isDestroyed exists only from API 17, so on older devices only isFinishing is consulted.
		return activity.isFinishing()
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());

	}

	/**
	 * Throws IllegalArgumentException for null, empty or non-http(s) input, and otherwise returns
	 * silently.
	 */
	public static void checkHttpUrl(String placeHolderImage) {
		boolean result = Utils.isHttpUrl(placeHolderImage);
		if (!result)
			throw new IllegalArgumentException("url must start with http/https: " + placeHolderImage);
	}

	public static boolean isHttpUrl(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if ("http".equals(scheme) || "https".equals(scheme)) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * object can not be null
	 * @param o
	 */
	public static void checkNotNull(Object o){
		if (o == null) {
			throw new NullPointerException("object can not be null!");
		}
	}
	
	/**
	 * 获取文件夹大小
	 * @param file
	 * @return
	 */
	public static long getFolderSize(java.io.File file){  
        long size = 0;  
        try {  
            // listFiles returns null for a missing path or a plain file. The exception this causes
            // is caught, so such input counts as 0 bytes and the sum so far is kept.
            java.io.File[] fileList = file.listFiles();  
            for (int i = 0; i < fileList.length; i++){  
                if (fileList[i].isDirectory()){  
                    // Subfolders are summed recursively, so the total covers the whole tree.
                    size = size + getFolderSize(fileList[i]);  
                }else{  
                    size = size + fileList[i].length();  
                }  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }
        return size;  
    }
	
	/** 
     * 格式化单位
     * @param size
     * @return
     */
    public static String formatSize(long size){  
        // The division is integer division done before conversion, so fractions of a KB are
        // dropped. For example, 1535 bytes gives 1.0 and "1.00 KB", and anything under 1024 bytes
        // gives "0 KB".
        double kiloByte = size/1024;  
        if(kiloByte < 1) {
            return "0 KB";
        }

        // Each step divides by 1024 and stops at the first unit below 1. For example, 1572864
        // bytes gives 1536 KB, then 1.5 MB, which becomes "1.50 MB".
        double megaByte = kiloByte/1024;  
        if(megaByte < 1){  
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));  
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)  
                    .toPlainString() + " KB";  
        }  
          
        double gigaByte = megaByte/1024;  
        if(gigaByte < 1){  
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));  
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)  
                    .toPlainString() + " MB";  
        }  
          
        double teraBytes = gigaByte/1024;  
        if(teraBytes < 1){  
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));  
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)  
                    .toPlainString() + " GB";  
        }  
        BigDecimal result4 = new BigDecimal(teraBytes);  
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()  
                + "TB";  
    }  
}
