/*
 * Writes files into a zip archive. compress sends each given path to addToZip, which recurses into
 * directories through addDirectory and writes each visible file through addFile. Entries are named
 * by their path below the given root, so folder structure is kept. The static zipFiles is a flat
 * variant that stores each existing file under its bare name. Most I/O failures are caught and
 * logged or printed; zipFiles reports false only when the archive cannot be opened or closed.
 */
package netease.wm.log.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import netease.wm.log.WMLog;

public class ZipCompressor {
    /**
     * Archive target, created or overwritten by each compress call.
     */
    private File outputFile;

    public ZipCompressor(String zipFileName) {
        outputFile = new File(zipFileName);
    }

    /**
     * 批量压缩文件
     *
     * @param resFileList
     * @param zipFile
     */
    @Deprecated
    public static boolean zipFiles(File[] resFileList, File zipFile) {
        if (resFileList == null) return false;

        File parent = zipFile.getParentFile();
        // Creates only the immediate parent, since mkdir does not build missing ancestors.
        if (!parent.exists()) parent.mkdir();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(zipFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (outputStream == null) return false;

        ZipOutputStream zipout = new ZipOutputStream(outputStream);
        for (int i = 0; i < resFileList.length; i++) {
            FileInputStream fis = null;
            try {
                File resFile = resFileList[i];
                // Missing files are skipped, so the archive can hold fewer entries than the array.
                if (!resFile.exists()) continue;

                fis = new FileInputStream(resFile);
                byte[] buffer = new byte[1024];
                // Entries use the bare file name; a second file with the same name makes
                // putNextEntry throw a ZipException, caught below, so that file is left out.
                zipout.putNextEntry(new ZipEntry(resFile.getName()));
                int readLength = 0;
                while ((readLength = fis.read(buffer)) > 0) {
                    zipout.write(buffer, 0, readLength);
                }
                zipout.closeEntry();
                fis.close();
            } catch (IOException e) {
                // A read or write error drops only this file; the loop continues with the next
                // one.
                e.printStackTrace();

                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        try {
            // Closing writes the zip's central directory; a failure here is the only way to get
            // false once the stream is open.
            zipout.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void compress(String... resFileList) {
        ZipOutputStream zos = null;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            CheckedOutputStream cos = new CheckedOutputStream(fileOutputStream, new CRC32());
            zos = new ZipOutputStream(cos);

            for (int i = 0; i < resFileList.length; i++) {
                File resFile = new File(resFileList[i]);
                // Each root starts with an empty prefix, so a root directory's own name becomes
                // the first folder in entry names.
                addToZip(resFile, zos, "");
            }
        } catch (Exception e) {
            // An exception escaping the loop ends the run for the remaining paths; finally still
            // closes the archive with the entries written so far.
            WMLog.e("WMLog-ZipCompressor", "compress: " + e);
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    WMLog.e("WMLog-ZipCompressor", "compress: " + e);
                }
            }
        }
    }

    private void addToZip(File resFile, ZipOutputStream zos, String path) {
        // Hidden directories are still descended into; only hidden files are skipped.
        if (resFile.isDirectory()) {
            addDirectory(resFile, zos, path);
        } else {
            if (resFile.exists() && !resFile.isHidden()) {
                addFile(resFile, zos, path);
            }
        }
    }

    private void addDirectory(File resFile, ZipOutputStream zos, String path) {
        if (!resFile.exists()) return;

        File[] files = resFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // Example: root "logs" holding "a.txt" and "old/b.txt" yields entries "logs/a.txt" and
            // "logs/old/b.txt"; an empty directory adds no entry.
            addToZip(files[i], zos, path + resFile.getName() + "/");
        }
    }

    private void addFile(File resFile, ZipOutputStream zos, String path) {
        if (!resFile.exists()) {
            WMLog.e("WMLog-ZipCompressor", "compressFile not exist: " + resFile.getAbsolutePath());
            return;
        }

        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(resFile));
            ZipEntry entry = new ZipEntry(path + resFile.getName());
            // No closeEntry follows; the next putNextEntry or the final close finishes this entry.
            zos.putNextEntry(entry);

            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = bis.read(buffer, 0, 8192)) != -1) {
                zos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // A failure on one file is logged and the walk continues with the next file.
            WMLog.e("WMLog-ZipCompressor", "compressFile: " + e);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    WMLog.e("WMLog-ZipCompressor", "compressFile: " + e);
                }
            }
        }
    }
}
