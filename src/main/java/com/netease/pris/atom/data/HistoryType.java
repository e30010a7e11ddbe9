package com.netease.pris.atom.data;

/**
 * What a reading-history list shows.
 */
public enum HistoryType {
	Subscribe,
	Book,
	Magazine
}
