/*
 * A size-tracked file store whose files live in 256 subdirectories, chosen from the first two
 * characters of each file name; some files may still sit in the root directory. The constructor
 * builds the subdirectories and starts a low-priority scan. The scan reconciles recorded counts
 * with the disk, marks the store scanned and notifies observers. The overridden counter hooks
 * write to atomic totals. Growth that reaches maxSize starts a periodic auto-clear, and callers
 * can start their own clear task, tracked in clearTask.
 */
package com.netease.file;

import com.netease.Log.NTLog;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class FileStoreFS extends StoreDir {

	long maxSize;
	boolean autoClear;
	int expireAge;

	StoreDeleteCallback clearCallback;

	StoreDir[] subDirs;

	/**
	 * Set by the scan when the root lists more than 260 entries; getFile then looks for root-level
	 * files to move.
	 */
	boolean overLimit;

	AtomicLong totalSize = new AtomicLong();
	AtomicInteger totalCount = new AtomicInteger();

	boolean scanned;

	boolean stopped;
	Runnable initScanner = new Runnable() {
		@Override
		public void run() {
			scanned = false;
			final File dir = getDirectory();
			if (dir.exists()) {
				String[] fileList;
				StoreDir currentDir;
				int localCount = 0;
				long localSize = 0;
				fileList = dir.list();
				if (fileList != null) {
					if (fileList.length > 260) {
						overLimit = true;
						localCount += fileList.length;
					}
				}
				long[] dl = measure(FileStoreFS.this);
				int directCount = (int) dl[0];
				long directSize = dl[1];
				for (int i = 0; i < 256; i++) {
					currentDir = subDirs[i];
					fileList = currentDir.getDirectory().list();
					currentDir.setFileNames(fileList);
					if (fileList != null) {
						long[] sl = measure(currentDir);
						// 记录的数量与实际文件数相差过多时，重新统计该子目录
						if (Math.abs(fileList.length - sl[0]) > 3) {
							// Example: 10 files listed against 6 recorded differ by 4, so the size
							// is rebuilt from each file's length and the count is set to 10.
							currentDir.resetCounters();
							int dirCount = fileList.length;
							String dirPath=currentDir.getDirectoryPath();
							sl[1] = 0;
							for (int index = 0; index < dirCount; index++) {
								sl[1] += new File(dirPath, fileList[index]).length();
								fileList[index] = null;
							}
							sl[0] = dirCount;
						}
						currentDir.onSizeChanged((int) sl[0], sl[1]);
						localCount += currentDir.getFileCount();
						localSize += currentDir.getTotalSize();
					} else {
						currentDir.reset();
					}
				}
				fileList = dir.list();
				// Adds the root's own entries to the subdirectory totals, for comparison with the
				// recorded root count.
				int listedCount = fileList != null ? localCount + fileList.length : localCount;
				// Recorded totals are kept when they are non-zero and within 20 of this listing.
				// For example, 50 recorded against 62 listed passes, while 50 against 80 forces a
				// recount.
				if (Math.abs(directCount - listedCount) <= 20 && directCount > 0) {
					onSizeChanged(directCount, directSize);
				} else {
					resetCounters();
					localSize = 0;
					localCount = 0;
					if (fileList != null) {
						localCount = fileList.length;
						for (int i = 0; i < localCount; i++) {
							localSize += new File(dir, fileList[i]).length();
							fileList[i] = null;
						}
						for (int i = 0; i < 256; i++) {
							localCount += subDirs[i].getFileCount();
							localSize += subDirs[i].getTotalSize();
						}
					}
					onSizeChanged(localCount, localSize);
				}
			}

			// Set even when the directory does not exist, in which case the counters are left as
			// they were.
			scanned = true;
			notifyObservers();
		}
	};

	public FileStoreFS(String path, long maxSize, int expireSeconds, boolean autoClear) {
		super(path);
		this.maxSize = maxSize;
		this.autoClear = autoClear;
		this.expireAge = expireSeconds;
		clearCallback = new StoreDeleteCallback();
		subDirs = new StoreDir[256];
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 256; i++) {
			subDirs[i] = new StoreDir(this,buildSubDirName(sb, i));
		}
		Thread scannerThread = new Thread(initScanner);
		scannerThread.setPriority(Thread.MIN_PRIORITY);
		scannerThread.start();
	}

	public long getMaxSize() {
		return maxSize;
	}

	private String buildSubDirName(StringBuffer sb, int dirIndex) {
		sb.setLength(0);
		// The name for an index is toHexDigit of its high nibble, then of its low nibble, then
		// '/'. Index 26 gives the digits for 1 and 10.
		int id = ((dirIndex >> 4) & 0xf);
		sb.append(toHexDigit(id));
		id = (dirIndex & 0xf);
		sb.append(toHexDigit(id));
		sb.append('/');
		return sb.toString();
	}

	List<SizeObserver> observers;

	public void addObserver(SizeObserver observer) {
		if (observers == null) {
			observers = new CopyOnWriteArrayList<SizeObserver>();
		}
		// Duplicates are skipped, but a scanned store still sends the current result to this
		// caller, so late observers are not left waiting.
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
		if (scanned) {
			observer.onSizeResult(buildSizeResult());
		}
	}

	public void removeObserver(SizeObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	protected void notifyObservers() {
		if (observers != null) {
			List<SizeObserver> notifyList = new LinkedList<SizeObserver>();
			notifyList.addAll(observers);
			StoreSizeResult r = buildSizeResult();
			for (SizeObserver o : notifyList) {
				o.onSizeResult(r);
			}
		}
	}

	public void trimSubDirs() {
		if (scanned && isAvailable()) {
			for (int i = 0; i < 256; i++) {
				subDirs[i].trimFiles();
			}
		}
	}

	@Override
	public int getFileCount() {
		if (isAvailable()) {
			return totalCount.get();
		} else {
			return 0;
		}		
	}

	@Override
	public long getTotalSize() {
		if (isAvailable()) {
			return totalSize.get();
		} else {
			return 0;
		}
	}

	@Override
	protected void onSizeChanged(int countChange, long sizeChange) {
		super.onSizeChanged(countChange, sizeChange);
	}

	@Override
	public StoreFile getFile(String fileName) {
		// At least three characters are needed: two route the file and at least one more follows.
		if (fileName == null || fileName.length() <= 2) {
			return null;
		}
		// If fromHexDigit maps the first two characters to 3 and 15, the index is 3*16+15 = 63.
		// Results outside 0..255 are rejected.
		int dirId = (fromHexDigit(fileName.charAt(0)) << 4) + fromHexDigit(fileName.charAt(1));
		int dirIndex = dirId;
		if (dirId < 0 || dirId >= 256) {
			return null;
		}
		StoreFile theFile = subDirs[dirIndex].getFile(fileName);
		theFile.refresh();
		if (!overLimit || theFile.exists()) {
			return theFile;
		}
		StoreFile dirFile = new StoreFile(this, fileName);
		if (!dirFile.exists()) {
			return theFile;
		}
		// A root-level file is moved into its subdirectory; if the move fails, the root file is
		// returned instead.
		if (!dirFile.moveTo(theFile)) {
			return dirFile;
		}
		return theFile;
	}

	public void pause() {
		// stopped blocks startAutoClear, and cancelling the callback stops a running clear at its
		// next cancel check.
		stopped = true;
		clearCallback.cancel();
	}

	public void resume() {
    	stopped=false;
    }

	@Override
	public void systemClear() {
    	pause();
		StoreDir currentDir;
		for (int i = 0; i < 256; i++) {
			currentDir = subDirs[i];
			currentDir.systemClear();
		}
		File path = new File(getDirectoryPath());
		if (path.exists()) {
			String cache_path = path.getPath(); // 清除的目录
			String new_path;
			if (cache_path.equals("/"))
				cache_path = new_path = cache_path
						.substring(0, cache_path.length() - 1);
			new_path = cache_path + "_tmp";

			// 首先把要删除的目录重命名，再删除
			try {
				File curfile = new File(cache_path);
				File newFile = new File(new_path);
				// The directory is renamed first so the original path is free at once. rm -r then
				// runs on the renamed copy through Runtime.exec, which does not wait for it.
				if (!curfile.renameTo(newFile))
					NTLog.debug("FileStoreFS","rename file fail in systemClear");
				Runtime.getRuntime().exec(new String[] { "rm", "-r", new_path });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		totalCount.set(0);
		totalSize.set(0);
		resume();
	}

	@Override
	public void clearFiles(StoreDeleteCallback callback) {
		callback.setMaxima(getFileCount(), getTotalSize());
		for (int i = 0; i < 256 && !callback.isCancelled(); i++) {
			subDirs[i].clearFiles(callback);
		}
		if (callback.isCancelled()) {
			return;
		}
		callback.setMaxima(getFileCount(), getTotalSize());
		StoreFile[] files = listFiles();
		if (files != null) {
			clearFileRange(files, 0, files.length, callback, false, -1);
		}
		if (callback.isCancelled()) {
			return;
		}
		dirty = false;
		resetCounters();
	}

	@Override
	public void clearFilesBefore(StoreDeleteCallback callback, long longestAge) {
		for (int i = 0; i < 256 && !callback.isCancelled(); i++) {
			// setMaxima keeps only the largest count seen, so calling it before each subdirectory
			// never shrinks the progress total.
			callback.setMaxima(getFileCount(), getTotalSize());
			subDirs[i].clearFilesBefore(callback, longestAge);
		}
		if (callback.isCancelled()) {
			return;
		}
		callback.setMaxima(getFileCount(), getTotalSize());
		StoreFile[] files = listFiles();
		if (files != null) {
			clearFileRange(files, 0, files.length, callback, false, longestAge);
		}
	}

	@Override
	public void clearOverLimit(StoreDeleteCallback callback) {
		for (int i = 0; i < 256; i++) {
			subDirs[i].clearOverLimit(callback);
		}
		StoreFile[] files = listFiles();
		if (files != null && files.length > 260) {
			Arrays.sort(files);
			// Keeps the last quarter in sort order. With 400 root files, limit is 300, so entries
			// 300..399 are nulled and 0..299 are cleared.
			int limit = (files.length * 3) >> 2;
			int i = limit;
			while (i < files.length) {
				files[i] = null;
				i++;
			}
			clearFileRange(files, 0, limit, callback, false, -1);
		}
	}

	protected class ClearFileTask implements Runnable {
		StoreDeleteCallback callback;
		long expireMillis;
		boolean periodic;

		public ClearFileTask(StoreDeleteCallback callback, long expireMillis, boolean periodic) {
			this.callback = callback;
			this.expireMillis = expireMillis;
			this.periodic = periodic;
		}

		@Override
		public void run() {
			callback.onStart();
			// The try keeps an exception from skipping onFinish and the release of clearTask.
			try {
				if (expireMillis > 0) {
					clearFilesBefore(callback, System.currentTimeMillis() - expireMillis);
					// Periodic runs also trim by limit when age-based clearing leaves the total at
					// or above 90% of maxSize, for example 90 of 100.
					if (periodic && getTotalSize() >= (maxSize * 9) / 10 && !callback.isCancelled()) {
						clearOverLimit(callback);
					}
				} else {
					clearFiles(callback);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback.onFinish();
			if (!periodic) {
				notifyObservers();
			}
			clearTask = null;
		}

	}

	@Override
	protected void resetCounters() {
		totalCount.set(0);
		totalSize.set(0);
	}

	@Override
	protected void addCount(int countChange) {
		totalCount.addAndGet(countChange);
	}

	@Override
	protected void addSize(long sizeChange) {
		long nsize = totalSize.addAndGet(sizeChange);
		// Only growth triggers auto-clear. With maxSize 1000, a total of 990 plus 20 reaches 1010
		// and starts it; a removal never does.
		if (nsize >= maxSize && sizeChange >= 0) {
			startAutoClear();
		}
	}

	ClearFileTask clearTask;

	private void startAutoClear() {
		// A non-null clearTask means a tracked task is running, so auto-clear does not start
		// alongside it.
		if (autoClear && !stopped && clearTask == null) {
			clearCallback = new StoreDeleteCallback();
			clearTask = new ClearFileTask(clearCallback, expireAge, true);
			Thread clearThread = new Thread(clearTask);
			clearThread.setPriority(Thread.MIN_PRIORITY);
			clearThread.start();
		}
	}

	public void startClearTask(StoreDeleteCallback callback, long expireMillis, boolean override) {
		if (clearTask == null || override) {
			// The previous callback is cancelled so an older task stops at its next cancel check.
			if (clearCallback != null) {
				clearCallback.cancel();
			}
			clearCallback = callback;
			clearTask = new ClearFileTask(callback, expireMillis, false);
			Thread clearThread = new Thread(clearTask);
			clearThread.setPriority(2);
			clearThread.start();
		}
	}

	private StoreSizeResult buildSizeResult() {
		StoreSizeResult s = new StoreSizeResult();
		s.fileCount = getFileCount();
		s.totalSize = getTotalSize();
		// Counters that went negative are reported as 0.
		s.fileCount = (s.fileCount >= 0 ? s.fileCount : 0);
		s.totalSize = (s.totalSize >= 0 ? s.totalSize : 0);
		s.path = getDirectory().getPath();
		s.store=this;
		return s;
	}
}
