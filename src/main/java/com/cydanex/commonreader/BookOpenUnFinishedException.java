package com.cydanex.commonreader;

/** Thrown by ReadBookView calls that need an opened book while none is open yet. */
public class BookOpenUnFinishedException extends Exception {
    public BookOpenUnFinishedException() {
        super("The book is not opened yet");
    }
}
