package com.netease.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of a store directory. Writes, moves and deletes are counted in its directory and
 * store. Two StoreFiles of the same path are equal.
 */
public class StoreFile implements Comparable<StoreFile> {

	final StoreDir dir;

	final String name;

	final File file;

	/** The length last counted in the store, 0 while the file is not there. */
	long countedLength;

	boolean counted;

	OutputStream outputStream;

	public StoreFile(StoreDir dir, String name) {
		this.dir = dir;
		this.name = name;
		this.file = new File(dir.getDirectoryPath(), name);
		refresh();
	}

	/** Reads the file's state again; it is counted as present if it exists now. */
	public void refresh() {
		counted = file.exists();
		countedLength = counted ? file.length() : 0;
	}

	public boolean exists() {
		return file.exists();
	}

	/** Exists and holds data. */
	public boolean isValid() {
		return file.isFile() && file.length() > 0;
	}

	public long length() {
		return file.length();
	}

	public long lastModified() {
		return file.lastModified();
	}

	public File getFile() {
		return file;
	}

	public String getPath() {
		return file.getPath();
	}

	public String getName() {
		return name;
	}

	public void setLastAccessTime(long time) {
		file.setLastModified(time);
	}

	public InputStream openInputStream() throws IOException {
		return new FileInputStream(file);
	}

	/** Makes the directory, so a write can follow. */
	public void prepareWrite() {
		dir.isAvailable();
	}

	/** Opens the file for writing, appended to when append is set. */
	public OutputStream openOutputStream(boolean append) throws IOException {
		if (!dir.isAvailable()) {
			throw new FileCreateException(false);
		}
		outputStream = new FileOutputStream(file, append);
		return outputStream;
	}

	/** Counts the written file in its directory and store. */
	public void finishWrite() {
		outputStream = null;
		long length = file.exists() ? file.length() : 0;
		boolean present = file.exists();
		int countChange = (present ? 1 : 0) - (counted ? 1 : 0);
		long sizeChange = length - countedLength;
		counted = present;
		countedLength = length;
		if (countChange != 0 || sizeChange != 0) {
			dir.onFileChanged(countChange, sizeChange);
		}
	}

	/** Closes a stream still open from openOutputStream. */
	public void release() {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (IOException e) {
			}
			outputStream = null;
		}
	}

	public boolean delete() {
		release();
		boolean deleted = file.delete();
		if (deleted || !file.exists()) {
			finishWrite();
		}
		return deleted;
	}

	/** Moves the file out of the store to dest. */
	public boolean renameTo(File dest) {
		release();
		boolean moved = file.renameTo(dest);
		if (moved) {
			finishWrite();
		}
		return moved;
	}

	/** Moves the file to another place of the store. */
	public boolean moveTo(StoreFile dest) {
		release();
		dest.prepareWrite();
		boolean moved = file.renameTo(dest.file);
		if (moved) {
			finishWrite();
			dest.finishWrite();
		}
		return moved;
	}

	public boolean copyTo(StoreFile dest) {
		dest.prepareWrite();
		boolean copied = copyTo(dest.file);
		dest.finishWrite();
		return copied;
	}

	public boolean copyTo(File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(file);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			dest.delete();
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Oldest first. */
	@Override
	public int compareTo(StoreFile another) {
		long a = file.lastModified(), b = another.file.lastModified();
		return a < b ? -1 : (a == b ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StoreFile && ((StoreFile) o).file.equals(file);
	}

	@Override
	public int hashCode() {
		return file.hashCode();
	}
}
