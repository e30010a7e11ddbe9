/*
 * Immutable pairing of an event id with its time, normalised on construction so the id is never
 * null and the time never negative; equality and hashing both use the id and the time together.
 */
package com.netease.eventstatis;

/**
 * 上一个事件点
 */

public class PreviousEvent {
    private final String eventId;
    private final long eventTime;

    public PreviousEvent(String eventId, long eventTime) {
        this.eventId = eventId == null ? "" : eventId;
        // A negative time such as -5 is stored as 0, so that event equals one built with 0 and the
        // same id.
        this.eventTime = eventTime < 0 ? 0 : eventTime;
    }

    public String getEventId() {
        return eventId;
    }

    public long getEventTime() {
        return eventTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PreviousEvent that = (PreviousEvent) o;

        return eventTime == that.eventTime ? (eventId == null ? that.eventId == null : eventId.equals(that.eventId)) : false;
    }

    @Override
    public int hashCode() {
        int result = eventId != null ? eventId.hashCode() : 0;
        result = 31 * result + (int) (eventTime ^ (eventTime >>> 32));
        return result;
    }
}
