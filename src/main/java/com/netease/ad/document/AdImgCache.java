/*
 * Stores downloaded ad images, and APK files, as plain files under an app-specific cache
 * directory. It uses external storage when DeviceInfo reports an SD card and the app files
 * directory otherwise. Image files are named by an MD5 string that callers pass in. Reading an
 * image refreshes its modification time, so the eviction in removeLocal, which deletes the oldest
 * fifth of the image directory, removes the least recently used files. A static file count, seeded
 * when the class loads and recomputed after each successful write, decides when saveImage evicts
 * before writing.
 */
package com.netease.ad.document;

import android.os.Environment;

import com.netease.ad.AdManager;
import com.netease.ad.tool.AppLog;
import com.netease.ad.tool.DeviceInfo;
import com.netease.ad.tool.Tools;
import com.netease.ad.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片（Banner、Pop）缓存。
 */
public class AdImgCache {

    /**
     * 广告图片/视频缩略图默认缓存目录。
     */
    public static final int TYPE_ITEM_PIC = 0;

    /**
     * 广告App软件缓存目录。
     */
    public static final int TYPE_APK = 2;

    /**
     * 默认每次删除百分之二十的本地图片。
     */
    public static final float DEL_ITEM_FACTOR = 0.2f;

    /**
     * Refreshed only through Counts, here at class load and after each successful saveFile.
     */
    private static int iFileCount = 0; // 本地图片缓存数量

    private static final int MAX_PIC_NUM = 50; // 本地图片最大缓存数量

    /**
     * Counts every entry in the image directory, returning 0 if the directory is absent, cannot be
     * listed or any exception occurs.
     */
    private static int Counts() {
        int len = 0;
        try {
            String path = getDirPath(TYPE_ITEM_PIC);
            File folder = new File(path);
            if (folder.exists()) {
                File[] files = folder.listFiles();
                if (files != null) {
                    len = files.length;
                }
            }
        } catch (Exception e) {
        }
        return len;
    }

    static {
        iFileCount = Counts();
    }

    /**
     * 根据URL获取本地缓存的图片数据流。
     *
     * @param md5URL 图片地址的MD5值。
     * @return 如果缓存存在，返回缓存图片数据流，缓存不存在返回null。
     */
    public static InputStream getLocalImage(String md5URL) {
        return getLocalImage(TYPE_ITEM_PIC, md5URL);
    }

    /**
     * 删除本地缓存。
     */
    private static void removeLocal() {
        removeLocal(TYPE_ITEM_PIC);
    }

    /**
     * 缓存广告图片，二进制文件存储
     *
     * @param data      图片数据
     * @param md5String 图片MD5值。
     * @return 存储是否成功。
     */
    public static boolean saveImage(byte[] data, String md5String) {
        // The check uses the count from before this write, so eviction starts once more than 50
        // files exist; at 51 files, removeLocal deletes the 10 oldest.
        if (iFileCount > MAX_PIC_NUM) {
            removeLocal();
        }
        return saveFile(data, AdImgCache.TYPE_ITEM_PIC, md5String);
    }

    public static long getFreeSpace() {
        // Default of 16 MiB, returned when the storage query throws an Error.
        long free = 16 * 1024 * 1024; // 失败的情况下
        try {
            if (DeviceInfo.hasSdCard())
                free = Environment.getExternalStorageDirectory().getFreeSpace();
            else
                free = AdManager.getInstance().getContent().getFilesDir().getFreeSpace();
        } catch (NoSuchMethodError nme) {

        } catch (Error eer) {

        }
        return free;
    }

    /**
     * Builds the base directory, appends "ads" or "apk" and then the app ID MD5 directly with no
     * separator. It creates the directory if it does not exist yet, so callers get an existing
     * path when mkdirs succeeds.
     */
    public static String getDirPath(int which) {
        String path = null;

        if (DeviceInfo.hasSdCard()) {
            path = Environment.getExternalStorageDirectory().getPath() + File.separator + "netease" + File.separator + "adcache" + File.separator;
        } else {
            path = AdManager.getInstance().getContent().getFilesDir().getPath() + File.separator + "adcache" + File.separator;
        }
        String dir = "";
        switch (which) {
            case TYPE_ITEM_PIC:
                dir = path + "ads";
                break;
            case TYPE_APK:
                dir = path + "apk";
                break;
        }
        dir += AdConfig.getAppIDMD5();

        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        return dir;
    }

    /**
     * Returns -1 when the file is absent, letting callers tell a missing file from an empty one.
     */
    public static long getFileSize(int which, String name) {
        String path = getDirPath(which) + File.separator + name + getExtensionName(which);

        File f = new File(path);
        if (!f.exists()) {
            return -1;
        }
        return f.length();
    }

    public static boolean checkFileExist(int which, String name) {
        String path = getDirPath(which) + File.separator + name + getExtensionName(which);

        File f = new File(path);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Hashes the full URL with Tools.getMD5File, whereas getLocalImage and saveImage expect the
     * caller to pass the hash already.
     */
    public static String getImgFilePath(String URL) {
        return getDirPath(AdImgCache.TYPE_ITEM_PIC) + File.separator + Tools.getMD5File(URL) + getExtensionName(TYPE_ITEM_PIC);
    }

    private static InputStream getLocalImage(int which, String md5URL) {
        InputStream ret = null;
        try {

            String path = getDirPath(which) + File.separator + md5URL + getExtensionName(which);

            File file = new File(path);
            if (file.exists()) {
                // Touching the file on every read keeps recently used images at the end of the
                // sort in removeLocal.
                updateFileTime(path);
                ret = new FileInputStream(path);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return ret;
    }

    private static void updateFileTime(String path) {
        boolean bTouch = false;
        File file = new File(path);
        long modifile = System.currentTimeMillis();
        bTouch = file.setLastModified(modifile);
        // Falls back to util.touchFile when the platform refuses to set the timestamp.
        if (!bTouch) {
            util.touchFile(path);
        }
    }


    public static boolean clearCache() {
        boolean ret = false;
        try {
            String path = getDirPath(AdImgCache.TYPE_ITEM_PIC);

            File file = new File(path);
            File files[] = file.listFiles();
            // A null listing raises an exception here; it is caught below and false is returned.
            for (File f : files) {
                f.delete();
            }
            // Only the deletion of the emptied directory itself decides the result; failures to
            // delete individual files are ignored.
            ret = file.delete();
        } catch (Exception e) {
            AppLog.e("removeCache error.", e);
        }
        return ret;
    }

    public static long getCacheSize() {
        long size = 0;
        try {
            String path = getDirPath(AdImgCache.TYPE_ITEM_PIC);

            File file = new File(path);
            File files[] = file.listFiles();
            for (File f : files) {
                size += f.length();
            }

        } catch (Exception e) {
            AppLog.e("getCacheSize error.", e);
        }
        return size;
    }

    /**
     * Orders files by ascending modification time, oldest first.
     */
    private static class FileLastModifSort implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            File file1 = (File) arg0;
            File file2 = (File) arg1;
            return compareLastModified(file1, file2);
        }

        public int compareLastModified(File f1, File f2) {
            if (f1.lastModified() > f2.lastModified()) {
                return 1;
            }
            if (f1.lastModified() == f2.lastModified()) {
                return 0;
            }
            return -1;
        }
    }

    /**
     * 按修改时间删除最早的百分之二十本地缓存文件。
     */
    private static void removeLocal(int which) {
        switch (which) {
            case TYPE_ITEM_PIC:
                File dir = new File(getDirPath(AdImgCache.TYPE_ITEM_PIC));
                File[] files = dir.listFiles();
                if (files != null) {
                    Arrays.sort(files, new FileLastModifSort());
                    // Rounds 20 percent of the file count to the nearest whole number: 51 files
                    // give 10.7, truncated to 10; 2 files give 0.9, so nothing is deleted.
                    int len = (int) (files.length * DEL_ITEM_FACTOR + 0.5);
                    int i = 0;
                    // Post-increment means i-1 runs from 0 to len-1, deleting the len oldest
                    // files.
                    while (i++ < len) {
                        files[i - 1].delete();
                    }
                }
        }
    }

    private static String getExtensionName(int which) {
        switch (which) {
            case TYPE_ITEM_PIC:
                return "";
            case TYPE_APK:
                return ".apk";
            default:
                return "";
        }
    }

    private static boolean saveFile(byte[] data, int which, String URL) {
        boolean ret = false;

        // When free space is smaller than the data, only image eviction runs and false is returned
        // without writing anything.
        if (getFreeSpace() < data.length) {
            removeLocal(AdImgCache.TYPE_ITEM_PIC);
        } else {
            String dir = getDirPath(which);
            String tail = getExtensionName(which);
            if (tail == null) {
                return ret;
            }
            String path = dir + File.separator + URL + tail;
            File file = new File(path);
            try {
                file.createNewFile();
            } catch (IOException e2) {
                e2.printStackTrace();
                return ret;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return ret;
            }

            try {
                fos.write(data);
                fos.flush();
                fos.close();

            } catch (IOException e) {
                e.printStackTrace();
                try {
                    fos.close();
                } catch (IOException e3) {
                }
                // A partly written file is deleted so that a later getLocalImage does not find
                // truncated data.
                file.delete();
                return ret;
            }

            iFileCount = Counts();
            ret = true;
        }
        return ret;
    }
}
