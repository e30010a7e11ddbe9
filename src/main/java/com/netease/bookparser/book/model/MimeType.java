package com.netease.bookparser.book.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * A MIME type by name. parse returns one shared instance per name, so instances compare with
 * equals or ==.
 */
public final class MimeType implements Parcelable {
    private static final Map<String, MimeType> TYPES = new HashMap<>();

    public static final MimeType DEFAULT = parse("application/octet-stream");
    public static final MimeType ZIP = parse("application/zip");
    /** A store book's container (BOOK below) and the EPUB it holds, as PrisEpubParser and the EPUB protocol help take them. */
    public static final MimeType ARCHIVE = parse("application/prisbookcontainer");
    public static final MimeType EPUB = parse("application/epub+zip");
    public static final MimeType ARCHIVED_EPUB = EPUB;
    public static final MimeType EPUB_ZIP = parse("application/epub-zip");
    public static final MimeType OEB_PACKAGE = parse("application/oebps-package+xml");
    public static final MimeType TEXT = parse("text/plain");
    public static final MimeType TXT = TEXT;
    public static final MimeType HTML = parse("text/html");
    public static final MimeType HTM = HTML;
    public static final MimeType XHTML = parse("application/xhtml+xml");
    public static final MimeType UMD = parse("application/umd");
    public static final MimeType DOC = parse("application/msword");
    public static final MimeType PDF = parse("application/pdf");
    public static final MimeType UNSUPPORTED_IMAGE = parse("image/unsupported");
    /** The app's book containers: a subscribe's book mime, its sub mime naming the file format. */
    public static final MimeType BOOK = parse("application/prisbookcontainer");
    public static final MimeType PDF_BOOK = BOOK;
    public static final MimeType MAGAZINE = parse("application/prismag");
    public static final MimeType UPLOAD = parse("application/upload+zip");
    public static final MimeType LOCAL_BOOK = UPLOAD;
    public static final MimeType CMCC = parse("application/cmreader");
    public static final MimeType CM_READ = CMCC;
    public static final MimeType BOOK_LIVE = parse("application/booklive");
    public static final MimeType BOOKLIVE = BOOK_LIVE;
    public static final MimeType BAIDU_BOOK = parse("application/baiduwenku");
    /** The sub type of an EPUB whose pages are laid out fixed (a picture book, a magazine). */
    public static final MimeType FIXED_LAYOUT = parse("application/x-fixed-layout");
    /** Book containers of other kinds than BOOK (BookProtocolHelpFactory picks a help by container and content). */
    public static final MimeType PERFECT_BOOK = parse("application/prisperfectbook");
    public static final MimeType HTML_BOOK = parse("application/prishtmlbook");
    public static final MimeType EPUB_BOOK = parse("application/prisepubbook");
    public static final MimeType CARTOON = parse("application/priscartoon");
    /** Plain-text content in another format than TXT. */
    public static final MimeType OTHER_TEXT = parse("text/x-other");

    /** File suffixes of the formats a book file can have, by type. */
    private static final String[][] SUFFIXES = {{"epub", "application/epub+zip"}, {"txt", "text/plain"},
            {"pdf", "application/pdf"}, {"umd", "application/umd"}, {"doc", "application/msword"},
            {"html", "text/html"}, {"htm", "text/html"}, {"xhtml", "application/xhtml+xml"}, {"zip", "application/zip"}};

    private final String name;

    private MimeType(String name) {
        this.name = name;
    }

    /** The shared instance for a name (lower-cased, parameters after ';' dropped); null for null. */
    public static MimeType parse(String name) {
        if (name == null) {
            return null;
        }
        int semicolon = name.indexOf(';');
        String key = (semicolon >= 0 ? name.substring(0, semicolon) : name).trim().toLowerCase();
        synchronized (TYPES) {
            MimeType type = TYPES.get(key);
            if (type == null) {
                type = new MimeType(key);
                TYPES.put(key, type);
            }
            return type;
        }
    }

    /** The file suffix for a type ("epub", "txt"...); the name's last segment for others; null for null. */
    public static String toSuffix(MimeType type) {
        if (type == null) {
            return null;
        }
        for (String[] pair : SUFFIXES) {
            if (pair[1].equals(type.name)) {
                return pair[0];
            }
        }
        return type.name.substring(type.name.indexOf('/') + 1);
    }

    /** The book file's extension for a mime name, with its dot (".epub"); "" for none. */
    public static String getExtension(String mime) {
        String suffix = toSuffix(parse(mime));
        return suffix == null ? "" : "." + suffix;
    }

    /** The type of a file by its suffix, DEFAULT when the suffix is unknown. */
    public static MimeType fromFileName(String fileName) {
        String lower = fileName == null ? "" : fileName.toLowerCase();
        for (String[] pair : SUFFIXES) {
            if (lower.endsWith("." + pair[0])) {
                return parse(pair[1]);
            }
        }
        return DEFAULT;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && ((MimeType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /** Readers hand the type on in intents and saved state; it travels as its name. */
    public static final Creator<MimeType> CREATOR = new Creator<MimeType>() {
        @Override
        public MimeType createFromParcel(Parcel in) {
            return parse(in.readString());
        }

        @Override
        public MimeType[] newArray(int size) {
            return new MimeType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }
}
