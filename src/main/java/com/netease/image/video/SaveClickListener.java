package com.netease.image.video;

import android.view.View;

/**
 * The crop screen's save button: crops and hands the result on.
 */
class SaveClickListener implements View.OnClickListener
{
    private final ActivityCropImage activity;

    SaveClickListener(ActivityCropImage activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.saveCroppedImage();
    }
}
