/*
 * Carries cancellation and deletion progress for a clear run. When progressEnabled is set, each
 * addDeleted reports an estimated remaining time to onProgress, and onFinish reports 0.
 */
package com.netease.file;

public class StoreDeleteCallback {

	long startTime;
	boolean cancelled;
	int maxCount = -1;
	long maxSize = -1;
	int deletedCount;
	long deletedSize;

	boolean progressEnabled;

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void cancel() {
		cancelled = true;
	}

	public void onStart() {
		startTime = System.currentTimeMillis();
	}

	public final void setMaxima(int maxCount, long maxSize) {
		// The maxima only grow, judged by count.
		if (this.maxCount < maxCount) {
			this.maxCount = maxCount;
			this.maxSize = maxSize;
		}
	}

	public final void addDeleted(int count, long size) {
		deletedCount += count;
		deletedSize += size;
		reportProgress();
	}

	private void reportProgress() {
		if (progressEnabled && !cancelled) {
			long remainMillis = -1;
			if (maxCount > deletedCount && deletedCount > 0) {
				// Example: 2000 ms elapsed with 20 of 100 deleted gives 2000*80/20 = 8000 ms. The
				// estimate stays -1 when nothing, or at least maxCount, has been deleted.
				remainMillis = (System.currentTimeMillis() - startTime) * (maxCount - deletedCount) / deletedCount;
			}
			onProgress(remainMillis);
		}
	}

	protected void onProgress(long remainMillis) {
	}

	public void onFinish() {
		onProgress(0);
	}
}
