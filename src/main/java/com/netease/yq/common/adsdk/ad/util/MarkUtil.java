/*
 * Collects two identifiers on a background thread. The boot mark comes from the kernel's per-boot
 * id file, and the update mark comes from NativeAd. init schedules the work through ThreadUtil and
 * publishes the results in the static fields, which other code reads directly or through
 * getUpdateMark.
 */
package com.netease.yq.common.adsdk.ad.util;

import com.netease.yq.common.adsdk.ad.NativeAd;
import com.netease.yq.common.adsdk.tools.log.AdLog;
import com.netease.yq.common.adsdk.tools.utils.ThreadUtil;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 启动标记和版本更新标记工具
 *
 */
public class MarkUtil {
    /**
     * Both marks stay "" until init's background task has finished.
     */
    public static String bootMark="";// 启动标记
    public static String updateMark="";// 版本更新标记

    /**
     * linux启动标记
     */
    public static String readBootId() {
        // Concatenates every line without separators. If opening or reading fails, the exception
        // is dropped and whatever was read so far is returned, possibly "".
        String result = null;
        String str;
        StringBuilder Mybuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"))) {
            while ((str = reader.readLine()) != null) {
                Mybuilder.append(str);
            }
            result = Mybuilder.toString();
            return result;
        } catch (Exception e) {
        }
        return  Mybuilder.toString();
    }

    /**获取更新标记**/
    public static String getUpdateMark() {
        return updateMark;
    }

    /**
     * 读取启动标记和版本更新标记
     */
    public static void init() {
        // Runs off the calling thread, so readers right after init may still see "".
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // 读取开机标记
                    bootMark = readBootId();

                    // When NativeAd reports itself unavailable, updateMark keeps its previous
                    // value.
                    if (!NativeAd.isUnavailable()) {
                        // 获取版本更新标记
                        updateMark = NativeAd.getUpdateMark();
                    }
                    AdLog.debug("MarkUtil", "获取到bootMark:" + bootMark+" updateMark="+updateMark);
                } catch (Exception ee) {
                    AdLog.error("MarkUtil init() Exception " + ee.getMessage());
                }
            }

        });
    }
}
