package com.netease.bookparser.parser;

/** The file and book kinds that parsers are chosen by, next to the MIME types. */
public final class BookExtType {
    public static final String EPUB = "epub";
    public static final String ZIP = "zip";
    public static final String ONLINE_EPUB = "onlineepub";
    public static final String CMREAD = "cmread";
    /**
     * Reader module actions: a book of the store (MAIN) or a file opened by extension (EXTENSION). A store book's is
     * its parser's flag, EPUB, with which BookProtocolHelpFactory and the parsers take it.
     */
    public static final String MAIN = EPUB;
    public static final String EXTENSION = "extension";
    public static final String ONLINE = MAIN, NORMAL = MAIN, LOCAL = EXTENSION, SPECIAL = EXTENSION;

    private BookExtType() {
    }
}
