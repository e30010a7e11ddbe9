package com.netease.util;

/** An item that a PriorityBlockingQueue can hold and hand out by priority. */
public interface PriorityAlternative {
}
