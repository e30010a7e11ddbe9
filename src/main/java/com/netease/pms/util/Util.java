/*
 * Static helpers for the plugin code: choosing the device ABI to request, MD5 of strings and
 * files, zip extraction, text reading, hex encoding and recursive directory deletion. Apart from
 * hexDigits, which toHexString reads, the methods share no state and each stands alone. Several
 * log a failure's stack trace and return a default instead of throwing, while readTextFile
 * rethrows I/O errors.
 */
package com.netease.pms.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    public static Object[] slots = new Object[3];
    /**
     * Lowercase hex digits indexed by a nibble value.
     */
    private static final char[] hexDigits = new char[]{'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
            'e', 'f'};

    /**
     * Returns one ABI name: a 64-bit one unless use32Bit is set, otherwise a 32-bit one from the
     * same family. Example: a device listing arm64-v8a, armeabi-v7a and armeabi gives arm64-v8a
     * with use32Bit false and armeabi-v7a with true. The x86 family is checked only when arm64-v8a
     * is absent.
     */
    public static String getPreferredAbi(boolean use32Bit) {
        String abi = "";
        if (Build.VERSION.SDK_INT >= 21) {
            String[] array = Build.SUPPORTED_ABIS;
            List<String> supportedABIs = new ArrayList<String>();
            for (String aArray : array) {
                supportedABIs.add(aArray);
            }
            if (supportedABIs.contains("arm64-v8a")) {
                if (!use32Bit) {
                    abi = "arm64-v8a";
                } else {
                    if (supportedABIs.contains("armeabi-v7a")) {
                        abi = "armeabi-v7a";
                    } else if (supportedABIs.contains("armeabi")) {
                        abi = "armeabi";
                    }
                }
            } else {
                if (supportedABIs.contains("x86_64")) {
                    if (!use32Bit) {
                        abi = "x86_64";
                    } else {
                        if (supportedABIs.contains("x86")) {
                            abi = "x86";
                        }
                    }
                }
            }
            // With no match, the device's first listed ABI is used, so an arm64-only device asked
            // for 32-bit still gets arm64-v8a; an empty list leaves "".
            if (TextUtils.isEmpty(abi)) {
                if (array.length > 0) {
                    abi = array[0];
                }
            }
        } else {
            // Before API 21 only CPU_ABI and CPU_ABI2 are available, and the same choice is made
            // from those two.
            List<String> supportedABIs = new ArrayList<String>();
            supportedABIs.add(Build.CPU_ABI);
            supportedABIs.add(Build.CPU_ABI2);
            if (supportedABIs.contains("arm64-v8a")) {
                if (!use32Bit) {
                    abi = "arm64-v8a";
                } else {
                    if (supportedABIs.contains("armeabi-v7a")) {
                        abi = "armeabi-v7a";
                    } else if (supportedABIs.contains("armeabi")) {
                        abi = "armeabi";
                    }
                }
            } else {
                if (supportedABIs.contains("x86_64")) {
                    if (!use32Bit) {
                        abi = "x86_64";
                    } else {
                        if (supportedABIs.contains("x86")) {
                            abi = "x86";
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(abi)) {
                // The fallback on this path is always CPU_ABI.
                abi = Build.CPU_ABI;
            }
        }
        return abi;
    }

    public static String md5(String string) {
        String word = null;
        try {
            // Hashes the string's bytes in the platform default charset.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
            // BigInteger drops leading zero digits, so the loop pads back to 32 hex characters; a
            // digest whose first byte is 0x0a prints 31 digits and gets one '0'.
            word = new BigInteger(1, hash).toString(16);
            while (word.length() < 32) {
                word = "0" + word;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null if MD5 is unavailable.
        return word;
    }

    /**
     * Extracts every entry of the zip into destFolderPath, creating the folder and parent
     * directories as needed and overwriting existing files. Any exception stops extraction and is
     * only logged, so entries written earlier stay on disk.
     */
    public static void unzip(File file, String destFolderPath) {
        File folder = new File(destFolderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        ZipFile zf = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            zf = new ZipFile(file);

            Enumeration<?> entries = zf.entries();

            ZipEntry entry;
            String zipEntryName;
            String zipEntryNameNew;
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                in = zf.getInputStream(entry);

                zipEntryName = destFolderPath + File.separator + entry.getName();
                // The whole path, folder prefix included, is turned back into bytes as ISO-8859-1
                // and decoded again as GB2312.
                zipEntryNameNew = new String(zipEntryName.getBytes("8859_1"), "GB2312");
                File tempFile = new File(zipEntryNameNew);
                // skip entries that would be written outside the destination folder
                if (!tempFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    // The check compares canonical paths, so names containing .. that resolve
                    // outside are caught; the appended separator also rejects a sibling such as
                    // dest2 when the folder is dest.
                    in.close();
                    in = null;
                    continue;
                }
                if (entry.isDirectory()) {
                    tempFile.mkdirs();
                    in.close();
                    in = null;
                    continue;
                }
                if (!tempFile.exists()) {
                    File parentFile = tempFile.getParentFile();
                    if (!parentFile.exists()) {// 判断路径是否存在,否则创建文件路径
                        parentFile.mkdirs();
                    }
                    tempFile.createNewFile();
                }
                // Copies in 1 KB chunks; in is nulled after closing so the finally block does not
                // close it again.
                out = new FileOutputStream(tempFile);
                int len = 0;
                byte[] buffer = new byte[1024];
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                in.close();
                in = null;
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes whatever an exception left open.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the file's lines joined with "\r\n", so the original line endings are not kept;
     * returns null when the path is not a regular file.
     */
    public static StringBuilder readTextFile(String path) {
        StringBuilder text = new StringBuilder("");
        File file = new File(path);
        if (file != null && file.isFile()) {
            // 按行读取文件，并存储在text中
            BufferedReader reader = null;
            try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
                reader = new BufferedReader(isr);
                String readLine;
                while ((readLine = reader.readLine()) != null) {
                    if (!text.toString().equals("")) {
                        text.append("\r\n");
                    }
                    text.append(readLine);
                }
            } catch (IOException e) {
                // Read errors are rethrown unchecked instead of returning partial text.
                throw new RuntimeException("IOException occurred. ", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            text = null;
        }
        return text;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns lowercase hex; any failure, such as
     * a missing file, yields "".
     */
    public static String fileMd5(String filePath) {
        String hashValue = "";
        byte[] buffer = new byte[1024];
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(filePath);
            int len;
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            hashValue = toHexString(digest.digest());
            if (TextUtils.isEmpty(hashValue)) {
                hashValue = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hashValue;
    }

    /**
     * The name a plugin's package is saved under: its id with ".apk", or null for an empty id.
     */
    public static String getFileName(String pluginId) {
        return TextUtils.isEmpty(pluginId) ? null : pluginId + ".apk";
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking keeps the byte unsigned and >>> moves the high nibble down; e.g. byte 0xA5
            // gives 'a' then '5', and the result is always twice as long as the byte count.
            hexString.append(hexDigits[(bytes[i] & 0xf0) >>> 4])
                    .append(hexDigits[bytes[i] & 0x0f]);
        }
        return hexString.toString();
    }

    /**
     * Deletes a directory tree depth-first, removing files and subdirectories before the directory
     * itself, since a directory can only be removed once it is empty. A null, missing or
     * non-directory argument does nothing, so a plain file passed in is not deleted.
     */
    public static void deleteRecursively(File dir) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] listFiles = dir.listFiles();
            for (File file : listFiles) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    deleteRecursively(file);
                }
            }
            dir.delete();
        }
    }
}
