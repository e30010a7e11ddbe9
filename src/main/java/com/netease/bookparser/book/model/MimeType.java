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
    public static final MimeType ARCHIVE = parse("application/x-archive");
    public static final MimeType EPUB = parse("application/epub+zip");
    public static final MimeType ARCHIVED_EPUB = parse("application/x-epub-archive");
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
