package com.netease.bookparser;

import android.content.Context;

import com.netease.bookparser.parser.DocParser;
import com.netease.bookparser.parser.EpubParser;
import com.netease.bookparser.parser.HtmlParser;
import com.netease.bookparser.parser.PrisCMReadParser;
import com.netease.bookparser.parser.PrisEpubParser;
import com.netease.bookparser.parser.PrisOfOnlineEpubParser;
import com.netease.bookparser.parser.TxtParser;
import com.netease.bookparser.parser.UmdParser;
import com.netease.bookparser.util.ContextUtil;

/**
 * Entry of the book parser: the host calls init and setCacheHelp once, then takes parsers in the
 * order of the getters, the more specific formats first. Each getter returns a new parser.
 */
public final class BookParser {
    private static ICacheHelp cacheHelp;

    private BookParser() {
    }

    public static void init(Context context) {
        ContextUtil.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void setCacheHelp(ICacheHelp help) {
        cacheHelp = help;
    }

    public static ICacheHelp getCacheHelp() {
        return cacheHelp;
    }

    /** The asset holding the reader's default book CSS. */
    public static String getCssAssetName() {
        return "phone-jb.css";
    }

    public static IParser getFirstParser() {
        return new PrisCMReadParser();
    }

    public static IParser getSecondParser() {
        return new PrisOfOnlineEpubParser();
    }

    public static IParser getThirdParser() {
        return new PrisEpubParser();
    }

    public static IParser getFourthParser() {
        return new EpubParser();
    }

    public static IParser getFifthParser() {
        return new TxtParser();
    }

    public static IParser getSixthParser() {
        return new UmdParser();
    }

    public static IParser getSeventhParser() {
        return new HtmlParser();
    }

    public static IParser getEighthParser() {
        return new DocParser();
    }
}
