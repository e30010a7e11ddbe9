package com.netease.social.utils;

import android.content.Context;
import android.icu.text.Transliterator;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Pinyin of Chinese names, for sorting friends and grouping them by initial.
 */
public class ChinesePinyinUtils {

    private static Transliterator transliterator;

    private static synchronized Transliterator getTransliterator() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /** "" for an empty name; Latin letters are kept, in lower case. */
    public static String toPinyin(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return getTransliterator().transliterate(text).replace(" ", "");
    }

    /** The upper-case first letter of the pinyin, or "#" when it does not start with a letter. */
    public static String toPinyinInitial(Context context, String text) {
        String pinyin = toPinyin(context, text);
        if (pinyin.length() > 0 && pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z') {
            return pinyin.substring(0, 1).toUpperCase(Locale.US);
        }
        return "#";
    }

    /** True when the lower-case key occurs in the name (any case) or in its pinyin. */
    public static boolean isPinyinMatch(String key, String name, String pinyin) {
        return (name != null && name.toLowerCase(Locale.US).contains(key))
                || (pinyin != null && pinyin.contains(key));
    }

    public static int comparePinyin(Context context, String lhs, String rhs) {
        return toPinyin(context, lhs).compareTo(toPinyin(context, rhs));
    }
}
