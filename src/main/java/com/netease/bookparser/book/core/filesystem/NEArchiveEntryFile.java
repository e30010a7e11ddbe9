package com.netease.bookparser.book.core.filesystem;

import java.util.ArrayList;

/**
 * Path rules for entries inside an archive. A path to an entry is the archive's path, ':' and the
 * entry's name, as NEFile reads it.
 */
public final class NEArchiveEntryFile {
    public static final char SEPARATOR = ':';

    private NEArchiveEntryFile() {
    }

    /** Resolves "." and ".." in an entry name: "OEBPS/text/../img/a.png" gives "OEBPS/img/a.png". */
    public static String normalizeEntryName(String entryName) {
        if (entryName == null) {
            return null;
        }
        ArrayList<String> parts = new ArrayList<>();
        for (String part : entryName.replace('\\', '/').split("/", -1)) {
            if (part.equals(".")) {
                continue;
            }
            if (part.equals("..") && !parts.isEmpty() && !parts.get(parts.size() - 1).equals("..")) {
                parts.remove(parts.size() - 1);
                continue;
            }
            parts.add(part);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append('/');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** Normalizes the entry part of a full path and leaves the archive's path as it is. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        int separator = path.lastIndexOf(SEPARATOR);
        if (separator < 0) {
            return normalizeEntryName(path);
        }
        return path.substring(0, separator + 1) + normalizeEntryName(path.substring(separator + 1));
    }
}
