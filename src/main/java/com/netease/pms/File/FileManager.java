package com.netease.pms.File;

import java.io.File;

/**
 * Where installed plugins keep their files, under the host's install folder.
 */
public class FileManager {

    private static final FileManager instance = new FileManager();

    private String rootDir = "";

    public static FileManager getInstance() {
        return instance;
    }

    public void setRootDir(String dir) {
        rootDir = dir;
    }

    /**
     * The folder of a plugin's native libraries.
     */
    public String getPluginLibPath(String hostKey, String pluginId) {
        return new File(new File(rootDir, hostKey), pluginId + File.separator + "lib").getPath();
    }

    /**
     * The folder of a plugin's dex file.
     */
    public String getPluginDexPath(String pluginId) {
        return new File(new File(rootDir, "dex"), pluginId).getPath();
    }
}
