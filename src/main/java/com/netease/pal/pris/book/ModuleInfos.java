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

    /**
     * Same kind of table as PlatformConstants.moduleInfos, but each entry passes a launcher class
     * where that table passes null.
     */
    public static ArrayList<ModuleInfo> moduleInfos = new ArrayList<ModuleInfo>();

    static {
        // PDF rows go to LaunchReadPdf, CARTOON to LaunchReadCartoon, and HTML, XHTML and WEB_PAGE
        // to LaunchReadHtml. Every other row goes to LaunchReadBook.
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.NOVEL, MimeType.CHAPTER, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.NOVEL, MimeType.HTML, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.NOVEL, MimeType.XHTML, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.NOVEL, MimeType.WEB_PAGE, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.NOVEL, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.NOVEL, MimeType.DOCUMENT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.NOVEL, MimeType.TEXT, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.NOVEL, MimeType.ARTICLE, BookExtType.MAIN));
        // EXTENSION rows pair one type with MimeType.EXTENSION and BookExtType.EXTENSION. MAIN
        // rows pair two concrete types.
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.CHAPTER, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.HTML, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.XHTML, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadHtml.class, MimeType.WEB_PAGE, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.BOOK, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.TEXT, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.ARTICLE, MimeType.EXTENSION, BookExtType.EXTENSION));
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.COMIC, MimeType.BOOK, BookExtType.MAIN));
        // This uses the same guard as PlatformConstants, so the CMCC row is present in both tables
        // or in neither.
        if (DebugConstant.isCmccEnabled) {
            // Only the CMCC and PDF rows use the six-argument form, passing true and a short tag.
            moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.CMCC, MimeType.HTML, BookExtType.MAIN, true, "cmcc"));
        }
        moduleInfos.add(new ModuleInfo(ReadBookActivity.LaunchReadBook.class, MimeType.MAGAZINE, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.NOVEL, MimeType.PDF, BookExtType.MAIN, true, "pdf"));
        moduleInfos.add(new ModuleInfo(ReadCartoonActivity.LaunchReadCartoon.class, MimeType.CARTOON, MimeType.BOOK, BookExtType.MAIN));
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.PDF, MimeType.EXTENSION, BookExtType.EXTENSION, true, "pdf"));
        moduleInfos.add(new ModuleInfo(PDFActivity.LaunchReadPdf.class, MimeType.COMIC, MimeType.PDF, BookExtType.MAIN, true, "pdf"));
    }
}
