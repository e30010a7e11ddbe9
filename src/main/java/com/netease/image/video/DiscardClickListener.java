package com.netease.image.video;

import android.app.Activity;
import android.view.View;

/**
 * The crop screen's discard button: ends it with no result.
 */
class DiscardClickListener implements View.OnClickListener
{
    private final ActivityCropImage activity;

    DiscardClickListener(ActivityCropImage activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
