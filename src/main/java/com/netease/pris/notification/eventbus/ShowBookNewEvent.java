/*
 * Carries the chapter info for the new book notification; the handler adds the application
 * context.
 */
package com.netease.pris.notification.eventbus;

import com.netease.pris.atom.data.BookChapterInfo;

public class ShowBookNewEvent {
    public BookChapterInfo chapterInfo;
    public ShowBookNewEvent(BookChapterInfo chapterInfo) {
         this.chapterInfo = chapterInfo;
    }
}
