package com.netease.bookparser.book.natives;

import com.netease.bookparser.book.core.filesystem.NEArchiveEntryFile;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A file on disk or an entry inside a zip archive, named "archive.epub:OEBPS/chapter1.xhtml". An
 * archive marked cached stays open for every file of it until it is unmarked.
 */
public class NEFile {
    private static final Map<String, ZipFile> CACHED = new HashMap<>();

    private final String path;
    private final String archivePath;
    private final String entryName;
    private final boolean useCache;
    private String password;

    private NEFile(String path, boolean useCache) {
        this.path = path;
        this.useCache = useCache;
        int separator = path.lastIndexOf(NEArchiveEntryFile.SEPARATOR);
        if (separator > 0 && new File(path.substring(0, separator)).isFile()) {
            archivePath = path.substring(0, separator);
            entryName = path.substring(separator + 1);
        } else {
            archivePath = null;
            entryName = null;
        }
    }

    public static NEFile createFileByPath(String path) {
        return new NEFile(path, true);
    }

    /** A file that opens its archive for itself, whether the archive is cached or not. */
    public static NEFile createFileByPathNotByCache(String path) {
        return new NEFile(path, false);
    }

    public static boolean isCached(String archivePath) {
        synchronized (CACHED) {
            return CACHED.containsKey(archivePath);
        }
    }

    public void setPassWord(String password) {
        this.password = password;
    }

    /** Marks this archive cached (kept open) or not; unmarking closes it. */
    public void setCached(boolean cached) {
        String key = archivePath != null ? archivePath : path;
        synchronized (CACHED) {
            if (cached) {
                if (!CACHED.containsKey(key)) {
                    CACHED.put(key, null);
                }
            } else {
                ZipFile zip = CACHED.remove(key);
                closeQuietly(zip);
            }
        }
    }

    public String getPath() {
        return path;
    }

    /** The entry name inside the archive, or the whole path of a plain file. */
    public String getLongName() {
        return entryName != null ? entryName : path;
    }

    public String getShortName() {
        String name = getLongName();
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf(NEArchiveEntryFile.SEPARATOR));
        return name.substring(slash + 1);
    }

    public String getExtension() {
        String name = getShortName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public boolean exists() {
        if (entryName == null) {
            return new File(path).exists();
        }
        try {
            ZipFile zip = openArchive(archivePath);
            try {
                return header(zip) != null;
            } finally {
                if (!isCachedZip(zip)) {
                    closeQuietly(zip);
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isReadable() {
        return entryName == null ? new File(path).canRead() : exists();
    }

    /** A plain file that is a zip archive. */
    public boolean isArchive() {
        if (entryName != null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            return in.read() == 'P' && in.read() == 'K';
        } catch (IOException e) {
            return false;
        }
    }

    /** The entries of an archive, or the files of a folder; empty for anything else. */
    public List<NEFile> children() {
        List<NEFile> children = new ArrayList<>();
        if (entryName == null && new File(path).isDirectory()) {
            File[] files = new File(path).listFiles();
            if (files != null) {
                for (File f : files) {
                    children.add(new NEFile(f.getPath(), useCache));
                }
            }
        } else if (isArchive()) {
            try {
                ZipFile zip = openArchive(path);
                try {
                    for (FileHeader h : zip.getFileHeaders()) {
                        if (!h.isDirectory()) {
                            NEFile child = new NEFile(path + NEArchiveEntryFile.SEPARATOR + h.getFileName(), useCache);
                            child.password = password;
                            children.add(child);
                        }
                    }
                } finally {
                    if (!isCachedZip(zip)) {
                        closeQuietly(zip);
                    }
                }
            } catch (IOException e) {
                // an unreadable archive has no entries
            }
        }
        return children;
    }

    public InputStream getInputStream() throws IOException {
        if (entryName == null) {
            return new FileInputStream(path);
        }
        final ZipFile zip = openArchive(archivePath);
        FileHeader header = header(zip);
        if (header == null) {
            if (!isCachedZip(zip)) {
                closeQuietly(zip);
            }
            throw new IOException("No entry " + entryName + " in " + archivePath);
        }
        final InputStream in;
        try {
            in = zip.getInputStream(header);
        } catch (IOException | RuntimeException e) {
            if (!isCachedZip(zip)) {
                closeQuietly(zip);
            }
            throw e;
        }
        return new FilterInputStream(in) {
            @Override
            public void close() throws IOException {
                super.close();
                if (!isCachedZip(zip)) {
                    closeQuietly(zip);
                }
            }
        };
    }

    private FileHeader header(ZipFile zip) throws IOException {
        FileHeader header = zip.getFileHeader(entryName);
        if (header == null) {
            // entry names in some archives use other case or a leading slash
            for (FileHeader h : zip.getFileHeaders()) {
                String name = h.getFileName();
                if (name.equalsIgnoreCase(entryName) || name.equalsIgnoreCase("/" + entryName)) {
                    return h;
                }
            }
        }
        return header;
    }

    private ZipFile openArchive(String archive) throws IOException {
        synchronized (CACHED) {
            if (useCache && CACHED.containsKey(archive)) {
                ZipFile zip = CACHED.get(archive);
                if (zip == null) {
                    zip = newZip(archive);
                    CACHED.put(archive, zip);
                }
                return zip;
            }
        }
        return newZip(archive);
    }

    private ZipFile newZip(String archive) throws IOException {
        ZipFile zip = password != null && !password.isEmpty()
                ? new ZipFile(archive, password.toCharArray()) : new ZipFile(archive);
        if (!zip.isValidZipFile()) {
            closeQuietly(zip);
            throw new IOException("Not a zip archive: " + archive);
        }
        return zip;
    }

    private static boolean isCachedZip(ZipFile zip) {
        synchronized (CACHED) {
            return CACHED.containsValue(zip);
        }
    }

    private static void closeQuietly(ZipFile zip) {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException ignored) {
            }
        }
    }
}
