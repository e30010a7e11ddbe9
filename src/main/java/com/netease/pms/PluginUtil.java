/*
 * Builds a DexClassLoader for an installed plugin, reading its dex file from the plugin's own
 * directory and using the app's class loader as parent so host classes stay visible to plugin
 * code.
 */
package com.netease.pms;

import android.content.Context;

import com.netease.pms.File.FileManager;
import com.netease.pms.util.ContextUtil;

import dalvik.system.DexClassLoader;

import java.io.File;

public class PluginUtil {
    public static String TAG = "PluginUtil";

    /**
     * 创建插件类加载器
     */
    public static DexClassLoader createClassLoader(String uuid, String hostKey) {
        // The plugin dex is read from <dex path for uuid>/<hostKey>.dex, where the install put it.
        String jarPath = FileManager.getInstance().getPluginDexPath(uuid)
                + File.separator + hostKey + ".dex";
        // The private app directory "Jar" serves as the optimized-output directory, and any
        // earlier <uuid>.dex there is deleted before the loader is built.
        File optimizedDirectory = ContextUtil.getContext().getDir("Jar", Context.MODE_PRIVATE);
        String dexPath = optimizedDirectory.getAbsolutePath() + File.separator + uuid + ".dex";
        File outDex = new File(dexPath);
        if (outDex.exists()) {
            outDex.delete();
        }
        return new DexClassLoader(jarPath, optimizedDirectory.getAbsolutePath(), null,
                ContextUtil.getContext().getClassLoader());
    }
}
