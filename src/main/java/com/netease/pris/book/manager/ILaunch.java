package com.netease.pris.book.manager;

import android.content.Context;
import android.content.Intent;

import com.netease.bookparser.book.model.MimeType;

/**
 * Opens a reader module for a book: ReadModuleManager builds one from the ModuleInfo that matches
 * the book's types and calls launch with the caller's intent.
 */
public interface ILaunch {
    void launch(Context context, MimeType mimeType, MimeType subMimeType, String extType, Intent intent);
}
