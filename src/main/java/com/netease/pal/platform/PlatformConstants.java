package com.netease.pal.platform;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.DebugConstant;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.ModuleInfo;

import java.util.ArrayList;

public class PlatformConstants {

    /**
     * PDF counts as a book type but is left out of readableMimeTypes; the other four types appear
     * in both arrays.
     */
    public static final MimeType[] bookMimeTypes = {MimeType.BOOK, MimeType.PDF, MimeType.TEXT, MimeType.ARTICLE, MimeType.CHAPTER};
    public static final MimeType[] readableMimeTypes = {MimeType.BOOK, MimeType.TEXT, MimeType.ARTICLE, MimeType.CHAPTER};

    /**
     * Filled once by the static block below, in insertion order. Every entry here passes null as
     * its first argument.
     */
    public static ArrayList<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();

    static {
        moduleInfos.add(new ModuleInfo(null, MimeType.COMIC, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.COMIC, MimeType.CARTOON, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.COMIC, MimeType.PDF, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.PUBLICATION, MimeType.DOCUMENT, BookExtType.MAIN));

        // The CMCC entry exists only if DebugConstant.isCmccEnabled is set when this class loads.
        if (DebugConstant.isCmccEnabled) {
            moduleInfos.add(new ModuleInfo(null, MimeType.CMCC, MimeType.HTML, BookExtType.MAIN));
        }

        moduleInfos.add(new ModuleInfo(null, MimeType.MAGAZINE, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.DOCUMENT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.PDF, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.TEXT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.ARTICLE, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.NOVEL, MimeType.CHAPTER, BookExtType.MAIN));
    }


}
