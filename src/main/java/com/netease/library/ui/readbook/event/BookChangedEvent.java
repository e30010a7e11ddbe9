package com.netease.library.ui.readbook.event;

/**
 * The open book's content changed; the reader reloads it.
 */
public class BookChangedEvent {
}
