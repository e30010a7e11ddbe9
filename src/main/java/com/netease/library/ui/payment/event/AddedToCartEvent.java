package com.netease.library.ui.payment.event;

/**
 * A book was added to the cart: its id and the cart's new total.
 */
public class AddedToCartEvent {
    private int cartCount;
    private String id;

    public AddedToCartEvent(int cartCount) {
        this.cartCount = cartCount;
    }

    public int getCartCount() {
        return cartCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
