/*
 * Adapts the app's ImageUtilNew loader to the SDK's UnicornImageLoader interface, so the chat
 * screens can load images asynchronously.
 */
package com.netease.library.ui.qiyukf;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.util.ImageUtilNew;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

import imageloader.core.loader.LoadCompleteCallback;

public class QiyuGlideImageLoader implements UnicornImageLoader {
    private Context appContext;

    public QiyuGlideImageLoader(Context context) {
        // Holding the application context rather than the caller's keeps this loader from
        // retaining an activity.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        // The requested width and height are not passed on. The loaded object is cast to Bitmap
        // and forwarded, and with a null listener both success and failure are dropped.
        ImageUtilNew.loadImage(appContext, uri, new LoadCompleteCallback() {

            @Override
            public void onLoadComplete(Object data) {
                deliverBitmap((Bitmap) data);
            }
            public void deliverBitmap(Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoadComplete(bitmap);
                }
            }
            @Override
            public void onLoadFailed(Exception e) {
                if (listener != null) {
                    listener.onLoadFailed(e);
                }
            }
        });
    }
}
