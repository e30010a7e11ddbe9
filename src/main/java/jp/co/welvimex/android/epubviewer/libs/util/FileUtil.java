package jp.co.welvimex.android.epubviewer.libs.util;

import java.io.File;

/**
 * Utility for file, path operation  
 * 
 *
 */
public class FileUtil {

	/**
	 * Delete the file (recursively if it's directory)
	 * @param dir deleting target
	 * @return deletion succeeded
	 */
	public static boolean delete(File dir) {
	    // Children are removed first, depth first, because File.delete() fails on a directory that
	    // still has entries.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        // list() returns null on an I/O error; the directory delete below is then still
	        // attempted.
	        if(null != children){
    	        for (int i = 0; i < children.length; i++) {
    	            boolean success = delete(new File(dir, children[i]));
    	            if (!success) {
    	                // Stops at the first failure, so entries already deleted stay gone and the
    	                // rest remain.
    	                return false;
    	            }
    	        }
	        }
	    }
	    return dir.delete();
	}

	/**
	 * Get the directory name of the file
	 * @param path file path like '/dir/file.txt'
	 * @return '/dir'
	 */
	public static String getParentName(String path){
	    // Uses the platform separator. For example "/dir/file.txt" gives "/dir", and "file.txt"
	    // gives "".
	    int pos = path.lastIndexOf(File.separator);
	    if(pos < 0){
	        // there is no directory name
	        return "";
	    }else{
	        return path.substring(0, pos);
	    }
	}
	
	
    /**
     * Solve relative path based on the provided base url
     * the path start with ../ will be resolved  
     * 
     * @param baseUrl the base url which point to a file
     * @param rel the related url of the file  
     * @return absolute url and path
     */
    public static String getAbsoluteUrl(String baseUrl, String rel){
        LogUtil.v("solve relative url", "base=" + baseUrl + ", rel=" + rel);
        
        //drop scheme
        String schemeAndHost = "";
        int pos = baseUrl.indexOf("://");
        if (pos == -1) {
        } else {
            schemeAndHost = baseUrl.substring(0, pos + "://".length());
            baseUrl = baseUrl.substring(schemeAndHost.length());
        }

        //drop last file
        pos = baseUrl.lastIndexOf("/");
        if (pos == -1) {
            // a bare file name lies in the path's top folder; a url with no path keeps its host
            if (schemeAndHost.length() == 0 && baseUrl.length() > 0) {
                baseUrl = ".";
            }
        } else {
            baseUrl = baseUrl.substring(0, pos);
        }

        //drop ../
        while (rel.startsWith(".." + "/")) {
            rel = rel.substring((".." + "/").length());

            pos = baseUrl.lastIndexOf("/");
            // Once no "/" is left in the base, a path's last folder goes too ("dir" becomes "."),
            // while a url keeps its host, above which "../" cannot go.
            if (pos == -1) {
                if (schemeAndHost.length() == 0 && baseUrl.length() > 0) {
                    baseUrl = ".";
                }
            } else {
                baseUrl = baseUrl.substring(0, pos);
            }
        }

        String url = schemeAndHost + baseUrl + "/" + rel;

        LogUtil.v("solve relative url", url);

        return url;
    
    }
}
