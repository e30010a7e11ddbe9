/*
 * Keeps downloaded ad images and apk files as plain files, one directory per cache type, rooted on
 * external storage when DeviceInfo reports it and otherwise under the app's files directory. Every
 * path is the type's directory, a separator, the given file name and the type's suffix, which is
 * empty for ads (type 0) and ".apk" for type 2. saveAd trims the oldest fifth of the ad directory
 * once a static file count passes 50, then writes through saveToFile, which recounts the files
 * after each successful write. Opening a cached ad refreshes its modification time, so files that
 * are read sort as newer and survive the next trim longer.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.os.Environment;

import com.netease.yq.common.adsdk.ad.AdManager;
import com.netease.yq.common.adsdk.ad.tool.DeviceInfo;
import com.netease.yq.common.adsdk.ad.tool.Tools;
import com.netease.yq.common.adsdk.ad.tool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class AdImgCache {

    /**
     * Number of entries in the ad directory, read once when the class loads and refreshed only
     * after a successful saveToFile; trimming alone does not update it.
     */
    private static int cacheFileCount = countCacheFiles();

    @SuppressWarnings("static-access")
    private static int countCacheFiles()
    {
        int cout = 0;
        File dir;
        try {
            // Only the ad directory (type 0) is counted; if resolving it throws, for example when
            // no context is available and external storage is absent, the count is 0.
            String path = getCacheDir(0);
            dir = new File(path);
            if (dir.exists()) {
                final File[] files = dir.listFiles();
                if(files != null) {
                    return files.length;
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return cout;
    }
    
    /**
     * Trimming affects only the ad cache, because deleteOldestFiles returns at once for every
     * other type.
     */
    private static void trimCache()
    {
        deleteOldestFiles(0);
    }

    /**
     * 检查指定缓存文件是否存在（不检测文件是否完整）
     * 
     * @param type cache类型
     * @param fileName 文件名
     * @return true if the cached file exists, otherwise false
     */
    public static boolean hasCachedFile(int type, String fileName)
    {
        // Checks existence only, so a partly written file also counts as cached.
        String filename = getCacheDir(type) + File.separator + fileName + getFileSuffix(type);
        return (new File(filename)).exists();
    }

    /**
     * 获取指定类型广告资源缓存的目录
     * 
     */
    public static String getCacheDir(int type)
    {
        // Both roots end with a separator, so the type's directory name is appended directly.
        String container = DeviceInfo.hasExternalStorage() ? Environment.getExternalStorageDirectory()
                .getPath() + File.separator + "netease" + File.separator + "adcache" + File.separator
                : AdManager.getInstance().getContext().getFilesDir().getPath() + File.separator + "adcache"
                        + File.separator;
        // 未知类型不带缓存根目录前缀
        String dirName = "";
        // Only types 0 and 2 get a directory under the root; any other type leaves dirName empty,
        // so the result is just the AdConfig suffix.
        switch (type) {
            case 0:
                dirName = container + "ads";
                break;
            case 2:
                dirName = container + "apk";
                break;
        }
        dirName += AdConfig.getCacheDirSuffix();
        File file = new File(dirName);
        // The directory is created on demand at every call, so callers can write into the returned
        // path without checking it; a failed mkdirs is not reported.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dirName;
    }

    /**
     * 获取已缓存文件的大小
     * 
     * @return 文件大小，文件不存在时返回-1
     */
    public static long getCachedFileSize(int type, String fileName)
    {
        String filePath = getCacheDir(type) + File.separator + fileName + getFileSuffix(type);
        File file = new File(filePath);
        // -1 separates a missing file from an existing empty one, whose length is 0.
        if (!file.exists()) {
            return -1;
        }
        return file.length();
    }

    /**
     * The 16 MiB default (16,777,216 bytes) is returned only when an Error is thrown while
     * querying storage; an Exception is not caught here.
     */
    public static long getFreeSpace()
    {
        // 外部存储可用时返回外部存储的空闲空间，否则返回内部存储的空闲空间
        long space = 16 * 1024 * 1024;
        try {
            return space = DeviceInfo.hasExternalStorage() ? Environment.getExternalStorageDirectory()
                    .getFreeSpace() : AdManager.getInstance().getContext().getFilesDir().getFreeSpace();
        } catch (Error err) {
            return space;
        }
    }

    private static InputStream openCachedStream(int type, String fileName)
    {
        try {
            String filePath = getCacheDir(type) + File.separator + fileName + getFileSuffix(type);
            boolean exist = (new File(filePath)).exists();
            if (!exist) {
                return null;
            }
            // The file's modification time is refreshed before the stream opens, which moves it to
            // the newer end of the order used by deleteOldestFiles.
            AdImgCache.touchFile(filePath);
            return new FileInputStream(filePath);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 删除最旧的20%的广告缓存文件
     * 
     * @param type cache类型，只处理广告图缓存
     */
    @SuppressWarnings("unused")
    private static void deleteOldestFiles(int type) 
    {
        // Only the ad directory is ever trimmed.
        if (type != 0) {
            return;
        }
        // 对文件夹下所有文件按修改时间从旧到新排列
        File folder = new File(getCacheDir(type));
        File[] files = folder.listFiles();

        if (files == null) {
            return;
        }
        // Sorted ascending by modification time, so index 0 is the oldest file.
        Arrays.sort(files, new FileLastModifSort());
        // 删除20%
        int deleteCount = (int) ((float) files.length * 0.2f + 0.5);
        for (int i = 0; i < deleteCount; i++) {
            files[i].delete();
        }
    }

    private static boolean saveToFile(byte[] data, int type, String fileName) 
    {
        // When free space is below the payload size, the ad directory is trimmed but the save
        // still fails; the caller must call again to store the data.
        if (getFreeSpace() < data.length) {
            deleteOldestFiles(0); // 磁盘空间不够就删除
            return false;
        }

        // 保存
        final String dir = getCacheDir(type);
        final String suffix = getFileSuffix(type);
        if (suffix == null) {
            return false;
        }
        final String filePath = dir + File.separator + fileName + suffix;
        // need to create a new file
        final File file = new File(filePath);
        // createNewFile leaves an existing file in place, and the stream opened below then
        // overwrites its content.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        final FileOutputStream fos;

        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        try {
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a failed write the stream is closed and the partial file deleted, so a truncated
            // file is not left behind to pass hasCachedFile.
            try {
                fos.close();
            } catch (IOException ignored) {
            }
            file.delete();
            return false;
        }
        // Recounting from disk makes saveAd's threshold reflect this file and any files removed by
        // earlier trims.
        cacheFileCount=countCacheFiles();
        return true;
    }

     public static boolean saveAd(byte[] data, String fileName) 
     {
         // With 50 files nothing is trimmed, so the directory can reach 51; the next save then
         // trims 10 of those 51 before writing.
         if (cacheFileCount > 50) {
             trimCache();
         }
         return saveToFile(data, 0, fileName);
     }

    @SuppressWarnings("unused")
    private static void touchFile(String filePath) 
    {
        
        // 修改文件的lastmodified
        File file = new File(filePath);
        // If the time cannot be set, the file is still opened by the caller; only its place in the
        // trim order stays old.
        boolean ret = file.setLastModified(System.currentTimeMillis());
        if (!ret) {
            util.log(filePath);
        }
    }

    /**
     * Orders files oldest first by modification time; equal times compare as 0.
     */
    private static class FileLastModifSort implements Comparator<File> {
        @Override
        public int compare(File arg0, File arg1) 
        {
          if (arg0.lastModified() > arg1.lastModified()) {
             return 1;
          }else if (arg0.lastModified() == arg1.lastModified()) {
              return 0;
          }else {
              return -1;
          }
       }
    }

    /**
     * Type 0 and unknown types get an empty suffix and type 2 gets ".apk", so this method never
     * returns null.
     */
    private static String getFileSuffix(int type) 
    {
        String str = "";
        switch (type) {
            case 0:
                break;
            case 2:
                str = ".apk";
                break;
            default:
                return "";
        }
        return str;
    }
    
    
     
    /**
     * 获取广告图的存储路径
     * 
     * @param url 广告图地址
     * @return 本地缓存文件路径
     */
    public static String getAdFilePath(String url) {
        // The file name is Tools.md5Digest applied to the URL, followed by the ad type's empty
        // suffix.
        return getCacheDir(0) + File.separator + Tools.md5Digest(url) 
                + getFileSuffix(0);
    }
    
    /**
     * 打开指定fileName的本地广告图片
     * 
     * @param fileName 文件名
     * @return 文件输入流，文件不存在或打开失败时返回null
     */
     public static InputStream openAdStream(String fileName) {
        // Returns null both when the file is missing and when opening fails; the caller owns any
        // returned stream and must close it.
        return openCachedStream(0, fileName);
    }
    
    
}
