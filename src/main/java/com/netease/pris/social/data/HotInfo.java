/*
 * Describes one hot-list entry with a type, content text, extra text and, depending on the type,
 * an attached article or book, and moves it through Android Parcels. Type 0 carries the
 * ArticleInfo and type 2 the BookInfo; every other type carries neither.
 */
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type is written first because the reader needs it to decide whether a nested
        // parcelable follows.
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

    public static final Creator<HotInfo> CREATOR = new Creator<HotInfo>() {

        @Override
        public HotInfo createFromParcel(Parcel source) {
            HotInfo info = new HotInfo();
            info.type = source.readInt();
            info.content = source.readString();
            info.extra = source.readString();
            // Mirrors the switch in writeToParcel. Each nested object is read with its own class's
            // loader so its CREATOR can be found.
            switch (info.type) {
                case 0:
                    info.article = source.readParcelable(ArticleInfo.class.getClassLoader());
                    break;
                case 2:
                    info.book = source.readParcelable(BookInfo.class.getClassLoader());
                    break;
                default:
                    break;
            }
            // Types other than 0 and 2 come back with both article and book null.
            return info;
        }

        @Override
        public HotInfo[] newArray(int size) {
            return new HotInfo[size];
        }

    };

    public static String[] PROJECTION = new String[] {
            "_id", "content",
    };
}
