package com.netease.audioplayer.util;

import android.text.TextUtils;

import com.netease.audioplayer.model.MusicInfoBean;

import java.io.File;

public class FileUtil {

    /**
     * 曲目的本地文件(source)是否已下载
     */
    public static boolean isFileExists(MusicInfoBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getSource())) {
            return false;
        }
        File file = new File(bean.getSource());
        return file.isFile() && file.length() > 0;
    }
}
