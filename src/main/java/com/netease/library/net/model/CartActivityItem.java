/*
 * Represents one promotion activity row in a shopping cart, parsed from JSON together with its
 * book ids and spend-threshold discount tiers. The tiers are sorted by threshold when parsed.
 * getPromotion picks a tier by comparing the tiers with payPrice, which callers set through
 * setters along with totalPrice, minPrice and the counts. itemType records how the item was
 * created: 1 from JSON, 3 from the empty constructor.
 */
package com.netease.library.net.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivityItem implements CartItem {
    private String uuid;
    private int type;
    private int global;
    private int count;
    private int selectedCount;
    private List<String> bookIds = new ArrayList<String>();
    /**
     * Null rather than empty when the JSON has no promotionInfo entries, in which case
     * getPromotion returns null.
     */
    private List<Promotion> promotions;
    private int itemType;
    private boolean selected;
    private String title;
    private long totalPrice;
    private long payPrice;
    private long minPrice;
    private long reduceBegin;
    private long reduceEnd;


    public CartActivityItem() {
        this.itemType = 3;
    }

    public CartActivityItem(JSONObject object) {
        this.uuid = object.optString("uuid");
        this.type = object.optInt("type");
        this.global = object.optInt("isGlobal");
        this.title = object.optString("title");
        this.reduceBegin = object.optLong("reduce_begin");
        this.reduceEnd = object.optLong("reduce_end");
        JSONArray promotionInfos = object.optJSONArray("promotionInfo");
        if (promotionInfos != null && promotionInfos.length() > 0) {
            int length = promotionInfos.length();
            promotions = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                promotions.add(new Promotion(promotionInfos.optJSONObject(i)));
            }
            // Sorts ascending by threshold, so the first element is the lowest tier. getPromotion
            // relies on this order for its starting choice.
            Collections.sort(promotions, new Comparator<Promotion>() {
                @Override
                public int compare(Promotion promotion, Promotion t1) {
                    return promotion.getThreshold() > t1.getThreshold() ? 1 : (promotion.getThreshold() < t1.getThreshold() ? -1 : 0);
                }
            });
        }
        // Book ids are read with optString, so numeric ids become their text form.
        JSONArray books = object.optJSONArray("books");
        if (books != null && books.length() > 0) {
            for (int i = 0; i < books.length(); i++) {
                bookIds.add(books.optString(i));
            }
        }
        this.itemType = 1;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isGlobal() {
        return global == 1;
    }

    public List<String> getBookIds() {
        return bookIds;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * Starts from the lowest-threshold tier, then switches to any later tier whose threshold
     * payPrice reaches and whose reduction is larger. Tiers (100,10), (200,30) and (300,50) with
     * payPrice 250 give (200,30), because the 300 tier is not reached. With payPrice 50 the result
     * is still (100,10), so the returned tier may not be reached yet.
     */
    public Promotion getPromotion() {
        Promotion p = null;
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                if (null == p) {
                    p = promotion;
                } else if (payPrice >= promotion.getThreshold()
                        && p.getReduceAmount() < promotion.getReduceAmount()) {
                    p = promotion;
                }
            }
        }
        return p;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its enclosing
     * CartActivityItem. money is the spend threshold and discount is the amount taken off.
     */
    public class Promotion {
        private int money;
        private int discount;

        public Promotion(JSONObject object) {
            this.money = object.optInt("money");
            this.discount = object.optInt("discount");
        }

        public int getThreshold() {
            return money;
        }

        public int getReduceAmount() {
            return discount;
        }
    }
}
