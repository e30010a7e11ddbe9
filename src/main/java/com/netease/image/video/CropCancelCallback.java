package com.netease.image.video;

import java.util.concurrent.CountDownLatch;

/**
 * Background job of the setup: centres the image on the main thread, waits for it, then runs the
 * activity's setup task that places the crop window.
 */
class CropCancelCallback implements Runnable
{
    private final ActivityCropImage activity;

    CropCancelCallback(ActivityCropImage activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        final CountDownLatch latch = new CountDownLatch(1);
        activity.mainHandler.post(new Runnable()
        {
            public void run()
            {
                if (activity.cropView.getScale() == 1F)
                {
                    activity.cropView.center(true, true);
                }
                latch.countDown();
            }
        });
        try
        {
            latch.await();
        }
        catch (InterruptedException e)
        {
            throw new RuntimeException(e);
        }
        activity.setupTask.run();
    }
}
