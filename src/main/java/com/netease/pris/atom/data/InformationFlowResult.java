package com.netease.pris.atom.data;

/**
 * Counts of an information-flow refresh: items in all, items carried back and new items.
 */
public class InformationFlowResult {

	private final int totalCount;
	private final int backCount;
	private final int newCount;

	public InformationFlowResult(int totalCount, int backCount, int newCount) {
		this.totalCount = totalCount;
		this.backCount = backCount;
		this.newCount = newCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public int getBackCount() {
		return backCount;
	}

	public int getNewCount() {
		return newCount;
	}
}
