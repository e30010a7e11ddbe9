// Stand-in for the Baidu mobile ad SDK: loads the native ads of a slot. Once the SDK was started with an app id and the slot is
// named, a load answers with ads built from the request; otherwise with "no fill" (3040001).
// Answers come on the main thread.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeManager {
    private static final int NO_FILL = 3040001;

    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(int code, String msg, NativeResponse response);

        void onNoAd(int code, String msg, NativeResponse response);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void onLpClosed();
    }

    private final Context context;
    private final String adPlaceId;
    private final int count;

    public BaiduNativeManager(Context context, String adPlaceId, boolean cacheVideo) {
        this(context, adPlaceId, cacheVideo, 1);
    }

    public BaiduNativeManager(Context context, String adPlaceId, boolean cacheVideo, int count) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.count = Math.max(1, count);
    }

    public void loadFeedAd(RequestParameters params, FeedAdListener listener) {
        load(listener);
    }

    public void loadPortraitVideoAd(RequestParameters params, FeedAdListener listener) {
        load(listener);
    }

    private void load(FeedAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!BDAdConfig.canFill(adPlaceId)) {
                listener.onNoAd(NO_FILL, "no fill", null);
                return;
            }
            List<NativeResponse> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeResponse(context, adPlaceId, i));
            }
            listener.onNativeLoad(ads);
        });
    }
}
