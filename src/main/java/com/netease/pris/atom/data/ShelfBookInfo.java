package com.netease.pris.atom.data;

/**
 * Summary of the shelf: the latest update time of its books and how many updates they have.
 */
public class ShelfBookInfo {

	private final long shelfMaxUpdateTime;
	private final int updateCount;

	public ShelfBookInfo(long shelfMaxUpdateTime, int updateCount) {
		this.shelfMaxUpdateTime = shelfMaxUpdateTime;
		this.updateCount = updateCount;
	}

	public long getShelfMaxUpdateTime() {
		return shelfMaxUpdateTime;
	}

	public int getUpdateCount() {
		return updateCount;
	}
}
