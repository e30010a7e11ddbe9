package com.netease.image.video;

/**
 * Told by a {@link MonitoredActivity} when it is created, started, stopped and destroyed.
 */
public interface LifecycleListener
{
    void onActivityCreated(MonitoredActivity activity);

    void onActivityDestroyed(MonitoredActivity activity);

    void onActivityStarted(MonitoredActivity activity);

    void onActivityStopped(MonitoredActivity activity);
}
