/*
 * Locates the directory for converted images under the external cache root and removes
 * converted-image records and files. The directory is the hidden ".convertimage/";
 * getConvertImagePath moves an older "convertimage/" directory into it when the new one is
 * missing, and deleteConvertImages uses that path to find the files to delete.
 */
package com.netease.pris.database;

import android.content.ContentResolver;

import com.netease.Log.NTLog;
import com.netease.activity.util.ContextUtil;
import com.netease.http.cache.CacheManagerEx;
import com.netease.pris.provider.TableClassColumns;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.Util;

import java.io.File;
import java.util.List;

/**
 * Store cache of converImage in database
 */
public class ManagerConverImage {


    static String[] convertImageColumns = {
            "_id", //0
            "uid", //1
            "updated", //2
            "image", //3
            "path", //4
            "type",//5
            "thumn_image", //6
            "thumb_path", //7
            "flag", //8
            "other",//9
    };

    /**
     * Set once in the static block; callers go through getConvertImagePath so the directory is
     * created or moved before use.
     */
    static String convertImagePath;

    static {
        convertImagePath = CacheManagerEx.getExternalRoot() + ".convertimage/";
    }

    public static String getConvertImagePath() {
        File file = new File(convertImagePath);
        if (!file.exists()) {
            String oldConvertImagePath = CacheManagerEx.getExternalRoot() + "convertimage/";
            File oldConvertImagePathFile = new File(oldConvertImagePath);
            File convertImagePathFile = new File(convertImagePath);
            if (oldConvertImagePathFile.exists()) {
                // If the old directory cannot be renamed, its contents are deleted and an empty
                // new directory is created instead.
                if (!oldConvertImagePathFile.renameTo(convertImagePathFile)) {
                    Util.deleteAllFiles(oldConvertImagePath);
                    convertImagePathFile.mkdirs();
                } else {
                    String[] names = convertImagePathFile.list();
                    if (names != null) {
                        for (String name : names) {
                            // After a successful rename each entry not starting with '.' gets
                            // ".jpg" appended, e.g. "abc" becomes "abc.jpg"; a failed rename of
                            // one entry is only logged.
                            if (name.charAt(0) != '.') {
                                File oldFile = new File(convertImagePathFile, name);
                                File newFile = new File(convertImagePathFile, name + ".jpg");
                                if (!oldFile.renameTo(newFile))
                                    NTLog.logError("ManagerConverImage",
                                            "rename file fail in getConverImagePath");
                            }
                        }
                    }
                }
            } else {
                convertImagePathFile.mkdirs();
            }
        }
        return convertImagePath;
    }

    /**
     * Delete converImage records and clean the image directory
     */
    public static final void deleteConvertImages(List<String> uids) {
        ContentResolver cr = ContextUtil.getContext().getContentResolver();
        // Deletes the rows whose time is below zero, then passes the uid list with the image
        // directory to FileUtils.deleteDirectory.
        String where = "time<0";

        cr.delete(TableClassColumns.ConverImageColumns.converImageUri, where, null);
        FileUtils.deleteDirectory(new File(getConvertImagePath()), uids);
    }
}
