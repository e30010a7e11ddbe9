package com.netease.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.social.utils.ChinesePinyinUtils;

import java.util.Locale;

/** Pinyin of book titles and file names, for sorting and for searching by pinyin. */
public class PinYin {

    private static final PinYin instance = new PinYin();

    public static PinYin getInstance() {
        return instance;
    }

    public String toPinYin(Context context, String text) {
        return ChinesePinyinUtils.toPinyin(context, text);
    }

    /** The keyword is in the name, or (lower-cased) in its pinyin. */
    public static boolean matches(String keyword, String name, String pinyin) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        String key = keyword.toLowerCase(Locale.US);
        return (name != null && name.toLowerCase(Locale.US).contains(key))
                || (pinyin != null && pinyin.toLowerCase(Locale.US).contains(key));
    }

    /** By the pinyin keys where both have one, else by the names. */
    public static int compareNames(String name1, String key1, String name2, String key2) {
        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
            int c = key1.compareTo(key2);
            if (c != 0) {
                return c;
            }
        }
        return String.valueOf(name1).compareTo(String.valueOf(name2));
    }
}
