package imageloader.core.util;

import imageloader.core.LogImageLoader;

public class Environment {

    /**
     * LogUtil checks this on every call, so changing it takes effect at once.
     */
    public static boolean logEnabled = true;

    private static LogImageLoader logImageLoader;
    public static boolean debugMode = false;
    public static int retryCount = 5;//default 5

    /**
     * Stays null until setLogImageLoader is called, so callers must handle a null result.
     */
    public static LogImageLoader getLogImageLoader() {
        return logImageLoader;
    }

    public static void setLogImageLoader(LogImageLoader logImageLoader) {
        Environment.logImageLoader = logImageLoader;
    }
}
