/*
 * Carries cart totals, counts, selection state and the set of selected item ids between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must use the same field
 * order. balance is not written, so it is null after a round trip.
 */
package com.netease.library.net.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.pris.atom.data.Balance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CartPrice implements Parcelable {
    private long totalPrice;

    private long discountAmount;

    private long payPrice;

    private int itemCount;

    private int selectedBookCount;

    private boolean allSelected;

    private Balance balance;

    /**
     * A set, so adding the same id twice keeps one copy, and removing an absent id does nothing.
     */
    private HashSet<String> itemIds = new HashSet<>();

    public CartPrice() {
    }

    public CartPrice(Parcel in) {
        // Reads in exactly the order writeToParcel writes: totalPrice, payPrice, discountAmount,
        // itemCount, selectedBookCount, allSelected as 0 or 1, then the id list.
        this.totalPrice = in.readLong();
        this.payPrice = in.readLong();
        this.discountAmount = in.readLong();
        this.itemCount = in.readInt();
        this.selectedBookCount = in.readInt();
        this.allSelected = in.readInt() == 1;
        ArrayList<String> tempIds = new ArrayList<>();
        in.readStringList(tempIds);
        itemIds.clear();
        itemIds.addAll(tempIds);
    }

    public Balance getBalance() {
        return balance;
    }

    public void setBalance(Balance balance) {
        this.balance = balance;
    }

    /**
     * Accessor names differ from the fields: Total is totalPrice, Reduce is discountAmount, Pay is
     * payPrice and BookCount is itemCount.
     */
    public long getTotal() {
        return totalPrice;
    }

    public void setTotal(long totalPrice) {
        this.totalPrice = totalPrice;
    }

    public long getReduce() {
        return discountAmount;
    }

    public void setReduce(long discountAmount) {
        this.discountAmount = discountAmount;
    }

    public long getPay() {
        return payPrice;
    }

    public void setPay(long payPrice) {
        this.payPrice = payPrice;
    }

    public int getBookCount() {
        return itemCount;
    }

    public void setBookCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getSelectedBookCount() {
        return selectedBookCount;
    }

    public void setSelectedBookCount(int selectedBookCount) {
        this.selectedBookCount = selectedBookCount;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    public void addItemId(String id) {
        this.itemIds.add(id);
    }

    public void removeItemId(String id) {
        this.itemIds.remove(id);
    }

    /**
     * Returns a new list on each call, so changing it does not affect the set. Its order follows
     * HashSet iteration, not insertion order.
     */
    public List<String> getItemIds() {
        return new ArrayList<>(itemIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.totalPrice);
        parcel.writeLong(this.payPrice);
        parcel.writeLong(this.discountAmount);
        parcel.writeInt(this.itemCount);
        parcel.writeInt(this.selectedBookCount);
        parcel.writeInt(this.allSelected ? 1 : 0);
        // Parcel writes lists, not sets, so the ids are copied into a list first. The constructor
        // turns them back into a set.
        List<String> temp = new ArrayList<>();
        temp.addAll(itemIds);
        parcel.writeStringList(temp);
    }

    public static final Parcelable.Creator<CartPrice> CREATOR = new Parcelable.Creator<CartPrice>() {
        @Override
        public CartPrice createFromParcel(Parcel parcel) {
            return new CartPrice(parcel);
        }

        @Override
        public CartPrice[] newArray(int i) {
            return new CartPrice[i];
        }
    };
}
