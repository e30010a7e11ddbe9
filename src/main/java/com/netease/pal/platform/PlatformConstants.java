/*
 * Holds static MimeType tables: two arrays of file types, and a list of ModuleInfo rows filled
 * once when the class loads. Each row pairs a first type with a second under BookExtType.MAIN.
 * Each row passes null where ModuleInfos passes a launcher class.
 */
package com.netease.pal.platform;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.DebugConstant;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.ModuleInfo;

import java.util.ArrayList;

public class PlatformConstants {
    // The table's names for the types of this version (newbook.Mime): the sub type BOOK is the epub file, a
    // store book (COMIC) is a container, a local one (NOVEL) an upload; cartoon and publication have no mime string here.
    private static final MimeType WEB_PAGE = MimeType.parse("text/htm"), DOCUMENT = MimeType.parse("application/epub_ex+zip"),
            CARTOON = MimeType.parse("cartoon"), PUBLICATION = MimeType.parse("publication");

    /**
     * Five types; readableMimeTypes below is the same list without PDF.
     */
    public static final MimeType[] bookMimeTypes = {MimeType.EPUB, MimeType.PDF, MimeType.TEXT, MimeType.UMD, MimeType.DOC};
    public static final MimeType[] readableMimeTypes = {MimeType.EPUB, MimeType.TEXT, MimeType.UMD, MimeType.DOC};

    /**
     * Public, static and mutable; rows go in by the order of the add calls in the static block,
     * giving 11 rows, or 12 when DebugConstant.isCmccEnabled is set.
     */
    public static ArrayList<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();

    static {
        moduleInfos.add(new ModuleInfo(null, MimeType.BOOK, MimeType.EPUB, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.BOOK, CARTOON, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.BOOK, MimeType.PDF, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, PUBLICATION, DOCUMENT, BookExtType.MAIN));

        // The flagged row lands between the PUBLICATION and MAGAZINE rows, so every later row
        // moves down one position when it is present.
        if (DebugConstant.isCmccEnabled) {
            moduleInfos.add(new ModuleInfo(null, MimeType.CMCC, MimeType.HTML, BookExtType.MAIN));
        }

        moduleInfos.add(new ModuleInfo(null, MimeType.MAGAZINE, MimeType.EPUB, BookExtType.MAIN));
        // The UPLOAD rows cover six types, which are the five in bookMimeTypes plus DOCUMENT.
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, MimeType.EPUB, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, DOCUMENT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, MimeType.PDF, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, MimeType.TEXT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, MimeType.UMD, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(null, MimeType.UPLOAD, MimeType.DOC, BookExtType.MAIN));
    }


}
