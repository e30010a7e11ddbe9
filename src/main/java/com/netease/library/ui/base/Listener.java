package com.netease.library.ui.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Listeners shared by the library screens.
 */
public class Listener {

    /**
     * Drops a click that comes within MIN_CLICK_DELAY_TIME ms of the last one it passed on.
     */
    public abstract static class NoDoubleClickListener implements View.OnClickListener {
        public static final int MIN_CLICK_DELAY_TIME = 500;

        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = now;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }
}
