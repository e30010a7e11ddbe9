package com.netease.file;

/** Hears the file count and size of a store after its scan and after each clear. */
public interface SizeObserver {
	void onSizeResult(StoreSizeResult result);
}
