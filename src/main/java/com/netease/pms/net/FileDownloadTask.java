/*
 * Downloads one plugin's file into a save directory and accepts it only if its length and MD5
 * match the plugin's metadata. download() picks the target name, removes any old copy, hands the
 * transfer to HttpAction, then verifies the result. cancel() stops the HttpAction mid-transfer.
 */
package com.netease.pms.net;

import com.netease.pms.entity.Plugin;
import com.netease.pms.log.NTLog;
import com.netease.pms.util.Util;

import java.io.File;

/**
 * 插件下载任务的封装，对外提供插件下载能力
 * 
 */
public class FileDownloadTask {
    private String url;
    private Plugin plugin;
    private boolean cancelled;
    private String saveDir;
    private DownloadProgressListener listener;
    private HttpAction httpAction;
    protected FileDownloadTask(String url, Plugin plugin, String saveDir,
            DownloadProgressListener listener) {
        this.url = url;
        this.plugin = plugin;
        this.saveDir = saveDir;
        this.listener = listener;
        httpAction = new HttpAction();
    }

    public String download() {
        // Falls back to the plugin id as the file name when Util.getFileName returns null.
        String fileName = Util.getFileName(plugin.getPluginId());
        if(fileName == null){
            fileName = plugin.getPluginId();
        }
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filePath = saveDir + File.separator + fileName;
        File f = new File(filePath);
        // A stale file at the target path is removed before the new download starts.
        if (f.exists()) {
            f.delete();
        }
        boolean result = httpAction.downloadFile(url, plugin.getMd5(), saveDir,
                f, listener);
        if (!result) {
            filePath = null;
        } else { // 下载成功，需要校验文件完整性和md5值
            f = new File(filePath);
            // Any mismatch deletes the file and returns null, so callers get a path only for a
            // file of exactly plugin.getSize() bytes with the expected MD5.
            if (f.length() != plugin.getSize()) { // 下载的文件大小与期望大小不一致
                f.delete();
                filePath = null;
            } else {
                String md5 = Util.fileMd5(filePath);
                if (!md5.equals(plugin.getMd5())) {
                    f.delete();
                    filePath = null;
                } else {
                    NTLog.debug("FileDownloadTask", "plugin file download success, plugin id:"+plugin.getPluginId());
                }
            }
        }
        return filePath;
    }

    /**
     * Sets the flag that HttpAction's read loop checks. The transfer stops after the current
     * buffer, and download() then returns null.
     */
    public void cancel() {
        cancelled = true;
        if (httpAction != null) {
            httpAction.cancel();
        }
    }
}
