/*
 * Persists a book's navigation points as JSON files under a cache directory and reads them back,
 * keyed by a string derived from the source file's path and size. Save calls remove any previous
 * file, then writeTocFile serializes each NavPoint into a version-1 object. Load calls go through
 * readTocFile, which rebuilds the list or returns null. Two kinds of list share one directory and
 * one format, told apart only by the .spn or .toc extension.
 */
package com.netease.bookparser.util;

import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.cache.SDKCacheManagerEx;
import com.netease.bookparser.log.NTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookUtil {
    /**
     * Shared by every read and write, and resolved once when the class loads, so it holds the
     * cache root path as it was at that moment.
     */
    private static final String tocDir = SDKCacheManagerEx.getCacheRootPath() + "book/toc/";

    /**
     * Concatenates the path's hash code and the file length as text, then hashes that string: a
     * hash of 123 and a length of 4096 give "1234096", whose hash gets the Lc prefix. A missing
     * file yields an empty key, and a change in file size yields a new key.
     */
    public static final String fileCacheKey(String filePath){
        String cacheKey = "";
        File file = new File(filePath);
        if(file != null && file.exists()){
            int pathHashCode = filePath.hashCode();
            long length = file.length();
            cacheKey = "" + pathHashCode + length;
            cacheKey = "Lc" + cacheKey.hashCode();
        }
        return cacheKey;
    }

    /**
     * Deletes any earlier list first, so a failed write leaves no stale list under the same key.
     */
    public static boolean saveSpn(String cacheKey, List<NavPoint> structures) {
        File spnFile = new File(tocDir + cacheKey + ".spn");
        if (spnFile.exists())
        	spnFile.delete();
        return writeTocFile(spnFile, cacheKey, structures);
    }

    public static boolean saveToc(String cacheKey, List<NavPoint> structures) {
    	File tocFile = new File(tocDir + cacheKey + ".toc");
        if (tocFile.exists())
        	tocFile.delete();
        return writeTocFile(tocFile, cacheKey, structures);
    }

    /**
     * Returns null when nothing was saved under the key or the saved file cannot be read.
     */
    public static List<NavPoint> loadSpn(String cacheKey) {
        return readTocFile(cacheKey, ".spn");
    }

    public static List<NavPoint> loadToc(String cacheKey) {
        return readTocFile(cacheKey, ".toc");
    }

    private static boolean writeTocFile(File tocFile, String cacheKey, List<NavPoint> structures) {
    	// Creates the directory on demand, because the FileOutputStream below does not create
    	// parent folders.
    	ensureTocDir();
    	JSONObject tocInfoObj = new JSONObject();
    	JSONArray tocObj = new JSONArray();
    	FileOutputStream fOut = null;
    	try {
    		// readTocFile checks this version tag before it trusts the rest of the file.
    		tocInfoObj.put("version", 1);
			for (NavPoint structure : structures) {
				JSONObject eachInforec = new JSONObject();
				eachInforec.put("order", structure.order);
				eachInforec.put("level", structure.level);
				eachInforec.put("text", structure.title);
				eachInforec.put("contenthref", structure.href);
				eachInforec.put("chapterid", structure.chapterId);
				eachInforec.put("size", structure.size);
				eachInforec.put("length", structure.length);
				tocObj.put(eachInforec);
			}
			tocInfoObj.put("toc", tocObj);
			fOut = new FileOutputStream(tocFile);
			// Encoded with the platform default charset, which matches the plain new
			// String(buffer) decode in readTocFile.
			fOut.write(tocInfoObj.toString().getBytes());
			NTLog.info("BookUtil", "toc file lenght:" +tocFile.length());
			return true;
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	
    	// a failed write leaves no partial file behind
    	if (tocFile.exists()){
    		tocFile.delete();
    	}
    	return false;
	}
    
    
	private static List<NavPoint> readTocFile(String cacheKey, String type) {
		File spnFile = new File(tocDir + cacheKey + type);
		if (!spnFile.exists())
			return null;
		List<NavPoint> result = null;
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(spnFile);
			byte[] buffer = new byte[(int) spnFile.length()];
			fIn.read(buffer);
			String read = new String(buffer);
			result = new ArrayList<NavPoint>();
			JSONObject tocInfoObj = new JSONObject(read);
			// Any other version, including a missing tag that optInt reads as 0, deletes the file,
			// so the next load finds nothing and returns null.
			int version = tocInfoObj.optInt("version");
			if (version == 1) {
				JSONArray tocArray = tocInfoObj.optJSONArray("toc");
				for (int index = 0; index < tocArray.length(); index++) {
					JSONObject tocPoint = (JSONObject) tocArray.get(index);
					int order = tocPoint.optInt("order");
					int level = tocPoint.optInt("level");
					NavPoint point = new NavPoint(order, level);
					point.title = tocPoint.optString("text");
					point.href = tocPoint.optString("contenthref");
					point.size = tocPoint.optInt("size");
					point.length = tocPoint.optLong("length");
					point.chapterId = tocPoint.optString("chapterid");
					result.add(point);
				}
			} else {
				// Closed before the delete so the file is not held open while it is removed; the
				// finally block closes it again.
				if (fIn != null) {
					try {
						fIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				spnFile.delete();
				result = null;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e1) {
			e1.printStackTrace();
			result = null;
		} catch (JSONException e2) {
			e2.printStackTrace();
			result = null;
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	private static void ensureTocDir() {
		File dir = new File(tocDir);
		if(!dir.exists()) {
			dir.mkdirs();
		}
	}
}
