package com.netease.pris.communication.model.bookShelf;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where to start reading a book: the chapter (id and index), the paragraph and the word in it.
 */
public class BookStartPosition implements Parcelable {
    private String chapterId;
    private int chapterIndex;
    private int paragraphIndex;
    private int wordIndex;

    public BookStartPosition(String chapterId, int chapterIndex, int paragraphIndex, int wordIndex) {
        this.chapterId = chapterId;
        this.chapterIndex = chapterIndex;
        this.paragraphIndex = paragraphIndex;
        this.wordIndex = wordIndex;
    }

    protected BookStartPosition(Parcel in) {
        chapterId = in.readString();
        chapterIndex = in.readInt();
        paragraphIndex = in.readInt();
        wordIndex = in.readInt();
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(chapterId);
        dest.writeInt(chapterIndex);
        dest.writeInt(paragraphIndex);
        dest.writeInt(wordIndex);
    }

    public static final Creator<BookStartPosition> CREATOR = new Creator<BookStartPosition>() {
        @Override
        public BookStartPosition createFromParcel(Parcel in) {
            return new BookStartPosition(in);
        }

        @Override
        public BookStartPosition[] newArray(int size) {
            return new BookStartPosition[size];
        }
    };
}
