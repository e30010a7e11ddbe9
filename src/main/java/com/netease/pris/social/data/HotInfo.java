package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

public class HotInfo extends AppSocialBase implements Parcelable {

    private static final boolean debugEnabled = DebugConstant.MOCK_SOCIAL_DATA;

    private int type;
    private String content;
    private String extra;
    private ArticleInfo article;
    private BookInfo book;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only type 0 writes an article and only type 2 a book. Other types end after extra, so any
     * reader must branch on type the same way before reading further.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(extra);
        switch (type) {
            case 0:
                dest.writeParcelable(article, flags);
                break;
            case 2:
                dest.writeParcelable(book, flags);
                break;
            default:
                break;
        }
    }

    public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {

        @Override
        public BookInfo createFromParcel(Parcel source) {
            return new BookInfo(source);
        }

        @Override
        public BookInfo[] newArray(int size) {
            return new BookInfo[size];
        }

    };

    public static String[] PROJECTION = new String[] {
            "_id", "content",
    };
}
