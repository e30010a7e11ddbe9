package com.netease.file;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.activity.util.ContextUtil;

import java.io.File;
import java.util.Arrays;

/**
 * One directory of a file store. It counts its files and their size; the counts are recorded in
 * preferences so that the next start can check them against a listing instead of measuring
 * every file.
 */
public class StoreDir {

	private static final String PREF_NAME = "file_store_dirs";

	StoreDir parent;

	String path;

	String[] fileNames;

	boolean dirty;

	int fileCount;

	long totalSize;

	public StoreDir(String path) {
		this.path = path.endsWith("/") ? path : path + "/";
	}

	public StoreDir(StoreDir parent, String name) {
		this(parent.getDirectoryPath() + name);
		this.parent = parent;
	}

	public File getDirectory() {
		return new File(path);
	}

	public String getDirectoryPath() {
		return path;
	}

	/** The directory exists, or could be made. */
	public boolean isAvailable() {
		File dir = getDirectory();
		return dir.isDirectory() || dir.mkdirs();
	}

	public void setFileNames(String[] fileNames) {
		this.fileNames = fileNames;
	}

	/** Drops the listing kept from the scan and records the counts if they changed. */
	public void trimFiles() {
		fileNames = null;
		if (dirty) {
			saveCounters();
		}
	}

	public int getFileCount() {
		return fileCount;
	}

	public long getTotalSize() {
		return totalSize;
	}

	protected void addCount(int countChange) {
		fileCount += countChange;
	}

	protected void addSize(long sizeChange) {
		totalSize += sizeChange;
	}

	protected void resetCounters() {
		fileCount = 0;
		totalSize = 0;
		saveCounters();
	}

	public void reset() {
		fileNames = null;
		resetCounters();
	}

	protected void onSizeChanged(int countChange, long sizeChange) {
		addCount(countChange);
		addSize(sizeChange);
		dirty = true;
		saveCounters();
	}

	/** A file of this directory was added, grew or went: this directory and its store count it. */
	void onFileChanged(int countChange, long sizeChange) {
		onSizeChanged(countChange, sizeChange);
		if (parent != null) {
			parent.onSizeChanged(countChange, sizeChange);
		}
	}

	private void saveCounters() {
		Context context = ContextUtil.getContext();
		if (context != null) {
			context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
					.putString(path, getFileCount() + " " + getTotalSize()).apply();
			dirty = false;
		}
	}

	/** The count and size last recorded for dir: {count, size}, {0, 0} when none. */
	long[] measure(StoreDir dir) {
		long[] result = new long[2];
		Context context = ContextUtil.getContext();
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			String value = prefs.getString(dir.getDirectoryPath(), null);
			if (value != null) {
				String[] parts = value.split(" ");
				try {
					result[0] = Long.parseLong(parts[0]);
					result[1] = Long.parseLong(parts[1]);
				} catch (RuntimeException e) {
					result[0] = result[1] = 0;
				}
			}
		}
		return result;
	}

	public StoreFile getFile(String fileName) {
		return new StoreFile(this, fileName);
	}

	/** The plain files of this directory, or null when it can't be listed. */
	public StoreFile[] listFiles() {
		File[] files = getDirectory().listFiles();
		if (files == null) {
			return null;
		}
		int n = 0;
		StoreFile[] result = new StoreFile[files.length];
		for (File f : files) {
			if (f.isFile()) {
				result[n++] = new StoreFile(this, f.getName());
			}
		}
		return n == result.length ? result : Arrays.copyOf(result, n);
	}

	/** Deletes every file of the directory at once, without counting. */
	public void systemClear() {
		File[] files = getDirectory().listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					f.delete();
				}
			}
		}
		reset();
	}

	public void clearFiles(StoreDeleteCallback callback) {
		StoreFile[] files = listFiles();
		if (files != null) {
			clearFileRange(files, 0, files.length, callback, false, -1);
		}
	}

	public void clearFilesBefore(StoreDeleteCallback callback, long longestAge) {
		StoreFile[] files = listFiles();
		if (files != null) {
			clearFileRange(files, 0, files.length, callback, false, longestAge);
		}
	}

	/** Over 260 files, the oldest three quarters go. */
	public void clearOverLimit(StoreDeleteCallback callback) {
		StoreFile[] files = listFiles();
		if (files != null && files.length > 260) {
			Arrays.sort(files);
			clearFileRange(files, 0, (files.length * 3) >> 2, callback, false, -1);
		}
	}

	/**
	 * Deletes files[from..to) that were last used before longestAge (all of them when longestAge
	 * is not positive). With sortedByAge the files run oldest first, so the first young one ends
	 * the run.
	 */
	protected void clearFileRange(StoreFile[] files, int from, int to, StoreDeleteCallback callback,
			boolean sortedByAge, long longestAge) {
		for (int i = from; i < to && !callback.isCancelled(); i++) {
			StoreFile file = files[i];
			if (file == null) {
				continue;
			}
			if (longestAge > 0 && file.lastModified() >= longestAge) {
				if (sortedByAge) {
					break;
				}
				continue;
			}
			long size = file.length();
			if (file.delete()) {
				callback.addDeleted(1, size);
			}
		}
	}

	static char toHexDigit(int value) {
		return Character.forDigit(value & 0xf, 16);
	}

	/** The value of a hex digit, or -1 for another character. */
	static int fromHexDigit(char c) {
		return Character.digit(c, 16);
	}
}
