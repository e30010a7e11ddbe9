package com.netease.library.net.model;

import com.netease.pris.atom.data.Balance;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A bundle sale (pid, name, its books and prices, the end of the sale, whether it was bought), or
 * the header of the bundle-sale list (isHeader: the activity's title, image, period and text).
 */
public class BundleSaleResult {
    public boolean isHeader;
    public String title;
    public String topTitle;
    public int type;
    public long reduceBegin;
    public long reduceEnd;
    public String bgImg;
    public String description;

    public String pid;
    public String name;
    public int bookCount;
    public long price;
    public long originalPrice;
    public long endTime;
    public List<BundleSaleBook> books = new ArrayList<>();
    private boolean bought;
    private Balance balance;

    public BundleSaleResult(boolean isHeader) {
        this.isHeader = isHeader;
    }

    public BundleSaleResult(JSONObject json) {
        if (json == null) {
            return;
        }
        pid = json.optString("id");
        name = json.optString("name");
        price = json.optLong("price");
        originalPrice = json.optLong("originalPrice");
        endTime = json.optLong("endTime");
        bought = json.optBoolean("bought");
        JSONArray array = json.optJSONArray("books");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject book = array.optJSONObject(i);
                if (book != null) {
                    books.add(new BundleSaleBook(book));
                }
            }
        }
        bookCount = json.optInt("bookCount", books.size());
    }

    public boolean isBought() {
        return bought;
    }

    public void markBought() {
        bought = true;
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }
}
