/*
 * Resolves a video URL to a file in the video cache directory, named by passing the URL through
 * EnctryUtil.encrypt. When that file is absent and PhoneUtil allows downloads, it starts a
 * file-cache transaction through PRISService and returns null, so the caller gets no path on that
 * call.
 */
package com.netease.image.video;

import com.netease.framework.task.Transaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.app.PrisAppLike;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.PhoneUtil;
import com.netease.service.pris.PRISService;
import com.netease.service.pris.PRISTransactionResource;

import java.io.File;

public class AdVideoManager {

    private static volatile AdVideoManager instance;

    /**
     * Double-checked locking: the volatile field publishes the fully built instance to other
     * threads, and the lock is taken only while the field is still null.
     */
    public static AdVideoManager getInstance() {
        if (instance == null) {
            synchronized (AdVideoManager.class) {
                if (instance == null) {
                    instance = new AdVideoManager();
                }
            }
        }
        return instance;
    }

    private AdVideoManager() {

    }

    /**
     * Returns null whenever the file is missing, including the case where a download was just
     * queued, so callers must handle null.
     */
    public String getLocalPath(String url) {
        String localPath = null;
        String fileName = EnctryUtil.encrypt(url);
        File file = new File(CacheManagerEx.getVideoCacheDir(), fileName);
        if (file.exists()) {
            localPath = file.getAbsolutePath();
        } else {
            // The check uses the application context, so it does not depend on the caller.
            if (PhoneUtil.isDownloadAllowed(PrisAppLike.getApp())) {
                download(url);
            }
        }
        return localPath;
    }

    public void download(String url) {
        Transaction transaction = PRISTransactionResource.createFileCache(url, true);
        PRISService.getInstance().startTransaction(transaction);
    }

}
