/*
 * Holds one subscription offer record built from either an XML tag or a JSON object; the two
 * constructors read overlapping but different fields. The time-limited values, expires and remain,
 * are kept encrypted in info. They are decrypted on first access through getExpires or getRemain
 * and cached in fields that start at -1. Remaining time counts down locally from fetchTime, the
 * moment the record was parsed, so isExhausted can change as the clock moves without a refetch.
 */
package com.netease.pris.book.model;

import android.text.TextUtils;

import com.netease.Log.NTLog;
import com.netease.library.net.BaseConfig;
import com.netease.library.util.AesUtil;
import com.netease.pris.util.EnctryUtil;
import com.netease.xml.XMLTag;

import org.json.JSONException;
import org.json.JSONObject;

public class BookBaoYue {
    public String baoyueId;
    public boolean checked;
    public String nonce;
    public String info;
    /**
     * Defaults to 1, so a record counts as valid unless the source says otherwise.
     */
    public int valid = 1;
    public String prompt;
    /**
     * -1 marks a value not yet parsed. parseInfo leaves -1 in place when decryption or JSON
     * parsing fails, so each later call tries again.
     */
    private long expires = -1;
    private long remain = -1;
    public long fetchTime;
    public String bookId;
    public int baoyueType;
    public int count;
    public String cover;
    public String discount;
    public int pAction;
    public int price;
    public String sTag;
    public long firstPay;
    public int subscribed;
    public String summary;
    public String title;
    public int totalValue;
    public boolean fromNewWelfare;

    public BookBaoYue() {
    }

    public BookBaoYue(XMLTag tag) {
        if (tag != null) {
            baoyueId = tag.getAttributeValue("id");
            nonce = tag.getAttributeValue("nonce");
            info = tag.getAttributeValue("info");
            prompt = tag.getAttributeValue("prompt");
            valid = tag.getAttributeInt("valid", 1);
            bookId = tag.getAttributeValue("bookId");
            // The parse time; getRemain subtracts the time elapsed since this moment.
            fetchTime = System.currentTimeMillis();
            fromNewWelfare = tag.getAttributeInt("fromNewWelfare", 0) == 1;
        }
    }

    public BookBaoYue(JSONObject object){
        if(object != null){
            baoyueId = object.optString("id");
            nonce = object.optString("nonce");
            info = object.optString("info");
            prompt = object.optString("prompt");
            valid = object.optInt("valid", 1);
            fetchTime = System.currentTimeMillis();
            baoyueType = object.optInt("baoyueType");
            count = object.optInt("count");
            cover = object.optString("cover");
            discount = object.optString("discount");
            pAction = object.optInt("p_action");
            price = object.optInt("price");
            sTag = object.optString("sTag");
            subscribed = object.optInt("subscribed");
            summary = object.optString("summary");
            title = object.optString("title");
            totalValue = object.optInt("totalValue");
            firstPay = object.optLong("firstPay");
        }
    }

    public String getPrompt() {
        return prompt;
    }

    public long getExpires() {
        if (expires == -1) {
            parseInfo();
        }
        return expires;
    }

    public long getRemain() {
        if (remain == -1) {
            parseInfo();
        }
        NTLog.debug("BookBaoYue", "baoyue mRemain:" + remain);
        // Example: a remain of 60000 with 20000 ms elapsed since fetchTime gives 40000, and with
        // 70000 ms elapsed gives -10000. A remain of 0 or -1 gives -1.
        return remain > 0 ? remain - (System.currentTimeMillis() - fetchTime)
                : -1L;
    }

    public boolean isExhausted() {
        // True both when the time has run out and when no remain could be decoded, since -1 is not
        // positive.
        return getRemain() <= 0;
    }

    public boolean isValid() {
        return valid == 1;
    }

    // info is decrypted with the nonce when one is present, otherwise with the app key
    private void parseInfo() {
        String jsonStr = null;
        // Neither branch runs when info is empty, so both values stay at -1.
        if(!TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(info)) {
            try {
                jsonStr = EnctryUtil.decrypt(nonce, info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(TextUtils.isEmpty(nonce) && !TextUtils.isEmpty(info)) {
            String key = BaseConfig.getAppKey();
            try {
                jsonStr = AesUtil.decrypt(info, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject obj = new JSONObject(jsonStr);
                // A missing key keeps -1, the same marker as not parsed.
                expires = obj.optLong("expires", -1);
                remain = obj.optLong("remain", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasBookId() {
        return !TextUtils.isEmpty(bookId);
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getEffectiveBookId() {
        // Falls back to the offer id when no book id is set. This includes every record from the
        // JSON constructor, which never reads bookId.
        return hasBookId() ? bookId : baoyueId;
    }

    public String getCover() {
        return cover;
    }

    public long getFirstPay() {
        return firstPay;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFromNewWelfare() {
        return fromNewWelfare;
    }
}
