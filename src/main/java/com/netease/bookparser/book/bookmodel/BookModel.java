package com.netease.bookparser.book.bookmodel;

import com.netease.bookparser.book.natives.Book;
import com.netease.bookparser.book.natives.NETextModel;

import java.io.InputStream;

/** The text model of a book file, read once when the model is created. */
public final class BookModel {
    private final NETextModel textModel;

    private BookModel(NETextModel textModel) {
        this.textModel = textModel;
    }

    /** Reads a Word 97 (.doc) book. */
    public static BookModel createModel(Book book) throws BookReadingException {
        try (InputStream in = book.getFile().getInputStream()) {
            return new BookModel(NETextModel.readDoc(in));
        } catch (Exception e) {
            throw new BookReadingException("Can't read " + book.getFile().getPath(), e);
        }
    }

    public NETextModel getTextModel() {
        return textModel;
    }
}
