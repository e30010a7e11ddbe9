// Stand-in for the customer-service SDK (com.qiyukf.unicorn), which is not part of this build.
package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable e);
}
