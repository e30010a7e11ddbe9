package com.netease.library.net.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book in the shopping cart: its price and current price, and whether it is selected for payment.
 */
public class CartBookItem implements CartItem {
    private String bookId;
    private String type;
    private String bookName;
    private String author;
    private String coverUrl;
    private long price;
    private long nowPrice;
    private boolean selected;

    public CartBookItem(JSONObject json) {
        bookId = json.optString("id");
        type = json.optString("type");
        bookName = json.optString("title");
        author = json.optString("author");
        coverUrl = json.optString("cover");
        price = json.optLong("price");
        nowPrice = json.optLong("nprice", price);
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getPrice() {
        return price;
    }

    public long getNowPrice() {
        return nowPrice;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    //删除购物车时提交的条目
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", bookId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
