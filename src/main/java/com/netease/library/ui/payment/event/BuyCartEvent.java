package com.netease.library.ui.payment.event;

/**
 * Books of the cart were bought: their ids in one string.
 */
public class BuyCartEvent {
    private String ids;

    public BuyCartEvent(String ids) {
        this.ids = ids;
    }

    public String getIds() {
        return ids;
    }
}
