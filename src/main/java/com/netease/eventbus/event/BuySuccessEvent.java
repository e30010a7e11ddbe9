package com.netease.eventbus.event;

/** The end of a book purchase: whether it succeeded, and the book's id. */
public class BuySuccessEvent {
    private final boolean success;
    private final String bookId;

    public BuySuccessEvent(boolean success, String bookId) {
        this.success = success;
        this.bookId = bookId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBookId() {
        return bookId;
    }
}
