/*
 * Writes one INFO line through WMLog for each activity lifecycle callback except
 * save-instance-state, so the log records which screen was created, shown, hidden or torn down,
 * and in what order.
 */
package netease.wm.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class LogActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    String tag;

    public LogActivityLifecycleCallback(Context context) {
        // Resolved once at construction, so every lifecycle line carries the same resource-defined
        // tag.
        this.tag = context.getResources().getString(R.string.tag_activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Each message is the activity's simple class name plus the event; for example, an
        // activity class named MainActivity gives "MainActivity onCreate".
        WMLog.i(tag, activity.getClass().getSimpleName() + " onCreate");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        WMLog.i(tag, activity.getClass().getSimpleName() + " onStart");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        WMLog.i(tag, activity.getClass().getSimpleName() + " onResume");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        WMLog.i(tag, activity.getClass().getSimpleName() + " onPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        WMLog.i(tag, activity.getClass().getSimpleName() + " onStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WMLog.i(tag, activity.getClass().getSimpleName() + " onDestroyed");
    }
}
