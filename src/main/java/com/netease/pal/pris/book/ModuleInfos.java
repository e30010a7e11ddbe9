/*
 * Builds, once at class load, a list of ModuleInfo rows that tie a pair of MimeTypes to a launcher
 * class. HTML, XHTML and WEB_PAGE go to ReadBookActivity.LaunchReadHtml, PDF rows to
 * PDFActivity.LaunchReadPdf and the CARTOON row to ReadCartoonActivity.LaunchReadCartoon. The
 * remaining rows go to ReadBookActivity.LaunchReadBook. Most rows use the four-argument
 * constructor; the PDF rows and the flagged row also pass true and a short tag string. Unlike
 * PlatformConstants.moduleInfos, every row here names a class.
 */
package com.netease.pal.pris.book;

import com.netease.bookparser.book.model.MimeType;
import com.netease.pris.DebugConstant;
import com.netease.pris.activity.PDFActivity;
import com.netease.pris.activity.ReadBookActivity;
import com.netease.pris.activity.ReadCartoonActivity;
import com.netease.bookparser.parser.BookExtType;
import com.netease.pris.book.manager.ModuleInfo;

import java.util.ArrayList;

public class ModuleInfos {
    // The table's names for the types of this version (newbook.Mime): the sub type BOOK is the epub file, a
    // store book (COMIC) is a container, a local one (NOVEL) an upload; cartoon and publication have no mime string here;
    // a file opened by its extension has no sub type (EXTENSION).
    private static final MimeType WEB_PAGE = MimeType.parse("text/htm"), DOCUMENT = MimeType.parse("application/epub_ex+zip"),
            CARTOON = MimeType.parse("cartoon"), EXTENSION = MimeType.parse("");

    /**
     * Public, static and mutable; it holds 21 rows, or 22 when DebugConstant.isCmccEnabled is set,
     * in the order of the add calls below.
     */
    public static ArrayList<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();

    static {
        // Among the UPLOAD rows, DOC, EPUB, DOCUMENT, TEXT and UMD open with LaunchReadBook, and
        // the three web types open with LaunchReadHtml.
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UPLOAD, MimeType.DOC, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.UPLOAD, MimeType.HTML, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.UPLOAD, MimeType.XHTML, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.UPLOAD, WEB_PAGE, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UPLOAD, MimeType.EPUB, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UPLOAD, DOCUMENT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UPLOAD, MimeType.TEXT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UPLOAD, MimeType.UMD, BookExtType.MAIN));
        // EXTENSION rows pair one type with EXTENSION and BookExtType.EXTENSION. MAIN
        // rows pair two concrete types.
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.DOC, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.HTML, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.XHTML, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, WEB_PAGE, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.EPUB, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.TEXT, EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.UMD, EXTENSION, BookExtType.EXTENSION));
        // BOOK appears twice as a first type: with EPUB here and with PDF at the end, each bound
        // to a different launcher.
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.BOOK, MimeType.EPUB, BookExtType.MAIN));
        if (DebugConstant.isCmccEnabled) {
            // Present only when the flag is set; like the PDF rows it passes true and a tag, here
            // "cmcc".
            moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.CMCC, MimeType.HTML, BookExtType.MAIN, true, "cmcc"));
        }
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.MAGAZINE, MimeType.EPUB, BookExtType.MAIN));
        // Each of the three PDF rows (UPLOAD, by extension and BOOK) uses LaunchReadPdf with the
        // same true, "pdf" arguments, so a change to PDF handling must touch all three.
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.UPLOAD, MimeType.PDF, BookExtType.MAIN, true, "pdf"));
        // The only CARTOON row; its second type is EPUB, as in the BOOK and MAGAZINE rows, so the
        // first type is what tells them apart.
        moduleInfos.add(new ModuleInfo(ReadCartoonActivity.LaunchReadCartoon.class, CARTOON, MimeType.EPUB, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.PDF, EXTENSION, BookExtType.EXTENSION, true, "pdf"));
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.BOOK, MimeType.PDF, BookExtType.MAIN, true, "pdf"));
    }
}
