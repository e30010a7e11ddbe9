package com.meizu.pay.wxh5_sdk_wrapper;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows the loading dialog if the pay page takes longer than a moment, and gives up when it
 * takes too long.
 */
class LoadWatchdog {

  interface Callback {
    void onShowLoading();

    void onTimeout();
  }

  private static final long SHOW_LOADING_DELAY = 500;
  private static final long TIMEOUT = 15000;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Callback callback;

  private final Runnable showLoading = new Runnable() {
    @Override
    public void run() {
      callback.onShowLoading();
    }
  };

  private final Runnable timeout = new Runnable() {
    @Override
    public void run() {
      callback.onTimeout();
    }
  };

  LoadWatchdog(Callback callback) {
    this.callback = callback;
  }

  void start() {
    handler.postDelayed(showLoading, SHOW_LOADING_DELAY);
    handler.postDelayed(timeout, TIMEOUT);
  }

  void stop() {
    handler.removeCallbacks(showLoading);
    handler.removeCallbacks(timeout);
  }
}
