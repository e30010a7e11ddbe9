package com.netease.file;

/** The file count and total size of a store at one moment. */
public class StoreSizeResult {
	public int fileCount;
	public long totalSize;
	public String path;
	public FileStoreFS store;
}
