/*
 * Holds a process-wide Android Context and loads native libraries by mapped file name. It searches
 * the app's native library directory and then /system/lib, and falls back to System.loadLibrary.
 * setContext needs to run before the first load, because a null context limits the search to
 * /system/lib.
 */
package com.netease.bookparser.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class ContextUtil {
	
	private static Context context;
    private static String[] libraryDirs = null;
    
	public static void setContext(Context context) {
		ContextUtil.context = context;
	}
	
	public static Context getContext() {
		return context;
	}
    
    public static void loadNativeLibrary(String name) {
        Context applicationContext = getContext();

        try {
            String[] paths = getLibraryDirs(applicationContext);
            // Maps a bare name to the platform file name, such as foo to libfoo.so on Android.
            String fileName = System.mapLibraryName(name);
            boolean loaded = false;

            for (String path : paths) {
                String fullPath = path + "/" + fileName;
                File file = new File(fullPath);

                if (file.exists()) {
                    System.load(fullPath);
                    loaded = true;
                    break;
                }
            }

            if (!loaded) {
                System.loadLibrary(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String[] getLibraryDirs(Context context) {
        String[] libDirs;

        // The list is cached only when it was built from a context, so a load made before
        // setContext does not fix the fallback list in place.
        if (libraryDirs != null) {
            libDirs = libraryDirs;
        }
        else if (context == null) {
            libDirs = new String[] { "/system/lib" };
        }
        else {
            ArrayList<String> libDirsList = new ArrayList<String>();
            libDirsList.add(getNativeLibDir(context));
            libDirsList.add("/system/lib");
            libDirs = new String[libDirsList.size()];
            libDirsList.toArray(libDirs);
            libraryDirs = libDirs;
        }

        return libDirs;
    }
    
	private static String getNativeLibDir(Context context) {
        // Picks the library folder by API level: nativeLibraryDir from level 9, dataDir plus /lib
        // from level 4, and otherwise a path built from the package name.
        int sdkVer = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVer >= 9) { // 2.3+
            return context.getApplicationInfo().nativeLibraryDir;
        }
        else if (sdkVer >= 4) { // 1.6+
            return context.getApplicationInfo().dataDir + "/lib";
        }
        else {
            return "/data/data/" + context.getPackageName() + "/lib/";
        }
    }
	
}
