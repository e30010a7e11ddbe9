/*
 * Picks the patch server endpoint, using the test URL when the flag is true and the release URL
 * otherwise.
 */
package com.netease.android.patch.server.utils;

/**
 * Patch server addresses.
 */
public class Constants {


    public static String getServerUrl(boolean test) {
        return test ? "https://test.patch-server.example/getPatch.json" : "https://patch-server.example/getPatch.json";
    }

}
