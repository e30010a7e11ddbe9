/*
 * Delivers a decoded GifFrame for a URL to a RequestImageListener, trying three sources in order:
 * an in-memory map of soft references keyed by the URL's MD5 digest, the AdImgCache file on disk,
 * then a download through AdImageRequester. While a download for a URL is running, further
 * requests for it join a waiter list in pendingRequests, and all of them are answered when that
 * one download finishes. Both maps are static, so every caller shares them; loadImage and
 * requestImage are synchronized on the class object.
 */
package com.netease.yq.common.adsdk.ad.document;

import com.netease.yq.common.adsdk.ad.listener.RequestImageListener;
import com.netease.yq.common.adsdk.ad.net.AdImageRequester;
import com.netease.yq.common.adsdk.ad.net.IAdResponseListener;
import com.netease.yq.common.adsdk.ad.pic.tool.GifFrame;
import com.netease.yq.common.adsdk.ad.pic.tool.JPGifDecoder;
import com.netease.yq.common.adsdk.ad.reponse.AdResponse;
import com.netease.yq.common.adsdk.ad.reponse.GetAdImageResponse;
import com.netease.yq.common.adsdk.ad.tool.AppLog;
import com.netease.yq.common.adsdk.ad.tool.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ImageManager {
    /**
     * Keys are MD5 digests of the URL. Soft references let the garbage collector drop frames under
     * memory pressure, after which requestImage removes the stale entry and loads the image again.
     */
    private static HashMap<String, SoftReference<GifFrame>> frameCache = new HashMap<>();
    /**
     * Keyed by the raw URL, not its digest. An entry exists only while a download for that URL is
     * in flight and lists every listener waiting on it.
     */
    private static Hashtable<String, ArrayList<RequestImageListener>> pendingRequests = new Hashtable<>();

    /**
     * Same as requestImage with needGif set to true.
     */
    public static synchronized void loadImage(String url, RequestImageListener adObj) {
        requestImage(url, adObj, true);
    }

    public static synchronized void requestImage(final String url, RequestImageListener adObj, boolean needGif) {
        // A null URL returns at once without calling the listener.
        if (url == null) return;
        final String key = Tools.md5Digest(url);
        SoftReference<GifFrame> jg = frameCache.get(key);
        GifFrame gf = null;
        if (jg != null) {
            gf = jg.get();
            if (gf != null) {
                // A frame with no bitmap still counts as a hit; only one whose bitmap has been
                // recycled is dropped and reloaded.
                if (gf.bitmap == null || !gf.bitmap.isRecycled()) {
                    if (adObj != null) {
                        adObj.onRecievedImage(gf);
                    }
                    return;
                } else {
                    AppLog.w("image is not null, but iamge is recycled. " + gf.filePath);
                    frameCache.remove(key);
                }
            } else {
                // The soft reference was cleared, so the entry is removed and loading falls
                // through to disk or network.
                frameCache.remove(key);
            }
        }

        // Any cached size other than -1 is taken to mean the image is on disk; -1 sends the
        // request to the download branch.
        if (AdImgCache.getCachedFileSize(0, Tools.md5Digest(url)) != -1) { //本地有文件
            InputStream inputStream = AdImgCache.openAdStream(Tools.md5Digest(url));
            JPGifDecoder gifDecoder = JPGifDecoder.getInstance();
            byte[] gifByteArray = Tools.readStream(inputStream);
            gf = gifDecoder.decode(gifByteArray, needGif);
            // Path and extension are filled in only when the decoder left filePath null.
            if (gf != null && gf.filePath == null) {
                gf.filePath = AdImgCache.getAdFilePath(url);
                gf.fileExtension = Tools.getExt(url);
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (gf != null) {
                frameCache.put(Tools.md5Digest(url), new SoftReference<>(gf));
            } else if (new File(AdImgCache.getAdFilePath(url)).delete()) {
                requestImage(url, adObj, needGif);
                return;
            }
            // Called even when decoding failed and the file could not be removed, so the listener
            // can receive null.
            if (adObj != null) {
                adObj.onRecievedImage(gf);
            }
        } else {
            ArrayList<RequestImageListener> requests = pendingRequests.get(url);
            if (requests != null) {
                // A listener already waiting is not added twice. A null listener can still be
                // added here, and the callback skips it.
                if (!requests.contains(adObj)) {
                    requests.add(adObj);
                }
                return;
            }

            requests = new ArrayList<>();
            if (adObj != null) {
                requests.add(adObj);
            }

            // Registered before the download starts, so requests made in the meantime join this
            // list instead of starting a second download.
            pendingRequests.put(url, requests);

            AdImageRequester adImgReq = new AdImageRequester(url, needGif);
            adImgReq.execute(new IAdResponseListener() {

                @Override
                public void onResponse(AdResponse response) {
                    // The waiter list is taken and removed first, so any request arriving after
                    // this point starts a fresh download.
                    ArrayList<RequestImageListener> requests = pendingRequests.get(url);
                    pendingRequests.remove(url);

                    if (response.isSuccess() && response instanceof GetAdImageResponse) {
                        GetAdImageResponse imgRespon = (GetAdImageResponse) response;
                        GifFrame jg = imgRespon.gifFrame;
                        // Cached under the MD5 key, the same key the lookup at the top of
                        // requestImage uses.
                        frameCache.put(key, new SoftReference<>(jg));
                        for (RequestImageListener obj : requests) {
                            if (obj != null) {
                                obj.onRecievedImage(jg);
                            }
                        }
                    } else {
                        // On failure every waiting listener receives null.
                        for (RequestImageListener obj : requests) {
                            if (obj != null) {
                                obj.onRecievedImage(null);
                            }
                        }
                    }
                    if (requests != null) {
                        requests.clear();
                    }
                }
            });
        }
    }

    /**
     * Uses the last path segment of gf.filePath as the cache key, which matches a frameCache entry
     * only when the file is named by the URL's MD5 digest. Only the in-memory entry is removed;
     * the file on disk stays.
     */
    public static void removeCache(GifFrame gf) {
        try {
            if (null != frameCache && null != gf && null != gf.filePath) {
                String[] splitStr = gf.filePath.split(File.separator);
                if (null != splitStr && splitStr.length >= 1) {
                    String filename = splitStr[splitStr.length - 1];
                    AppLog.d("remove cache md5:" + filename);
                    frameCache.remove(filename);
                }
            }
        } catch (Exception exception) {
            AppLog.error("remveCache exception " + gf.filePath, exception);
        }
    }
}
