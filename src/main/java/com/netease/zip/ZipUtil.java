/*
 * Compresses a file or folder into a zip archive with optional standard zip encryption, and
 * extracts archives into a directory, through zip4j for plain files or through java.util.zip for
 * StoreFile inputs. Both extraction paths pass each entry's resolved path to isWithinDir before
 * writing and reject the archive when it falls outside the target directory. zipWithPassword,
 * unzip and unzipAll are synchronized on the class, so they do not overlap one another;
 * unzipStoreFile is not synchronized. Failures show up as false from zipWithPassword and null from
 * unzipStoreFile, while unzipAll only logs a caught ZipException.
 */
package com.netease.zip;

import com.netease.Log.NTLog;
import com.netease.file.StoreFile;
import com.tencent.open.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * zip4j压缩的工具类，包括解压缩，不加密及加密解压缩功能
 */
public class ZipUtil {
    /**
     * 压缩
     *
     * @param src      Src
     * @param dest     Dest
     * @param password Password
     * @return true on success, false if compression failed
     */
    public final synchronized static boolean zipWithPassword(File src, File dest, String password) {
        NTLog.warn("WSB", "zip");
        net.lingala.zip4j.ZipFile zipFile = null;

        // These parameters apply to every entry added below: DEFLATE at NORMAL level, whether src
        // is a single file or a folder.
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE); // 压缩方式
        parameters.setCompressionLevel(CompressionLevel.NORMAL); // 压缩级别
        NTLog.warn("WSB", "zip encrypted = " + !Util.isEmpty(password));
        // Encryption is switched on only when Util.isEmpty reports a non-empty password; otherwise
        // the archive is written unencrypted.
        if (!Util.isEmpty(password)) {
            parameters.setEncryptFiles(true); // 是否设置加密
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD); // 0 表示 标准加密
        }
        try {
            // The same emptiness test decides the password passed here, so the encryption flags
            // and the password always agree.
            zipFile = new net.lingala.zip4j.ZipFile(dest, Util.isEmpty(password) ? null : password.toCharArray());
            if (src.isDirectory()) {
                zipFile.addFolder(src, parameters);
            } else {
                zipFile.addFile(src, parameters);
            }
        } catch (ZipException e) {
            NTLog.warn("WSB", "zip ZipException ");
            e.printStackTrace();
            return false;
        }
        NTLog.warn("WSB", "zip finish ");
        // Reached only when no ZipException was caught, so callers can use the result to
        // detect failure.
        return true;
    }

    /**
     * unzip
     *
     * @param srcFile File
     * @param destdir File
     * @throws IOException
     */
    public final synchronized static void unzip(File srcFile, File destdir) throws IOException {
        unzipAll(srcFile, destdir, null);
    }

    /**
     * unzip
     *
     * @param backFile File
     * @param dstDir   File
     * @param password String
     */
    public final synchronized static void unzipAll(File backFile, File dstDir, String password) {
        NTLog.warn("WSB", "unzipAll");
        net.lingala.zip4j.ZipFile zipFile;
        try {
            // The archive is opened without a password; one is attached below only when the
            // archive reports itself encrypted.
            zipFile = new net.lingala.zip4j.ZipFile(backFile);
            // If isValidZipFile() returns false, nothing is extracted, and the method only logs the error.
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("压缩文件不合法,可能被损坏.");
            }
            // mkdir creates only the last path level, so the parent of dstDir has to exist
            // already.
            if (!dstDir.exists()) {
                dstDir.mkdir();
            }
            // An encrypted archive with a null password, or an unencrypted one with any password,
            // continues without a password being set.
            if (zipFile.isEncrypted() && password != null) {
                zipFile.setPassword(password.toCharArray());
            }
            List<FileHeader> headers = zipFile.getFileHeaders();
            if (headers != null) {
                // Every header is checked before extractAll runs, so one entry such as "../x" that
                // resolves outside dstDir aborts the whole extraction and nothing is written.
                for (FileHeader header : headers) {
                    if (!isWithinDir(dstDir, new File(dstDir.getPath(), header.getFileName()))) {
                        throw new ZipException("压缩文件条目路径不合法: " + header.getFileName());
                    }
                }
            }
            zipFile.extractAll(dstDir.getPath());

            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();

            List<File> extractedFileList = new ArrayList<File>();

            // Directory headers are skipped, so the array built below holds one path per regular
            // file, in header order.
            for (FileHeader fileHeader : fileHeaderList) {
                if (!fileHeader.isDirectory()) {
                    extractedFileList.add(new File(dstDir.getPath(), fileHeader.getFileName()));
                }
            }

            File[] extractedFiles = new File[extractedFileList.size()];
            extractedFileList.toArray(extractedFiles);
            NTLog.warn("WSB", "unzipAll finish");

        } catch (ZipException e) {
            e.printStackTrace();
            NTLog.warn("WSB", "unzip ZipException ");
        }
    }

    /**
     * Returns targetDir with a trailing '/', or null when the StoreFile does not exist or any
     * exception occurs during extraction.
     */
    public final static String unzipStoreFile(StoreFile backFile, String targetDir) {
        if (!backFile.exists()) {
            return null;
        }
        // The trailing slash keeps the string concatenation at the directory branch correct, e.g.
        // "out" plus "a/" gives "out/a/" rather than "outa/".
        if (!targetDir.endsWith("/")) {
            targetDir = targetDir + "/";
        }

        ZipFile zipFile = null;
        FileOutputStream fout = null;
        BufferedInputStream in = null;
        BufferedOutputStream bout = null;
        try {
            zipFile = new ZipFile(backFile.getPath());
            File file = new File(targetDir);

            if (!file.exists()) {
                file.mkdirs();
            }
            Enumeration enu = zipFile.entries();
            while (enu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enu.nextElement();
                // Backslash separators are normalised, so an entry named "a\b.txt" is written as
                // b.txt inside a subfolder a.
                String srcName = entry.getName().replace('\\', '/');
                if (entry.isDirectory()) {
                    File dirEntry = new File(targetDir + srcName);
                    if (!isWithinDir(file, dirEntry)) {
                        throw new IOException("Illegal zip entry path: " + entry.getName());
                    }
                    dirEntry.mkdirs();
                    continue;
                } else {
                    in = new BufferedInputStream(zipFile.getInputStream(entry), 8192);
                }

                File destFile = new File(targetDir, srcName);
                // The entry stream is closed here because the finally block closes only zipFile,
                // bout and fout.
                if (!isWithinDir(file, destFile)) {
                    in.close();
                    throw new IOException("Illegal zip entry path: " + entry.getName());
                }

                File parentFile = destFile.getParentFile();
                // Missing parent folders are created because an archive may list a file before, or
                // without, its directory entry.
                if (parentFile != null && (!parentFile.exists())) {
                    parentFile.mkdirs();
                }

                // An existing file at this path is overwritten.
                fout = new FileOutputStream(destFile);
                bout = new BufferedOutputStream(fout, 2048);
                int readLen = 0;
                byte[] buf = new byte[2048];
                // Copies the entry in 2048-byte chunks until read returns -1; the streams are
                // closed per entry so the next entry starts fresh.
                while ((readLen = in.read(buf, 0, 2048)) != -1) {
                    bout.write(buf, 0, readLen);
                }
                bout.flush();
                bout.close();
                fout.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the archive could not be extracted, so it is discarded
            backFile.delete();
            return null;
        } finally {
            // bout and fout still reference the last entry's streams here, so they may be closed a
            // second time.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetDir;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isWithinDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            String path = target.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // The separator-terminated prefix stops a sibling matching by name: with base
            // /data/out, /data/output/f fails while /data/out/f passes, and /data/out/../x becomes
            // /data/x and fails.
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory, so the caller
            // rejects the entry.
            return false;
        }
    }
}
