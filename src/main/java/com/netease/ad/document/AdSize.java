package com.netease.ad.document;

/**
 * The screen width that ad images are fitted to.
 */
public class AdSize {

    private static int screenWidth;

    public static void init(int width) {
        screenWidth = width;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }
}
