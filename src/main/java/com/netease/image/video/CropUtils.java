package com.netease.image.video;

import android.app.ProgressDialog;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen.
 */
class CropUtils
{
    static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs job on a new thread while a progress dialog shows; the dialog is dismissed on handler's
     * thread when the job ends, or when the activity is destroyed first.
     */
    static void startBackgroundJob(MonitoredActivity activity, String title, String message, final Runnable job,
            final Handler handler)
    {
        final ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        final LifecycleListener listener = new LifecycleListener()
        {
            public void onActivityCreated(MonitoredActivity a)
            {
            }

            public void onActivityDestroyed(MonitoredActivity a)
            {
                dialog.dismiss();
            }

            public void onActivityStarted(MonitoredActivity a)
            {
                dialog.show();
            }

            public void onActivityStopped(MonitoredActivity a)
            {
                dialog.hide();
            }
        };
        activity.addLifecycleListener(listener);
        final MonitoredActivity owner = activity;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    job.run();
                }
                finally
                {
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            owner.removeLifecycleListener(listener);
                            if (dialog.getWindow() != null)
                            {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
