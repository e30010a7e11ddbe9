/*
 * Holds a page of uploaded books, a list of related-book entries and a paging cursor. It is filled
 * from the JSON arrays "uploadbooklist" and "uploadbookrelatelist" plus "next", from a Parcel in
 * the order writeToParcel uses, or with random debug data. On every path a missing or zero-length
 * source leaves the array null, except that a present but empty JSON array gives an empty array.
 */
package com.netease.pris.social.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.DebugConstant;

import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUploadBookInfo extends AppSocialBase implements Parcelable {

    private static final boolean debugMode = DebugConstant.useDebugData;

    private BookInfo[] bookList;

    private BookRelateInfo[] relateBookList;
    
    private String nextCursor;

    public AppUploadBookInfo() {
        
        if (debugMode) {
            SecureRandom random = new SecureRandom();
            // Yields 0 to 9 books; a count of 0 leaves bookList null.
            int count = random.nextInt(10);
            if (count > 0) {
                bookList = new BookInfo[count];
                for (int i = 0; i < count; i++) {
                    bookList[i] = new BookInfo();
                }
            }
            count = random.nextInt(10);
            if (count > 0) {
                relateBookList = new BookRelateInfo[count];
                for (int i = 0; i < count; i++) {
                    relateBookList[i] = new BookRelateInfo();
                }
            }
            // Debug data always offers a next page, whereas the JSON path gives "" when "next" is
            // missing.
            nextCursor = "next";
        }
    }

    /**
     * Each element goes through optJSONObject, so a non-object entry reaches the BookInfo or
     * BookRelateInfo constructor as null.
     */
    public AppUploadBookInfo(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("uploadbooklist");
        if (array != null) {
            int len = array.length();
            bookList = new BookInfo[len];
            for (int i = 0; i < len; i++) {
                bookList[i] = new BookInfo(array.optJSONObject(i));
            }
        }
        array = jsonObject.optJSONArray("uploadbookrelatelist");
        if (array != null) {
            int len = array.length();
            relateBookList = new BookRelateInfo[len];
            for (int i = 0; i < len; i++) {
                relateBookList[i] = new BookRelateInfo(array.optJSONObject(i));
            }
        }
        nextCursor = jsonObject.optString("next");
    }

    public AppUploadBookInfo(Parcel parcel) {
        // readParcelableArray returns a plain Parcelable[], so copy into the typed array
        Parcelable[] books = parcel.readParcelableArray(BookInfo.class.getClassLoader());
        // Copying into BookInfo[] lets getBookList return the typed array; a null array written by
        // writeParcelableArray stays null.
        bookList = books == null ? null : Arrays.copyOf(books, books.length, BookInfo[].class);
        Parcelable[] relates = parcel.readParcelableArray(BookRelateInfo.class.getClassLoader());
        relateBookList = relates == null ? null : Arrays.copyOf(relates, relates.length, BookRelateInfo[].class);
        nextCursor = parcel.readString();
    }

    public static final Parcelable.Creator<AppUploadBookInfo> CREATOR = new Parcelable.Creator() {
        public AppUploadBookInfo create(Parcel parcel) {
            return new AppUploadBookInfo(parcel);
        }

        public AppUploadBookInfo[] createArray(int size) {
            return new AppUploadBookInfo[size];
        }

        @Override
        public AppUploadBookInfo createFromParcel(Parcel parcel) {
            return create(parcel);
        }

        @Override
        public AppUploadBookInfo[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the books, then the related entries, then the cursor; the Parcel constructor reads
     * them back in this order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(bookList, flags);
        out.writeParcelableArray(relateBookList, flags);
        out.writeString(nextCursor);
    }

    public BookInfo[] getBookList() {
        return bookList;
    }

    public BookRelateInfo[] getRelateBookList() {
        return relateBookList;
    }
    
    public String getNextCursor() {
        return nextCursor;
    }
}
