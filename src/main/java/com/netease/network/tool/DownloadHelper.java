/*
 * Gives the lower-case hex MD5 of a string's UTF-8 bytes, using Okio.
 */
package com.netease.network.tool;

import okio.ByteString;

public class DownloadHelper {

    public static String hashString(final String text){
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
