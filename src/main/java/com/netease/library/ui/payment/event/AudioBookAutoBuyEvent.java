package com.netease.library.ui.payment.event;

/**
 * The auto-buy choice made on the recharge page for an audio book.
 */
public class AudioBookAutoBuyEvent {
    private boolean autoBuy;

    public AudioBookAutoBuyEvent(boolean autoBuy) {
        this.autoBuy = autoBuy;
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }
}
