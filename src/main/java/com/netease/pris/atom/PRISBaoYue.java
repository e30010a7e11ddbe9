/*
 * Holds one subscription package read from a JSON object or from a Parcel, exposing its display
 * fields and a countdown of remaining time. The remaining time is not a plain field: it comes from
 * nonce and info through EnctryUtil.decrypt, is parsed lazily on the first getRemainingMillis
 * call, and is measured against loadTime. writeToParcel and the Parcel constructor must keep the
 * same field order so each value is read back into its own field.
 */
package com.netease.pris.atom;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.pris.social.data.BookInfo;
import com.netease.pris.util.EnctryUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PRISBaoYue implements Parcelable {

    String id;
    String nonce;
    String info;
    /**
     * These defaults are what remain when the JSON constructor gets null: valid is 1, the three
     * times are -1 and payType is 0.
     */
    int valid = 1;
    String title;
    String cover;
    long count;
    long subscribed;
    int totalValue;
    String discount;
    int price;
    String summary;
    String prompt;
    String sTag;
    int baoyueType;
    int pAction;
    List<BookInfo> bookInfoList;
    long expiresTime = -1;
    long remainTime = -1;
    long loadTime = -1;
    String shareBook;
    int payType = 0;
    int showUnsubscribeView;

    public PRISBaoYue(JSONObject object) {
        // For absent keys, optString returns empty strings and optInt and optLong return zeros,
        // except valid, which defaults to 1.
        if (object != null) {
            id = object.optString("id");
            nonce = object.optString("nonce");
            info = object.optString("info");
            valid = object.optInt("valid", 1);
            title = object.optString("title");
            cover = object.optString("cover");
            count = object.optLong("count");
            subscribed = object.optLong("subscribed");
            totalValue = object.optInt("totalValue");
            price = object.optInt("price");
            discount = object.optString("discount");
            summary = object.optString("summary");
            prompt = object.optString("prompt");
            sTag = object.optString("sTag");
            baoyueType = object.optInt("baoyueType");
            pAction = object.optInt("p_action");
            shareBook = object.optString("shareBook");
            payType = object.optInt("payType");
            showUnsubscribeView = object.optInt("showUnsubscribeView");
            JSONArray array = object.optJSONArray("bookInfoList");
            if (array != null) {
                bookInfoList = new LinkedList<BookInfo>();
                // Each array slot becomes a BookInfo, even a slot that is not an object, for which
                // optJSONObject yields null.
                for (int i = 0; i < array.length(); ++i) {
                    JSONObject bookObj = array.optJSONObject(i);
                    bookInfoList.add(new BookInfo(bookObj));
                }
            }
            // loadTime is set only for a non-null object, and getRemainingMillis subtracts the
            // time elapsed since this point.
            loadTime = System.currentTimeMillis();
        }
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public long getCount() {
        return count;
    }

    public long getSubscribed() {
        return subscribed;
    }

    public int getTotalValue() {
        return totalValue;
    }

    public int getPrice() {
        return price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSummary() {
        return summary;
    }

    public String getShareBook() {
        return shareBook;
    }

    public boolean isPayable() {
        return payType == 1;
    }

    public boolean isShowUnsubscribeView() {
        return showUnsubscribeView == 1;
    }

    public long getRemainingMillis() {
        // While remainTime is still -1, the decrypted data is parsed again on each call, so an
        // empty or failed result is attempted again next time.
        if (remainTime == -1)
            loadExpiry();
        long remainMillis = remainTime;
        // A positive remain is reduced by the time since loading: remain 60000 read 15000 ms ago
        // gives 45000, and the result goes below zero once remain has fully passed. A zero or
        // negative remain gives -1.
        return remainMillis > 0 ? remainMillis
                - (System.currentTimeMillis() - loadTime) : -1;
    }

    private void loadExpiry() {
        try {
            // The decrypted string is parsed as a JSON object holding expires and remain. A null
            // or empty result leaves both at -1, and any exception is printed and swallowed.
            String result = EnctryUtil.decrypt(nonce, info);
            if (TextUtils.isEmpty(result))
                return;
            JSONObject object = new JSONObject(result);
            expiresTime = object.optLong("expires", -1);
            remainTime = object.optLong("remain", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValid() {
        return valid == 1;
    }

    public boolean isNormalType() {
        // Any baoyueType other than 1, including the default 0, counts as normal.
        return !(baoyueType == 1);
    }

    public List<BookInfo> getBookInfoList() {
        return bookInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(nonce);
        dest.writeString(info);
        dest.writeInt(valid);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeLong(count);
        dest.writeLong(subscribed);
        dest.writeInt(totalValue);
        dest.writeInt(price);
        dest.writeString(discount);
        dest.writeString(summary);
        dest.writeString(prompt);
        dest.writeString(sTag);
        dest.writeInt(baoyueType);
        dest.writeInt(pAction);
        // Fields are written in the exact order the Parcel constructor reads them, so a new field
        // must be added at the matching place in both.
        dest.writeList(bookInfoList);
        dest.writeLong(expiresTime);
        dest.writeLong(remainTime);
        dest.writeLong(loadTime);
        dest.writeString(shareBook);
        dest.writeInt(payType);
        dest.writeInt(showUnsubscribeView);
    }

    public static final Parcelable.Creator<PRISBaoYue> CREATOR = new Parcelable.Creator<PRISBaoYue>() {
        @Override
        public PRISBaoYue createFromParcel(Parcel in) {
            return new PRISBaoYue(in);
        }

        @Override
        public PRISBaoYue[] newArray(int size) {
            return new PRISBaoYue[size];
        }
    };

    public PRISBaoYue(Parcel in) {
        id = in.readString();
        nonce = in.readString();
        info = in.readString();
        valid = in.readInt();
        title = in.readString();
        cover = in.readString();
        count = in.readLong();
        subscribed = in.readLong();
        totalValue = in.readInt();
        price = in.readInt();
        discount = in.readString();
        summary = in.readString();
        prompt = in.readString();
        sTag = in.readString();
        baoyueType = in.readInt();
        pAction = in.readInt();
        // A fresh list is filled here, so after unparceling bookInfoList is never null, whereas
        // the JSON path leaves it null when there is no bookInfoList array.
        bookInfoList = new LinkedList<BookInfo>();
        in.readList(bookInfoList, BookInfo.class.getClassLoader());
        expiresTime = in.readLong();
        remainTime = in.readLong();
        loadTime = in.readLong();
        shareBook = in.readString();
        payType = in.readInt();
        showUnsubscribeView = in.readInt();
    }
}
