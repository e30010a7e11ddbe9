package com.netease.pris.atom.data;

/**
 * A special topic (store page), named by its id when it is shared or commented on.
 */
public class TopicEntry {

	private final String id;

	public TopicEntry(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
