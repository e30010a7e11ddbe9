package com.netease.library.ui.payment.event;

/**
 * A book was removed from the cart: its id and the cart's remaining total.
 */
public class DeleteCartItemEvent {
    private int cartCount;
    private String id;

    public DeleteCartItemEvent(int cartCount) {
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
