/*
 * Holds a cart's price totals, counts, checked flag, coupon and a set of string tags, and passes
 * them across Parcels; the Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.netease.library.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CartPrice implements Parcelable {

    private long totalPrice;

    private long discount;

    private long payPrice;

    private int goodsCount;

    private int couponCount;

    private boolean checked;

    /**
     * Not written by writeToParcel, so a CartPrice rebuilt through CREATOR has a null coupon.
     */
    private Coupon coupon;

    /**
     * A set, so adding a tag twice keeps one copy and removing an absent tag does nothing.
     */
    private HashSet<String> tags = new HashSet<String>();

    public CartPrice() {

    }

    /**
     * Reads three longs (total, pay, discount), three ints and a string list, the order
     * writeToParcel uses; swapping total and pay on one side only would silently exchange their
     * values. Any int other than 1 reads as unchecked.
     */
    public CartPrice(Parcel in) {
        totalPrice = in.readLong();
        payPrice = in.readLong();
        discount = in.readLong();

        goodsCount = in.readInt();
        couponCount = in.readInt();
        checked = in.readInt() == 1;
        List<String> list = new ArrayList<String>();
        in.readStringList(list);
        tags.clear();
        tags.addAll(list);
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long price) {
        this.totalPrice = price;
    }

    public long getDiscount() {
        return discount;
    }

    public void setDiscount(long discount) {
        this.discount = discount;
    }

    public long getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(long payPrice) {
        this.payPrice = payPrice;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public int getCouponCount() {
        return couponCount;
    }

    public void setCouponCount(int couponCount) {
        this.couponCount = couponCount;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public void removeTag(String tag) {
        tags.remove(tag);
    }

    /**
     * Returns a fresh list, so callers cannot change the tags through it; its order follows
     * HashSet iteration, not insertion.
     */
    public List<String> getTags() {
        return new ArrayList<String>(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalPrice);
        dest.writeLong(payPrice);
        dest.writeLong(discount);
        dest.writeInt(goodsCount);
        dest.writeInt(couponCount);
        dest.writeInt(checked ? 1 : 0);
        // Parcel writes lists, not sets, so the tags are copied into a list here and the reader
        // turns them back into a set.
        List<String> list = new ArrayList<String>();
        list.addAll(tags);
        dest.writeStringList(list);
    }

    public static final Parcelable.Creator<CartPrice> CREATOR = new Creator<CartPrice>() {

        @Override
        public CartPrice createFromParcel(Parcel source) {
            return new CartPrice(source);
        }

        @Override
        public CartPrice[] newArray(int size) {
            return new CartPrice[size];
        }
    };
}
