/*
 * Deletes cached book files except those of the books whose uuids ManagerNewBookTable returns, and
 * except files changed within the last 20 minutes. execute picks the roots to clean: with a custom
 * root and external mounts, it uses the book folder under each mount; otherwise it uses the
 * default book root. clearExpiredBooks first trims the .cover folder and then goes through the
 * book folders. For kept books it removes only the batch zip containers, through
 * deleteBatchZipFile. When the uuid set is empty, covers and book folders are deleted whole,
 * without the age check.
 */
package com.netease.service.pris.dbtrans;

import com.netease.Log.NTLog;
import com.netease.framework.task.Transaction;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pal.cache.CacheConstants;
import com.netease.pris.database.ManagerNewBookTable;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Util;

import java.io.File;
import java.util.HashSet;

public class PRISTransactionClearBooks extends Transaction {

    protected PRISTransactionClearBooks(int id) {
        super(id);
    }

    public static Transaction nextId() {
        return new PRISTransactionClearBooks(1802);
    }

    @Override
    public void execute() {
        HashSet<String> uuids = ManagerNewBookTable.getBookUuids();
        // The window is 1,200,000 ms, which is 20 minutes; a file changed after lastTime is never
        // removed.
        long deleteTime = 1200000;
        long lastTime = System.currentTimeMillis() - deleteTime;
        String root = CacheManagerEx.getCustomRoot();

        // When mounts exist, each mount's book folder is cleaned and the return skips the default
        // root; without a custom root or without mounts, only the default root is cleaned.
        if (root != null) {
            HashSet<String> exMounts = PhoneUtil.getExternalMounts();
            if (exMounts != null && exMounts.size() > 0) {
                for (String s : exMounts) {

                    root = new File(s, CacheConstants.appName + "/book/").getPath();
                    clearExpiredBooks(root, lastTime, uuids);
                }
                return;
            }
        }

        root = CacheManagerEx.getBookRootDir();
        clearExpiredBooks(root, lastTime, uuids);
    }

    /**
     * Does nothing when the root is missing; the cover cleanup ignores file age, and only the
     * book-folder pass applies it.
     */
    private void clearExpiredBooks(String rootpath, long lastTime, HashSet<String> uuids) {
        File f = null;
        File coverF = null;
        File root = new File(rootpath);

        // first clear the cover
        if (root.exists()) {
            coverF = new File(root, ".cover/");
            if (coverF.exists()) {
                // An empty uuid set deletes the whole cover folder.
                if (uuids.isEmpty()) {
                    Util.deleteAllFiles(coverF.getPath());
                } else {
                    String children[] = coverF.list();
                    if (children != null) {
                        // A cover whose file name is a known uuid is kept; a failed delete is
                        // logged and not retried.
                        for (String uuid : children) {
                            if (uuids.contains(uuid)) {
                                continue;
                            }
                            f = new File(coverF, uuid);
                            boolean t = f.delete();
                            if (!t) {
                                NTLog.error("PRISTransactionClearBooks",
                                        "delete file fail in deleteSdcardBooks");
                            }
                        }
                    }
                }
            }
        }
        else {
            return ;
        }

        // clear the expire book
        String names[] = root.list();
        if(names != null) {
            for (String uuid : names) {
                // Only names exactly 32 characters long are treated as book folders; others are
                // left alone.
                if (uuid.length() != 32) {
                    continue;
                }
                f = new File(root, uuid);
                // With no known uuids, the whole folder is deleted regardless of age.
                if (uuids.isEmpty()) {
                    Util.deleteAllFiles(f.getPath());
                } else {
                    String[] children = f.list();
                    if (children == null || children.length == 0)
                        continue;
                    // book content
                    for (String filename : children) {
                        File child = new File(f, filename);
                        if (child.lastModified() >= lastTime) {
                            continue;
                        }
                        // For a hidden entry, its first character is dropped before the lookup, so
                        // ".abc" is checked as "abc". An unknown entry is deleted whole, while a
                        // known one only loses its batch zip containers.
                        if (child.isHidden()) {
                            if (!uuids.contains(filename.substring(1))) {
                                FileUtils.renameAndDelete(child);
                            }
                            else{
                                deleteBatchZipFile(child);
                            }
                        } else if (child.isDirectory()) {
                            if (!uuids.contains(filename)) {
                                FileUtils.renameAndDelete(child);
                            }
                            else{
                                deleteBatchZipFile(child);
                            }
                        } else {
                            // A plain file is checked by its name before the first dot, for
                            // example "abc.epub" as "abc"; with no dot, the full name is used.
                            int index = filename.indexOf('.');
                            if (index >= 0) {
                                filename = filename.substring(0, index);
                            }
                            if (uuids.contains(filename)) {
                                continue;
                            } else {
                                boolean t = child.delete();
                                if (!t) {
                                    NTLog.error("PRISTransactionClearBooks",
                                            "delete file fail in deleteSdcardBooks");
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Walks the tree recursively and deletes only files whose path ends in
     * "_batchzip.prisbookcontainer"; an unlistable folder stops that branch.
     */
    private void deleteBatchZipFile(File file) {
        if (file != null) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null) {
                    return;
                }
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteBatchZipFile(child);
                    } else {
                        String path = child.getPath();
                        if (path.endsWith("_batchzip.prisbookcontainer")) {
                            boolean t = child.delete();
                            if (!t) {
                                NTLog.error("PRISTransactionClearBooks",
                                        "delete file fail in deleteBatchZipFile");
                            }
                        }
                    }
                }
            }
        }
    }

}
