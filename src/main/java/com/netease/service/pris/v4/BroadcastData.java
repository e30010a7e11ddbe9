package com.netease.service.pris.v4;

/**
 * A message that one screen posts to every registered PRISCallback (onBroadcastLoaded): the event
 * type and what goes with it.
 */
public class BroadcastData {

	public int type;

	public Object value;

	public String target;

	public boolean show;

	public int getType() {
		return type;
	}

	public int getEventType() {
		return type;
	}

	public Object getData() {
		return value;
	}
}
