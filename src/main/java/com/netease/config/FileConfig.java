package com.netease.config;

import com.netease.activity.util.ContextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings kept in a properties file of the app's files folder, keys "group.name".
 */
public class FileConfig {
    private static FileConfig instance;
    private final Properties values = new Properties();

    public static synchronized FileConfig getInstance() {
        if (instance == null) {
            instance = new FileConfig();
            instance.load(new File(ContextUtil.getContext().getFilesDir(), "config.properties"));
        }
        return instance;
    }

    private void load(File file) {
        if (!file.exists()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            values.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public synchronized String getString(String group, String name, String defaultValue) {
        return values.getProperty(group + "." + name, defaultValue);
    }
}
