/*
 * Transaction of type 1641 that, when enabled, copies a book file from the user book directory to
 * the book root directory, naming it in both places by the encrypted key. It then notifies event 0
 * with the enabled flag, so listeners hear back even when nothing was copied.
 */
package com.netease.service.pris;

import com.netease.framework.task.Transaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.util.EnctryUtil;
import com.netease.pris.util.FileUtils;

import java.io.File;

public class PRISTransactionCopyAnonymousFile extends Transaction {

    boolean enabled = true;
    String fileKey;
    
    private PRISTransactionCopyAnonymousFile(int type) {
        super(type);
    }
    
    public static PRISTransactionCopyAnonymousFile createCopy(boolean enabled, String key) {
        PRISTransactionCopyAnonymousFile trans = new PRISTransactionCopyAnonymousFile(1641);
        trans.enabled = enabled;
        trans.fileKey = key;
        return trans;
    }
    
    @Override
    public void execute() {
        if (enabled) {
            // The same encrypted name is appended directly to each directory string to form the
            // source and destination paths.
            String name = EnctryUtil.encrypt(fileKey);
            FileUtils.copyFile(new File(CacheManagerEx.getUserBookDir() + name), new File(CacheManagerEx.getBookRootDir() + name));
        }
        notifyListener(0, enabled);
    }
    
}
