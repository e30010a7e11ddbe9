// Stand-in for the NetEase Android extension library (used by the Triton APM SDK): the work run on each trigger of a schedule.
package com.netease.android.extension.timingschedule;

public interface ScheduleWorker {
    void onTriggerInThread();
}
