package com.netease.image.video;

import android.graphics.Bitmap;

/**
 * Background job of a save: hands the cropped bitmap to the activity (file, wallpaper or result).
 */
class WallpaperSaveCallback implements Runnable
{
    private final ActivityCropImage activity;
    private final Bitmap cropped;

    WallpaperSaveCallback(ActivityCropImage activity, Bitmap cropped)
    {
        this.activity = activity;
        this.cropped = cropped;
    }

    public void run()
    {
        activity.onCropResult(cropped);
    }
}
