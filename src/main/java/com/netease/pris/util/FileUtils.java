/*
 * File helpers built on java.io.File: human-readable sizes, recursive copy and delete, and hiding
 * a directory with a dot prefix. copyDirectory walks a tree, hands each file to copyFile, and
 * reports success only if every file copied; renameAndDelete moves an entry aside, then deletes it
 * depth first. Most failures are logged or turned into a false result rather than thrown.
 */
package com.netease.pris.util;

import android.content.Context;
import android.text.format.Formatter;

import com.netease.Log.NTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtils {

    public static String getFormattedFileSize(Context context, long fileSize) {
        String formattedFileSize = null;
        try {
			formattedFileSize = Formatter.formatFileSize(context, fileSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback when the platform formatter fails: 2500 bytes gives 2KB, counting 1000 per KB
        // and truncating.
        if (formattedFileSize == null)
			formattedFileSize = Long.toString((fileSize / 1000)) + "KB";
        
		return formattedFileSize;
    }

    public static boolean copyDirectory(String srcFilePath, String desFilePath) {
        boolean result = false;
        try {
            File file = new File(srcFilePath);
            File[] files = file.listFiles();
            // listFiles is null when the source is missing or not a directory; then nothing is
            // copied and the result stays false.
            if (files != null) {
				File desDirectory = new File(desFilePath);
				boolean allCopied = true;
				if (!desDirectory.exists())
					desDirectory.mkdirs();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						// &= does not short-circuit, so copying continues after a failure and only
						// the overall result records it.
						allCopied &= copyDirectory(files[i].getPath(), desFilePath + "/" + files[i].getName());
					} else {
						File copyFile = new File(desDirectory.getPath()+ "/" + files[i].getName());
						if (copyFile.exists()) {
							// An existing target is removed first; if that fails, copyFile still
							// overwrites it.
							if (!copyFile.delete()) {
								NTLog.error("FileUtils", "delete file fail in copyDirectory");
							}
						}
						allCopied &= copyFile(copyFile, files[i]);
					}
				}

                result = allCopied;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    public static boolean renameAndDelete(File file) {
        if (file.exists()) {
			File tmpFile = new File(file.getPath() + "_tmp");
            // Renaming to a _tmp sibling frees the original path at once; if the rename fails, the
            // original is deleted in place.
            if (file.renameTo(tmpFile)) {
				file = tmpFile;
            }
		}
        return deleteRecursive(file);
	}

    private static boolean deleteRecursive(File file) {
        // Children go first because File.delete fails on a non-empty directory; only the top
        // entry's result is returned.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
            	for (File f : files){
            		deleteRecursive(f);
            	}
            }
        }

        return file.delete();
    }

    public static boolean deleteDirectory(File dir, List<String> reservedFilePaths) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i], reservedFilePaths);
					} else {
						// Only files are removed, and directories stay even when emptied; reserved
						// entries must be absolute paths to match, and the method returns true
						// regardless.
						if (!reservedFilePaths.contains(files[i].getAbsolutePath())) {
							if (!files[i].delete()) {
								NTLog.error("FileUtils",
										"delete file fail in deleteDirectory");
							}
						}
					}
					files[i] = null;
				}
			}
		}
		return true;
	}

    public static boolean copyFile(File destFile, File sourceFile) {
        boolean result = false;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        
        try {
            File desDirerctory = destFile.getParentFile();
            // Creates missing parent directories so the output stream can open.
            if(desDirerctory != null && !desDirerctory.exists()){
				desDirerctory.mkdirs();
			}
            
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, len);
            }

            result = true;
            
        } catch (Exception e) {
            try {
				// A failed copy removes the partial destination so no truncated file is left
				// behind.
				if (!destFile.delete()) {
					NTLog.error("FileUtils", "delete file fail in copyFile");
				}
            } catch (Exception e1) {
            }
        }finally{
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            if(outputStream != null)
            {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    public static String hideDirectory(String directory) {
        if (directory == null || directory.length() == 0) {
			return directory;
        }

		File file = new File(directory);
		int pathPosition = directory.lastIndexOf("/") + 1;
		// A path ending in / has no last segment and is returned unchanged; /a/books becomes
		// /a/.books.
		if (pathPosition < directory.length()) {
			String directoryName = directory.substring(pathPosition);
			directory = directory.substring(0, pathPosition) + "."
					+ directoryName;
			if (file.exists()) {
				if (!file.renameTo(new File(directory))) {
					NTLog.error("FileUtils",
							"rename file fail in doChangeDirectoryHide");
				}
			}
		}

        // The dotted path is returned even when the directory is missing or the rename failed.
        return directory;
    }

}
