package com.netease.image.video;

import android.graphics.Bitmap;

/**
 * Runs after a crop has been handed on: empties the view and frees the cropped bitmap.
 */
class PostCropTask implements Runnable
{
    private final ActivityCropImage activity;
    private final Bitmap cropped;

    PostCropTask(ActivityCropImage activity, Bitmap cropped)
    {
        this.activity = activity;
        this.cropped = cropped;
    }

    public void run()
    {
        activity.cropView.clear();
        cropped.recycle();
    }
}
